// Stand-in for Tencent's live SDK licence listener (not served).
package com.tencent.rtmp;

public interface TXLiveBaseListener {
    void onLicenceLoaded(int result, String reason);
}
