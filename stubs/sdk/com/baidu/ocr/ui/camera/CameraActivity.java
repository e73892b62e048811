// Stand-in for the Baidu OCR camera UI's CameraActivity: takes a photo with the device's camera (or, without one,
// lets the user pick an image), writes it to the requested output path and returns RESULT_OK with the content type.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    /**
     * Nothing reads this here, while the SDK's camera uses it to turn on native quality control.
     */
    public static final String KEY_NATIVE_ENABLE = "nativeEnable";
    public static final String KEY_NATIVE_MANUAL = "nativeEnableManual";
    public static final String CONTENT_TYPE_GENERAL = "general";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";
    private static final int SHOOT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Unlike the SDK's own camera screen with its crop frame, this stub hands capture to the
        // device's camera app, or to a picker when there is none.
        Intent shoot = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (shoot.resolveActivity(getPackageManager()) == null) {
            shoot = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
        startActivityForResult(shoot, SHOOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SHOOT) return;
        String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        boolean written = false;
        if (resultCode == RESULT_OK && data != null && output != null) {
            try (OutputStream out = new FileOutputStream(output)) {
                if (data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buffer = new byte[8192];
                        for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        written = in != null;
                    }
                } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                    // a camera given no output file answers with the photo as a bitmap
                    written = ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            } catch (IOException e) {
                written = false;
            }
        }
        if (written) {
            setResult(RESULT_OK, new Intent().putExtra(KEY_CONTENT_TYPE, getIntent().getStringExtra(KEY_CONTENT_TYPE)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
