// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
// Only the credentials are kept: the other options tune the camera page, which is not rebuilt.
package com.tencent.ocr.sdk.common;

public class OcrSDKConfig {
    final String secretId;
    final String secretKey;
    final String token;

    private OcrSDKConfig(String secretId, String secretKey, String token) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    public static OcrSDKConfig newBuilder(String secretId, String secretKey, String token) {
        return new OcrSDKConfig(secretId, secretKey, token);
    }

    public OcrSDKConfig ocrType(OcrType type) {
        return this;
    }

    public OcrSDKConfig setModeType(OcrModeType type) {
        return this;
    }

    public OcrSDKConfig setReflectWarn(boolean warn) {
        return this;
    }

    public OcrSDKConfig setAutoTimeout(int millis) {
        return this;
    }

    public OcrSDKConfig setReshootWarn(boolean warn) {
        return this;
    }

    public OcrSDKConfig setCopyWarn(boolean warn) {
        return this;
    }

    public OcrSDKConfig setBorderCheckWarn(boolean warn) {
        return this;
    }

    public OcrSDKConfig build() {
        return this;
    }
}
