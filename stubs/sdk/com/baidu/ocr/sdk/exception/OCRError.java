// Stand-in for the Baidu OCR SDK's OCRError: why a request failed.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public static final int SERVICE_UNREACHABLE = 283504;
    public static final int IMAGE_FILE_MISSING = 283505;
    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
