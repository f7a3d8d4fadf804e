/*
 * Builds the face-capture page in code, opens a camera, keeps the newest preview frame, and on
 * capture turns that frame into the static bitmap before finishing with RESULT_OK. The camera is
 * opened in onCreate, attached to the surface once the surface exists, stopped when the surface
 * goes away, and released in onDestroy. The callbacks rely on that order, because each one uses
 * the camera field set in onCreate.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import io.dcloud.uniplugin.camera.NV21ToBitmap;
import uni.dcloud.io.uniplugin_module.R;

/**
 * Face capture: the front camera's preview, a back button and a capture button. Capture turns the
 * latest preview frame into {@link #bitmap}, JPEG-encoded at the "compress" quality when that extra
 * is given; a page closed without a capture leaves bitmap null.
 */
public class MyFaceCheckActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public static Bitmap bitmap;
    private Camera camera;
    private byte[] frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, so a page left with Back reports null and not a picture from an earlier
        // capture; being static, the field outlives the Activity so the caller can read it after
        // finish.
        bitmap = null;
        ImageButton back = new ImageButton(this);
        back.setImageResource(R.drawable.face_check_btn_back_play);
        back.setContentDescription("返回");
        back.setOnClickListener(v -> finish());
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        Button capture = new Button(this);
        capture.setText("拍照");
        capture.setOnClickListener(v -> capture());
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(back);
        page.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(capture);
        setContentView(page);

        // The loop keeps the last front-facing camera it meets; when there is none, camera 0 is
        // used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        camera = Camera.open(cameraId);
        camera.setPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Each frame replaces the one before, so capture always converts the most recent frame.
        frame = data;
    }

    private void capture() {
        // No frame arrives before the preview starts, so a press that comes this early does
        // nothing.
        if (frame == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap captured = NV21ToBitmap.nv21ToBitmap(frame, size.width, size.height);
        // Encoding to JPEG and decoding again gives a bitmap that carries the compression loss at
        // that quality; without the extra, the plain converted frame is kept.
        if (getIntent().hasExtra("compress")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            captured.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("compress", 100), out);
            captured = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        }
        bitmap = captured;
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("MyFaceCheckActivity", "no camera preview", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before release, so no frame is delivered to a camera that has
        // been released.
        camera.setPreviewCallback(null);
        camera.release();
        super.onDestroy();
    }
}
