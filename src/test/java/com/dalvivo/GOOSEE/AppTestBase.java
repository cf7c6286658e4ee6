package com.dalvivo.GOOSEE;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogService;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: each test runs the app against a fresh backend stand-in on 127.0.0.1, on a device
 * set up as a user's would be (a signed package, the location permission granted).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start(0);
        AppConstants.BASE_URL = server.baseUrl();
        AppConstants.SEND_LOG_URL = server.logUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, and its clock, until the condition holds: the app's answers from the
     * server arrive there.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the access-log services that the app started, as the system would, and waits until the
     * server holds their logs; returns all logs the server holds.
     */
    public List<String> sendStartedLogs() {
        int expected = server.accessLogs().size();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(SendLogService.class.getName())) {
                Robolectric.buildService(SendLogService.class, intent).create().startCommand(0, 1);
                expected++;
            }
        }
        int count = expected;
        idleUntil(() -> server.accessLogs().size() >= count);
        return server.accessLogs();
    }

    /**
     * The next screen that the activity starts, once it has started one.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Builds the screen of the intent, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The android.webkit.WebView inside the CustomWebView of this id.
     */
    public static WebView webView(Activity activity, int customWebViewId) {
        return (WebView) activity.findViewById(customWebViewId).findViewById(R.id.webView);
    }

    /**
     * The page the web view shows once the app has loaded one.
     */
    public static String page(WebView webView) {
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * A tap on a link of the page, as the web view hands it to its client.
     */
    public static boolean tap(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /**
     * The user has chosen the shop and launches the app: the splash logs into it; its tabs open.
     */
    public TopActivity enterShop(String projectId) {
        SPUtil.put(app, "projectId", projectId);
        return open(nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /**
     * The screen that a tap on a link of the shop's home page (HomeActivity) starts.
     */
    public static Intent homeLink(String link) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(webView(home, R.id.customWebView), link);
        return nextStarted(home);
    }
}
