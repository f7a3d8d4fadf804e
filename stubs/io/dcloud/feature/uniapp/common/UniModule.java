// Stand-in for the uni-app runtime's module base class (the host's API, not served): the runtime sets
// mUniSDKInstance and forwards the host Activity's results and destruction.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
