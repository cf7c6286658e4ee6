package com.dalvivo.GOOSEE.log;

import android.app.Application;
import android.content.Intent;

import com.dalvivo.GOOSEE.LocalListener;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendLogServiceTest {

    @Test
    public void sendLogPostsTheAccessLogToTheLogServer() throws Exception {
        try (LocalListener listener = new LocalListener()) {
            AppConstants.SEND_LOG_URL = listener.url() + "log/api/";
            Application app = RuntimeEnvironment.getApplication();
            SPUtil.put(app, "projectId", "shop01");
            SPUtil.put(app, "memberMail", "a@b.jp");
            HashMap<String, String> elseInfo = new HashMap<>();
            elseInfo.put("pushNum", "7");

            SendLogUtil.sendLog(app, "4010", elseInfo);
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(SendLogService.class, started).create().startCommand(0, 1);

            LocalListener.Request request = listener.take();
            assertEquals("/log/api/accesslog", request.path);
            assertTrue(request.body.startsWith("accesslog="));
            JSONObject log = new JSONObject(request.body.substring("accesslog=".length()));
            assertEquals("4010", log.getString("logType"));
            assertEquals("0", log.getString("shopNum"));
            assertEquals("shop01", log.getString("projectId"));
            assertEquals("1", log.getString("masterFlag"));
            assertEquals("Android", log.getString("os"));
            assertEquals("a@b.jp", URLDecoder.decode(log.getString("memberMail"), "UTF-8"));
            assertEquals("7", log.getJSONObject("elseInfo").getString("pushNum"));
            assertEquals("", log.getJSONObject("address").getJSONObject("GMSAddress").getString("coordinate"));
        }
    }
}
