// Stand-in for the Baidu OCR SDK's OCR client: the recognition service can't be reached from here, so a photo is
// read by the words it carries as text: its JPEG comments, UTF-8, one "field=value" a line, with the service's
// field names (姓名, 公民身份号码, 性别 on an ID card's front; 单位名称, 证件编号, 地址, 成立日期 on a business
// licence). A field the photo doesn't carry is not recognised (empty on an ID card, "无" on a licence), so a
// photo without words answers "not recognised". Answers come on the main thread as the SDK's do; a missing image
// file or the token request answers through onError.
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

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
        if (!params.getImageFile().isFile()) {
            fail(listener, params.getImageFile());
            return;
        }
        Map<String, String> words = words(params.getImageFile());
        IDCardResult result = new IDCardResult(words.getOrDefault("公民身份号码", ""),
                words.getOrDefault("姓名", ""), words.getOrDefault("性别", ""));
        main.post(() -> listener.onResult(result));
    }

    public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        if (!params.getImageFile().isFile()) {
            fail(listener, params.getImageFile());
            return;
        }
        Map<String, String> words = words(params.getImageFile());
        StringBuilder json = new StringBuilder();
        for (String field : new String[]{"单位名称", "证件编号", "地址", "成立日期"}) {
            json.append(json.length() == 0 ? "{\"words_result\":{" : ",").append(JSONObject.quote(field))
                    .append(":{\"words\":").append(JSONObject.quote(words.getOrDefault(field, "无"))).append('}');
        }
        OcrResponseResult result = new OcrResponseResult(json.append("}}").toString());
        main.post(() -> listener.onResult(result));
    }

    /** The words a photo carries: the "field=value" lines of its JPEG comment segments, read up to the image data. */
    private static Map<String, String> words(File image) {
        Map<String, String> words = new HashMap<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(image)))) {
            if (in.readUnsignedShort() != 0xFFD8) return words;
            for (int marker = in.readUnsignedShort(); marker != 0xFFDA && marker != 0xFFD9; marker = in.readUnsignedShort()) {
                byte[] segment = new byte[in.readUnsignedShort() - 2];
                in.readFully(segment);
                if (marker != 0xFFFE) continue;
                for (String line : new String(segment, StandardCharsets.UTF_8).split("\n")) {
                    int equals = line.indexOf('=');
                    if (equals > 0) words.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            // not a JPEG, or cut short: what was read so far
        }
        return words;
    }

    private void fail(OnResultListener<?> listener, File image) {
        final OCRError error = image != null && !image.isFile()
                ? new OCRError(OCRError.IMAGE_FILE_MISSING, "图片文件不存在")
                : new OCRError(OCRError.SERVICE_UNREACHABLE, "识别服务不可用，请手动填写");
        main.post(() -> listener.onError(error));
    }
}
