/*
 * Stores a shop id and member mail, sends a log of type 4010 with one extra field, and checks the
 * JSON of the newest log the base class collected from the sends. It shows which fields the log
 * carries and how each is encoded.
 */
package com.dalvivo.GOOSEE.log;

import com.dalvivo.GOOSEE.AppTestBase;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SendLogServiceTest extends AppTestBase {

    @Test
    public void sendLogPostsTheAccessLogToTheLogServer() throws Exception {
        SPUtil.put(app, "projectId", "goosee01");
        SPUtil.put(app, "memberMail", "taro@example.com");
        HashMap<String, String> elseInfo = new HashMap<>();
        elseInfo.put("pushNum", "7");

        SendLogUtil.sendLog(app, "4010", elseInfo);
        List<String> logs = sendStartedLogs();

        // Only the last log is checked, so logs sent earlier by the setup do not disturb it.
        JSONObject log = new JSONObject(logs.get(logs.size() - 1));
        assertEquals("4010", log.getString("logType"));
        assertEquals("0", log.getString("shopNum"));
        assertEquals("goosee01", log.getString("projectId"));
        assertEquals("1", log.getString("masterFlag"));
        assertEquals("Android", log.getString("os"));
        // The mail is stored URL-encoded inside the log, so it is decoded before comparing.
        assertEquals("taro@example.com", URLDecoder.decode(log.getString("memberMail"), "UTF-8"));
        // elseInfo is nested as its own object rather than merged into the top level.
        assertEquals("7", log.getJSONObject("elseInfo").getString("pushNum"));
        assertEquals("", log.getJSONObject("address").getJSONObject("GMSAddress").getString("coordinate"));
    }
}
