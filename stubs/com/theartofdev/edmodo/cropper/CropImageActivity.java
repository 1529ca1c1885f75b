// Stand-in for the image cropper's activity (the cropper is not served by any registry here):
// it asks for a picture with ACTION_GET_CONTENT image/*, centre-crops the picture to the aspect
// ratio asked by CropImage.activity(), writes it as a JPEG in the cache dir and returns RESULT_OK
// with its Uri, or CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error. Its UI is an
// empty FrameLayout built in code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for a picture with ACTION_GET_CONTENT, cuts the largest centred region with the requested
 * aspect ratio, saves it as a JPEG in the cache dir and returns its Uri, or returns the error with
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. Unlike the library's activity, which lets the user move
 * and resize a crop frame, this one shows an empty layout and always crops at the centre.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, PICK_IMAGE);
            } catch (ActivityNotFoundException e) {
                finish_with(null, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            finish_with(crop(data.getData()), null);
        } catch (Exception e) {
            finish_with(null, e);
        }
    }

    private Uri crop(Uri picked) throws IOException {
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(picked);
        if (in == null) {
            throw new IOException("Cannot read " + picked);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the picture " + picked);
        }
        int aspect_x = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspect_y = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int crop_w = w, crop_h = h;
        if (aspect_x > 0 && aspect_y > 0) {
            if ((long) w * aspect_y > (long) h * aspect_x) {
                crop_w = Math.max(1, (int) ((long) h * aspect_x / aspect_y));
            } else {
                crop_h = Math.max(1, (int) ((long) w * aspect_y / aspect_x));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - crop_w) / 2, (h - crop_h) / 2, crop_w, crop_h);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    private void finish_with(Uri uri, Exception error) {
        Intent result = new Intent();
        if (uri != null) {
            result.putExtra(CropImage.EXTRA_RESULT_URI, uri);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
