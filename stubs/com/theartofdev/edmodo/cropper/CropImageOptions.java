// Stand-in for the Android Image Cropper's CropImageOptions: the cropper settings the app sets.
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CropImageOptions implements Parcelable {

    public CropImageView.Guidelines guidelines;
    public CharSequence activityTitle;

    public CropImageOptions() {
        guidelines = CropImageView.Guidelines.ON_TOUCH;
        activityTitle = "";
    }

    protected CropImageOptions(Parcel in) {
        int ordinal = in.readInt();
        guidelines = ordinal < 0 ? null : CropImageView.Guidelines.values()[ordinal];
        activityTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    /**
     * Checks the options are usable.
     *
     * @throws IllegalArgumentException if guidelines is not set
     */
    public void validate() {
        // The library's validate checks many more settings, such as zoom and crop size limits;
        // this one checks only guidelines.
        if (guidelines == null) {
            throw new IllegalArgumentException("guidelines must be set");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guidelines == null ? -1 : guidelines.ordinal());
        TextUtils.writeToParcel(activityTitle, dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
