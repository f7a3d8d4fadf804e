// Stand-in for Tencent's live SDK licence check (not served; its licence server can't be had): every
// licence is refused, answered later on the main looper as the real check answers after a round trip.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TXLiveBase {
    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static TXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setLogLevel(int level) {
    }

    public static void setListener(TXLiveBaseListener licenceListener) {
        listener = licenceListener;
    }

    public void setLicence(Context context, String url, String key) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLicenceLoaded(-1, "licence refused: no licence server answers " + url);
            }
        });
    }
}
