/*
 * Covers the three ways ShopLoginActivity takes a shop id: typed, scanned as a QR code through
 * CaptureActivity, or refused. scan() drives a real CaptureActivity with a generated QR frame and
 * is public static so other tests can use it. The refusal test checks each rejected input against
 * the alert dialog's message and checks that no shop id is stored.
 */
package com.dalvivo.GOOSEE.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.qrscan.CaptureActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShopLoginActivityTest extends AppTestBase {

    /**
     * Shows the QR code of the text to the camera of a CaptureActivity and returns its result.
     */
    public static Intent scan(Intent captureIntent, String text) throws Exception {
        // Camera permission is granted first, or the capture screen would not open its camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = open(captureIntent);
        ShadowSurfaceView.FakeSurfaceHolder preview = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback is the signal the capture screen
        // needs before it opens the camera.
        for (SurfaceHolder.Callback callback : preview.getCallbacks()) {
            callback.surfaceCreated(preview); // the device has made the preview's surface
        }
        // The camera is read from CaptureActivity's private camera field by reflection, since the
        // test needs that Camera's shadow to feed it a frame.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The field is set only after the looper has run, so the test idles until it is non-null.
        idleUntil(() -> camera(field, capture) != null);
        Camera camera = camera(field, capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR code is drawn at the camera's preview size, so one code module pixel maps to one
        // frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 frame holds width times height luminance bytes followed by half as many
        // chroma bytes; at 640 by 480 that is 307200 plus 153600, 460800 in all. Only the
        // luminance plane is filled, with 0 for dark modules and 255 for light ones, and chroma
        // stays 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    /**
     * Turns IllegalAccessException into an AssertionError, so the lambda passed to idleUntil need
     * not declare a checked exception.
     */
    private static Camera camera(Field field, CaptureActivity capture) {
        try {
            return (Camera) field.get(capture);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTypedShopIdLogsIntoTheShop() {
        ShopLoginActivity screen = Robolectric.buildActivity(ShopLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.shop_id_Text)).setText(" GOOSEE01 ");
        screen.findViewById(R.id.union_loginBtn).performClick();
        assertEquals(TopActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("goosee01", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void aScannedShopQrCodeLogsIntoTheShop() throws Exception {
        ShopLoginActivity screen = Robolectric.buildActivity(ShopLoginActivity.class).setup().get();
        screen.findViewById(R.id.union_QrBtn).performClick();
        Intent capture = nextStarted(screen);
        // The shop id is taken from the psid query parameter of the scanned URL, here cafe02.
        Intent result = scan(capture, "https://www.example.com/app?psid=cafe02");
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, result);
        assertEquals(TopActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("cafe02", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void emptyMalformedAndNonShopIdsAreRefused() {
        ShopLoginActivity screen = Robolectric.buildActivity(ShopLoginActivity.class).setup().get();
        EditText id = screen.findViewById(R.id.shop_id_Text);
        String[] typed = {"", "shop_01", "nosuch"};
        int[] refusals = {R.string.input_message_empty, R.string.input_projectid_error, R.string.input_projectid_error};
        for (int i = 0; i < typed.length; i++) {
            // Resetting clears the previous round's dialog, so assertRefused waits for this
            // round's own refusal.
            ShadowAlertDialog.reset();
            id.setText(typed[i]);
            screen.findViewById(R.id.union_loginBtn).performClick();
            // An empty entry gets the empty-input message, while shop_01 and nosuch both get the
            // shop-id error.
            assertRefused(refusals[i]);
        }
        String[] scanned = {"https://www.example.com/app?psid=00000000", "https://www.example.com/app?shop=cafe02"};
        int[] scanRefusals = {R.string.qr_error_app_exist, R.string.qr_error_message};
        for (int i = 0; i < scanned.length; i++) {
            screen.findViewById(R.id.union_QrBtn).performClick();
            Intent capture = nextStarted(screen);
            // The scan result is delivered straight as a scan_result extra, skipping the camera.
            shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("scan_result", scanned[i]));
            assertRefused(scanRefusals[i]);
            ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // Back closes the refusal
            shadowOf(Looper.getMainLooper()).idle();
            // After Back closes the refusal the login panel must be visible again, so the user can
            // retry.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.login_panel).getVisibility());
        }
        assertEquals("", SPUtil.get(app, "projectId", ""));
    }

    /**
     * Waits until any alert dialog exists, then compares its message with the string resource's
     * text.
     */
    private void assertRefused(int message) {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
