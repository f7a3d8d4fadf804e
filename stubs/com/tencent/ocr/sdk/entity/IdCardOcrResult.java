// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
package com.tencent.ocr.sdk.entity;

public class IdCardOcrResult {
}
