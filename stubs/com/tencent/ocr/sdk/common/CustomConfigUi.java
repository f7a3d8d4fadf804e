// Stand-in for Tencent's OCR SDK (a camera page plus a cloud OCR service, not served); it recognises nothing itself.
// The camera page's options: whether it offers the album.
package com.tencent.ocr.sdk.common;

public class CustomConfigUi {
    public boolean isRemoveAlbum;
}
