package com.dalvivo.GOOSEE.framework.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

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

    /**
     * The member login is no longer valid, or the content is for members: offers the login.
     */
    public static AlertDialog showNoMemberDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.no_member))
                .setPositiveButton(activity.getString(R.string.msg_logo_in), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, NewLoginActivity.class));
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_no), null)
                .create();
        dialog.show();
        return dialog;
    }

    public static void showNoProjectIdDialog(Activity activity, String msg) {
        showShopListDialog(activity, msg);
    }

    public static void showNoShopDialog(Activity activity, String msg) {
        showShopListDialog(activity, msg);
    }

    /**
     * The shop cannot be used: OK, or Back, leads to the shop list.
     */
    private static void showShopListDialog(final Activity activity, String msg) {
        final Intent intent = new Intent(activity, ShopListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(activity.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            activity.startActivity(intent);
                            return true;
                        }
                        return false;
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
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
