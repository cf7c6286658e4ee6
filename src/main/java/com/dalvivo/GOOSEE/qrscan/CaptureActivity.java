/*
 * Scans QR codes with the camera. Once the preview surface is created, the camera permission is
 * requested; a grant opens the default camera with this activity as the preview callback, and a
 * denial finishes. Each preview frame is decoded with ZXing's QRCodeReader, and the first text
 * found is returned as RESULT_OK. Destroying the surface stops and releases the camera, so a new
 * surface opens it again.
 */
package com.dalvivo.GOOSEE.qrscan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.List;

/**
 * Reads a QR code from the camera's preview frames and finishes with its text in "scan_result".
 * The camera runs while the preview's surface exists.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private Camera camera;
    private Camera.Size size;
    private SurfaceView preview;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = (SurfaceView) findViewById(R.id.capture_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startCamera();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        finish();
                    }
                })
                .start();
    }

    private void startCamera() {
        // Skips the open when a camera is already held or when the grant arrives after the screen
        // began finishing.
        if (camera != null || isFinishing()) {
            return;
        }
        try {
            camera = Camera.open();
            // The preview size is read once and used to read every frame. With the default NV21
            // format, the first width*height bytes of a frame are its luminance, for example
            // 307200 bytes at 640x480.
            size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "camera : " + e);
            finish();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The whole frame is used as the crop, from (0,0) over the full width and height, and it
        // is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white. Most frames hold no code
            // and throw NotFoundException instead of returning a result.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("scan_result", result.getText()));
            finish();
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next one
        } catch (ReaderException e) {
            // Checksum or format errors are only logged, and the next frame is tried.
            LogUtil.e(TAG, "decode : " + e);
        } finally {
            // The reader is reset after every frame, whether or not it decoded, so no state
            // carries over to the next one.
            reader.reset();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before stopping so no frame reaches a released camera.
            // Nulling the field lets startCamera open the camera again on the next surfaceCreated.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
