/*
 * Base for the app's fragments, following the same setup as BaseActivity. When the view is created
 * it loads the member, shop, share and device-id values from shared preferences into protected
 * fields. It also offers a network check and a loading dialog that is reused while held. onAttach
 * stores the host activity first, and initData and both helpers depend on it.
 */
package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.util.UUID;

/**
 * fragment基类
 */
public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    public Activity mActivity;
    protected String projectId;
    protected String projectShopNum;
    protected String memberMail;
    protected String memberPwd;
    protected String shareUrl;
    protected String facebookId;
    protected String appType;
    protected String uuid;
    protected AlertDialog dialog;
    /**
     * Created on first use by loadingDialogShow and released by loadingDialogDismiss.
     */
    Dialog dialogLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses that override this must call super or the fields stay unset. mActivity is
        // already set here because onAttach runs before onCreateView.
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Follows the same rules and preference keys as BaseActivity.initData, so fragments and
     * activities share one uuid and one shop-number override.
     */
    private void initData() {
        appType = getString(R.string.appType);
        memberMail = String.valueOf(SPUtil.get(mActivity, "memberMail", ""));
        facebookId = (String) SPUtil.get(mActivity, "facebookId", "");
        memberPwd = String.valueOf(SPUtil.get(mActivity, "memberPwd", ""));
        String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        if (TextUtils.isEmpty(summaryChildShopNum)) {
            projectShopNum = getString(R.string.projectShopNum);
        } else {
            projectShopNum = summaryChildShopNum;
        }
        shareUrl = "" + SPUtil.get(mActivity, "shareUrl", "");
        if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(mActivity, "projectId", ""));
            shareUrl = SPUtil.get(mActivity, "shareUrl", "") + " 店舗ID " + projectId + " で登録";
        }
        uuid = (String) SPUtil.get(mActivity, "uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(mActivity, "uuid", uuid);
        }
    }

    /**
     * 检查网络是否可用
     *
     * @return
     */
    protected boolean isAvailableNet() {
        // Shows the offline dialog itself and returns false, so callers only need to stop.
        boolean isAvailable = true;
        if (!NetUtil.isConnected(mActivity)) {// 是否连网
            DialogUtil.showErrorDialog(mActivity, getString(R.string.net_offline_message));
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the plain dialog closes on pause; the loading dialog stays up until
        // loadingDialogDismiss is called.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void loadingDialogShow() {
        // Reuses the held dialog, so calling show again does not stack new dialogs.
        if (dialogLoading == null)
            dialogLoading = DialogUtil.createLoadingDialog(mActivity, "");
        dialogLoading.show();
    }

    public void loadingDialogDismiss() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
            // Clearing the reference makes the next show build a new dialog.
            dialogLoading = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
