// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
// The card in front of the camera is given by the run: in the folder named by the system property
// ocr.cards, <OcrType>.json is the cloud's answer and <OcrType>.jpg the photo. Answers come later,
// posted to the main looper, as the real page answers after the user shoots.
package com.tencent.ocr.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class OcrSDKKit {
    private static final OcrSDKKit INSTANCE = new OcrSDKKit();
    private OcrSDKConfig config;

    public static OcrSDKKit getInstance() {
        return INSTANCE;
    }

    public void initWithConfig(Context context, OcrSDKConfig config) {
        this.config = config;
    }

    public void release() {
        config = null;
    }

    public void startProcessOcr(Activity activity, OcrType type, CustomConfigUi ui, ISDKKitResultListener listener) {
        OcrSDKConfig current = config;
        String requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null || TextUtils.isEmpty(current.secretId)) {
                listener.onProcessFailed("OcrSdk.NotInitialized", "init the SDK with a secretId first", requestId);
                return;
            }
            File cards = new File(System.getProperty("ocr.cards", ""));
            try {
                byte[] json = Files.readAllBytes(new File(cards, type.name() + ".json").toPath());
                byte[] photo = Files.readAllBytes(new File(cards, type.name() + ".jpg").toPath());
                listener.onProcessSucceed(new String(json, StandardCharsets.UTF_8),
                        Base64.encodeToString(photo, Base64.NO_WRAP), requestId);
            } catch (IOException e) {
                listener.onProcessFailed("OcrSdk.NoCard", "no " + type + " card in front of the camera", requestId);
            }
        });
    }

    public <T> void startProcessOcrResultEntity(Activity activity, OcrType type, CustomConfigUi ui, Class<T> entity,
                                                ISdkOcrEntityResultListener<T> listener) {
        startProcessOcr(activity, type, ui, new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String response, String srcBase64Image, String requestId) {
                listener.onProcessSucceed(JSON.parseObject(response, entity), srcBase64Image);
            }

            @Override
            public void onProcessFailed(String errorCode, String message, String requestId) {
                listener.onProcessFailed(errorCode, message, requestId);
            }
        });
    }
}
