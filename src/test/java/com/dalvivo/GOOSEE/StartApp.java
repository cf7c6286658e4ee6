/*
 * Runs the app under Robolectric from its splash screen the way a device would: the activity the
 * splash starts is opened, given two seconds to load, and its visible texts and web view contents
 * are printed. The screen is then laid out at 480 by 800 and drawn into a PNG. Setting the
 * goosee.projectId system property stores that shop id before the splash runs, so the splash
 * routes as for a user who has already chosen that shop.
 */
package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in and the app on Robolectric, as the
 * device would: the splash routes, then the screen it leads to is printed and drawn to
 * target/screen.png. -Dgoosee.projectId=<shop id> chooses a shop first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // An empty default means no property given, and SPUtil is then left untouched.
        String projectId = System.getProperty("goosee.projectId", "");
        if (!projectId.isEmpty()) {
            SPUtil.put(app, "projectId", projectId);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        Activity screen = open(next);
        long until = System.currentTimeMillis() + 2000;
        // Waits on wall-clock time rather than on one condition, so that whatever loads
        // asynchronously has had time to land before printing.
        idleUntil(() -> System.currentTimeMillis() > until);

        System.out.println("Backend stand-in: " + server.baseUrl());
        System.out.println("Screen: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        print(decor);
        // The decor view has no real window to size it, so it is measured and laid out by hand;
        // without this it would draw at zero size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to target/screen.png");
    }

    /**
     * Walks the view tree depth-first and skips a hidden view together with its whole subtree. A
     * TextView with empty text prints nothing and is not descended into. WebView is checked before
     * ViewGroup, so a web view prints its last loadDataWithBaseURL data, or failing that its last
     * loaded URL, and its children are never walked.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
            System.out.println("  web view: " + (page != null ? page.data : web.getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
