package io.dcloud.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.util.TypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Does the uni-app runtime's part: a host Activity, a TestModule on it, and the calls given as
 * -Dcalls='[["method", {options}], ...]'. It prints every callback and every Log line; each page the
 * module starts is started as the system would, closed as a user's Back, and its result handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    final TestModule module = new TestModule();
    /** Every JSON the module's callbacks were given, in order. */
    final List<String> answers = new ArrayList<>();
    /** Handed to every call; null stands for JS passing no callback. */
    UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            answer("invoke", data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answer("invokeAndKeepAlive", data);
        }
    };
    private ShadowActivity.IntentForResult started;
    private ActivityController<? extends Activity> page;

    {
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        for (Object each : JSON.parseArray(System.getProperty("calls", "[]"))) {
            JSONArray call = (JSONArray) each;
            call(call.getString(0), call.size() > 1 ? call.get(1) : null);
            while (open() != null) {
                close();
            }
        }
        module.onActivityDestroy();
    }

    private void answer(String how, Object data) {
        System.out.println(how + " " + JSON.toJSONString(data));
        answers.add(JSON.toJSONString(data));
    }

    /**
     * Calls the module's @UniJSMethod of that name, then lets the main looper and background work
     * run until a page starts or a callback answers, for three seconds at most.
     */
    void call(String name, Object options) throws Exception {
        System.out.println("call " + name + " " + (options == null ? "" : options));
        for (Method method : TestModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == UniJSCallback.class ? callback : TypeUtils.castToJavaBean(options, types[i]);
                }
                method.invoke(module, args);
            }
        }
        int answered = answers.size();
        for (int i = 0; i < 60 && shadowOf(host).peekNextStartedActivityForResult() == null
                && (i == 0 || answers.size() == answered); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Starts the next page the module started, as the system would; null when there is none. The
     * system's own pages (such as the permission request) are only printed.
     */
    Activity open() throws ClassNotFoundException {
        while ((started = shadowOf(host).getNextStartedActivityForResult()) != null
                && started.intent.getComponent() == null) {
            System.out.println("system page " + started.intent.getAction());
        }
        if (started == null) {
            return null;
        }
        Intent intent = started.intent;
        System.out.println("page " + intent.getComponent().getClassName() + " " + extras(intent));
        page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        return page.get();
    }

    /**
     * Closes the open page as a user's Back, unless it closed itself, and hands its result to the module.
     */
    void close() {
        Activity activity = page.get();
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
        page.pause().stop().destroy();
        int resultCode = shadowOf(activity).getResultCode();
        Intent data = shadowOf(activity).getResultIntent();
        System.out.println("closed " + activity.getClass().getName() + " with " + resultCode + " " + extras(data));
        if (started.requestCode >= 0) {
            module.onActivityResult(started.requestCode, resultCode, data);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String extras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        StringBuilder text = new StringBuilder("{");
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            text.append(' ').append(key).append('=').append(extras.get(key));
        }
        return text.append(" }").toString();
    }
}
