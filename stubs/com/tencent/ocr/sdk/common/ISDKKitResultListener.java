// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
package com.tencent.ocr.sdk.common;

public interface ISDKKitResultListener {
    void onProcessSucceed(String response, String srcBase64Image, String requestId);

    void onProcessFailed(String errorCode, String message, String requestId);
}
