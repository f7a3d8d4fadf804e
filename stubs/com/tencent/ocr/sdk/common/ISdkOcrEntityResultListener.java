// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
package com.tencent.ocr.sdk.common;

public interface ISdkOcrEntityResultListener<T> {
    void onProcessSucceed(T result, String srcBase64Image);

    void onProcessFailed(String errorCode, String message, String requestId);
}
