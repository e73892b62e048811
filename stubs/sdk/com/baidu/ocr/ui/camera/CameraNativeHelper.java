// Stand-in for the Baidu OCR camera UI's CameraNativeHelper: its native quality-control library is not shipped here.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    /** Reports that the native library could not be loaded; the camera then works without quality control. */
    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        callback.onError(CameraView.NATIVE_SOLOAD_FAIL, new UnsatisfiedLinkError("OCR native library not available"));
    }

    /** Nothing was loaded by init, so there is nothing to free. */
    public static void release() {
    }
}
