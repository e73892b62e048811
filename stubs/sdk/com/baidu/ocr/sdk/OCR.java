// Stand-in for the Baidu OCR SDK's OCR client: the recognition service can't be reached from here, so every
// photo answers "not recognised" (empty ID-card fields, "无" in each licence field), on the main thread as the
// SDK does; a missing image file or the token request answers through onError.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import java.io.File;

public class OCR {
    private static OCR instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        fail(listener, null);
    }

    /** The licence for the camera's local quality control; none is issued without the service. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        if (params.getImageFile().isFile()) main.post(() -> listener.onResult(new IDCardResult("", "", "")));
        else fail(listener, params.getImageFile());
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        String none = "{\"words\":\"无\"}";
        String json = "{\"words_result\":{\"单位名称\":" + none + ",\"证件编号\":" + none + ",\"地址\":" + none
                + ",\"成立日期\":" + none + "}}";
        if (params.getImageFile().isFile()) main.post(() -> listener.onResult(new OcrResponseResult(json)));
        else fail(listener, params.getImageFile());
    }

    private void fail(OnResultListener<?> listener, File image) {
        final OCRError error = image != null && !image.isFile()
                ? new OCRError(OCRError.IMAGE_FILE_MISSING, "图片文件不存在")
                : new OCRError(OCRError.SERVICE_UNREACHABLE, "识别服务不可用，请手动填写");
        main.post(() -> listener.onError(error));
    }
}
