package cn.bralavia.usercarnations.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the OCR camera writes the photo it takes, and where the recogniser reads it back.
 */
public class FileUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
