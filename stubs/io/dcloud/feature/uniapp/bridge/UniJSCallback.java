// Stand-in for the uni-app runtime's JS callback (the host's API, not served); the runtime hands it in.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
