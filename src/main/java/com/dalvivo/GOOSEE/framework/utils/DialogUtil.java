package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's dialogs. The show* methods that return void, and showNoMemberDialog, show the dialog
 * themselves; createLoadingDialog, showAlertDialog and showAlertDialogOK leave that to the caller.
 */
public class DialogUtil {

    /**
     * A spinner with an optional message, not shown yet.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setPadding(30, 0, 0, 0);
            layout.addView(text);
        }
        Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void showErrorDialog(Context context, String msg) {
        showAlertDialog(context, msg).show();
    }

    /**
     * A message with an OK button, not shown yet.
     */
    public static AlertDialog showAlertDialog(Context context, String msg) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.dialog_ok), null)
                .create();
    }

    public static Dialog showAlertDialogOK(Context context, String msg) {
        return showAlertDialog(context, msg);
    }

    public static AlertDialog showNoMemberDialog(Activity activity) {
        AlertDialog dialog = showAlertDialog(activity, activity.getString(R.string.no_member));
        dialog.show();
        return dialog;
    }

    public static void showNoProjectIdDialog(Activity activity, String msg) {
        showErrorDialog(activity, msg);
    }

    public static void showNoShopDialog(Activity activity, String msg) {
        showErrorDialog(activity, msg);
    }

    /**
     * The content cannot be shown: OK closes the screen.
     */
    public static void showContentNotFoundDialog(final Activity activity, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * The server is under maintenance (HTTP 503): its period and notice, from the JSON body.
     */
    public static void showServerErrDialog(Context context, String body) {
        String msg = body;
        try {
            JSONObject json = new JSONObject(body);
            msg = json.optString("maintenance_cycle_start") + " - " + json.optString("maintenance_cycle_end")
                    + "\n" + json.optString("maintenance_body");
        } catch (JSONException | NullPointerException e) {
            LogUtil.e("DialogUtil", String.valueOf(e));
        }
        showErrorDialog(context, msg);
    }
}
