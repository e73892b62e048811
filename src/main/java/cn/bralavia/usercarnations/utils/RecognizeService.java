package cn.bralavia.usercarnations.utils;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

/**
 * Sends photos to the OCR service and hands back its JSON answer.
 */
public class RecognizeService {

    /**
     * Reads a business licence photo. The listener gets the service's JSON (its "words_result"
     * holds one {"words": ..} per licence field); a failure is shown as a toast instead.
     */
    public static void recBusinessLicense(Context ctx, String filePath, final ServiceListener listener) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                ToastUtils.showShort("识别失败：" + error.getMessage());
            }
        });
    }

    public interface ServiceListener {
        void onResult(String result);
    }
}
