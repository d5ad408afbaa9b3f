// Stand-in for the Android Image Cropper's CropImageActivity: shows no cropping screen; the
// whole picture is the crop, saved to a new PNG file in the cache directory.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /** Result code for a picture that could not be read or saved. */
    private static final int RESULT_ERROR = 204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only source and title are read; the library applies every option, such as aspect ratio.
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        Uri source = null;
        CropImageOptions options = null;
        if (bundle != null) {
            bundle.setClassLoader(CropImageOptions.class.getClassLoader());
            source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
            options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        }
        if (options != null && !TextUtils.isEmpty(options.activityTitle)) {
            setTitle(options.activityTitle);
        }

        CropImage.ActivityResult result;
        int resultCode;
        try {
            File file = saveWholePicture(source);
            result = new CropImage.ActivityResult(Uri.fromFile(file), null);
            resultCode = RESULT_OK;
        } catch (Exception e) {
            result = new CropImage.ActivityResult(null, e);
            resultCode = RESULT_ERROR;
        }

        Intent data = new Intent();
        data.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        setResult(resultCode, data);
        finish();
    }

    private File saveWholePicture(Uri source) throws IOException {
        if (source == null) {
            // The library shows an image picker when no source is given; here the result is an
            // error.
            throw new IOException("No picture to crop");
        }
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the picture at " + source);
        }

        File file = File.createTempFile("cropped", ".png", getCacheDir());
        boolean written = false;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Always PNG at 100; the library defaults to JPEG at 90.
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } finally {
            if (!written) {
                file.delete();
            }
        }
        if (!written) {
            throw new IOException("Cannot write " + file);
        }
        return file;
    }
}
