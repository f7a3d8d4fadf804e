// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
package com.tencent.ocr.sdk.common;

public enum OcrType {
    IDCardOCR_FRONT, IDCardOCR_BACK, BusinessCardOCR, DriverLicenseOCR_FRONT, DriverLicenseOCR_BACK, BankCardOCR
}
