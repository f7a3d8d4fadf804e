/*
 * Keeps one shared instance; videoPermission asks the system for whichever camera and microphone
 * grants are still missing.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class MyPermissionUtil {
    private static final MyPermissionUtil INSTANCE = new MyPermissionUtil();

    public static MyPermissionUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for the camera and microphone permissions that are not granted yet.
     */
    public void videoPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            // Only ungranted permissions are collected, so when both are already granted no
            // request is made.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // The context must be an Activity, or the cast fails; request code 1 marks the answer when
        // it returns to that Activity.
        if (!missing.isEmpty()) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
