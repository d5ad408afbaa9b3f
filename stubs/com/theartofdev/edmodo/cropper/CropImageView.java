// Stand-in for the Android Image Cropper's CropImageView: only its Guidelines setting is used.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library, not a View.
 */
public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
