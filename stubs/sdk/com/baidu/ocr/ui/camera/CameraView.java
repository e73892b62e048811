// Stand-in for the Baidu OCR camera UI's CameraView: only its native-model error codes are used.
package com.baidu.ocr.ui.camera;

public final class CameraView {
    public static final int NATIVE_SOLOAD_FAIL = 10;
    public static final int NATIVE_AUTH_FAIL = 11;
    public static final int NATIVE_INIT_FAIL = 12;
}
