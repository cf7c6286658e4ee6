/*
 * Tests deep links handled by DirectLinkActivity. follow launches it with an ACTION_VIEW intent
 * for the link and returns the class name of the screen it starts next. A known projectid logs
 * into that shop and stores it, while an unknown one sends the user to the splash screen.
 */
package com.dalvivo.GOOSEE.splash;

import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class DirectLinkActivityTest extends AppTestBase {

    private String follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return nextStarted(Robolectric.buildActivity(DirectLinkActivity.class, view).setup().get())
                .getComponent().getClassName();
    }

    @Test
    public void aDeepLinkLogsIntoItsShopAndAnUnknownOneLeadsToTheSplash() {
        assertEquals(TopActivity.class.getName(), follow("goosee://shop?projectid=cafe02"));
        assertEquals("cafe02", SPUtil.get(app, "projectId", ""));
        assertEquals(SplashActivity.class.getName(), follow("goosee://shop?projectid=nosuch"));
    }
}
