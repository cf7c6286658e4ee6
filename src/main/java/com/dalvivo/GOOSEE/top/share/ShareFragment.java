/*
 * Share menu offering mail, LINE, Facebook, Twitter and QR options. onCreateView inflates the
 * layout once. On each call it detaches the view from any old parent and shows the Facebook and
 * Twitter rows only when MyUtils reports those accounts as authorised. Each click handler sends a
 * usage log and then hands the inherited shareUrl to ShareUtil. Twitter is the exception, since
 * ShareUtil reads its URL from preferences, and so is QR, which opens QRShareActivity.
 */
package com.dalvivo.GOOSEE.top.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.utils.DeviceUtil;
import com.dalvivo.GOOSEE.framework.utils.MyUtils;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;

public class ShareFragment extends BaseFragment {
    /**
     * Cached across onCreateView calls, so the view hierarchy and its injected fields are built
     * only once per fragment instance.
     */
    private View rootView;
    @ViewInject(R.id.mail_share_layout)
    private RelativeLayout mailShareLayout;
    @ViewInject(R.id.facebook_share_layout)
    RelativeLayout facebookShareLayout;
    @ViewInject(R.id.twitter_share_layout)
    RelativeLayout twitterShareLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_share, null);
            ViewUtil.inject(this, rootView);
        }
        // A view can have only one parent; a cached view still attached to an earlier container
        // would make the framework throw when it adds the view again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Visibility is recomputed on each onCreateView, so a change in authorisation shows up the
        // next time the view is created.
        if (!MyUtils.isFacebookOauth()) {
            facebookShareLayout.setVisibility(View.GONE);
        } else {
            facebookShareLayout.setVisibility(View.VISIBLE);
        }

        if (!MyUtils.isTwitterOauth()) {
            twitterShareLayout.setVisibility(View.GONE);
        } else {
            twitterShareLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        SendLogUtil.sendLog(mActivity, "3030", null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden 100 ms after resume, through the view's message queue, rather
        // than immediately.
        mailShareLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtil.hideKeyboard(mActivity);
            }
        }, 100);
    }

    @OnClick(R.id.facebook_share_layout)
    public void shareForFacebook(View view) {
        SendLogUtil.sendLog(mActivity, "5010", null);
        try {
            ShareUtil.getInstance(mActivity).shareToFacebook(shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, getString(R.string.error_not_install_line), Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(R.id.line_share_layout)
    public void shareForLine(View view) {
        SendLogUtil.sendLog(mActivity, "5030", null);
        try {
            // Type 0 sends shareUrl as text. ShareUtil lets ActivityNotFoundException through when
            // no app handles the link, and this handler turns it into a toast.
            ShareUtil.getInstance(mActivity).shareToLine(0, shareUrl);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mActivity, getString(R.string.error_not_install_line), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.mail_share_layout)
    public void shareForMail(View view) {
        SendLogUtil.sendLog(mActivity, "5040", null);
        // No try block here: sendMail catches a missing mail app itself.
        ShareUtil.getInstance(mActivity).sendMail(shareUrl);
    }

    @OnClick(R.id.twitter_share_layout)
    public void shareForTwitter(View view) {
        SendLogUtil.sendLog(mActivity, "5020", null);
        // No URL is passed; ShareUtil takes it from the shareUrl preference.
        ShareUtil.getInstance(mActivity).shareToTwitter();
    }

    @OnClick(R.id.qr_share_layout)
    public void shareForQR(View view) {
        SendLogUtil.sendLog(mActivity, "5050", null);
        Intent intent = new Intent(mActivity, QRShareActivity.class);
        startActivity(intent);
    }


}
