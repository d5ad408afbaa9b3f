// Stand-in for the Mobile Vision API's TextBlock: one paragraph of recognized text.
package com.google.android.gms.vision.text;

public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
