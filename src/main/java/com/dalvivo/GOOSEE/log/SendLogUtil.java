/*
 * Starts SendLogService with an intent carrying the log type and an optional serializable map
 * under the two keys that the service reads back in getIntentData.
 */
package com.dalvivo.GOOSEE.log;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class SendLogUtil {
    public static final String INTENT_LOGTYPE = "INTENT_LOGTYPE";
    public static final String INTENT_SENDLOG_ELSEINFO = "INTENT_SENDLOG_ELSEINFO";

    public static void sendLog(Context context, String logtype, HashMap elseInfo) {
        Intent intent = new Intent(context, SendLogService.class);
        intent.putExtra(INTENT_LOGTYPE, logtype);
        intent.putExtra(INTENT_SENDLOG_ELSEINFO, elseInfo);
        context.startService(intent);
    }
}
