package com.dalvivo.GOOSEE.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

/**
 * <h1>Splash Activity</h1>
 * <p>SplashActivity class provides the initial loading activity.</p>
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * <p>long value for store start time</p>
     */
    private long startTime;
    private ShopLoginRequest shopLoginRequest;
    private TableBarRequest tableBarRequest;

    private String regid;
    private AppApplication mAppApplication;
    private LocationListener locationListener;

    /**
     * <h1>onCreate</h1>
     * <p>create the splash activity</p>and set up the initial screen.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        if (parsePushData()) {
            finish();
        } else {
            mAppApplication = (AppApplication) getApplication();
            setBackground();
            startTime = System.currentTimeMillis();

            // set goosee animation
            setAnimation();

            // set app info
            setAppInfo();

            // init app data
            initAppData();

            // push status
            updatePushStatus();

            // get hash key
            getHashKey();

            // Create the Channel (Notification)
            createNotificationChannel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else {
                // get location
                getLocation(LocationManager.NETWORK_PROVIDER);

                // request firebase
                requestRegid();
            }
        }
    }

    /**
     * <p>check the intent data
     * an evaluation of status and store some data like badgerNumber,contentNum,pushNum,message etc.</p>
     */
    private boolean parsePushData() {
        boolean isPushStart = false;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String contentNum = bundle.getString("contentNum", "");
            String contentType = String.valueOf(bundle.get("contentType"));
            String pushNum = String.valueOf(bundle.get("pushNum"));
            String message = String.valueOf(bundle.get("message"));
            String projectShopNum = bundle.getString("projectShopNum", "");
            String strProjectId = String.valueOf(bundle.get("projectId"));
            String shopName = String.valueOf(bundle.get("shopName"));
            if (TextUtils.isEmpty(shopName)) {
                shopName = getString(R.string.app_name);
            }
            SPUtil.put(SplashActivity.this, "PushBadgerNum", Integer.parseInt(bundle.getString("notRead", "0")));

            if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(contentNum)) {
                Intent intentStartDetail = new Intent(SplashActivity.this, NewsDetailActivity.class);
                intentStartDetail.putExtra("push_status", true);
                intentStartDetail.putExtra("contentType", contentType);
                intentStartDetail.putExtra("contentNum", contentNum);
                intentStartDetail.putExtra("pushNum", pushNum);
                intentStartDetail.putExtra("message", message);
                intentStartDetail.putExtra("projectShopNum", projectShopNum);
                intentStartDetail.putExtra("projectId", strProjectId);
                intentStartDetail.putExtra("INTENT_FROM_PREVIOUS", "Push");
                startActivity(intentStartDetail);
                isPushStart = true;
            }
        }
        return isPushStart;
    }

    /**
     * <p>Create the NotificationChannel,but only
     * on API 26+ because
     * the NotificationChannel class is new and not in the support library</p>
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "goosee_channel_01";
            CharSequence channelName = "優先度高";
            String description = "";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * <p>Request the location permission, then continue with or without location depending on the result.</p>
     */
    private void checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        getLocation(LocationManager.NETWORK_PROVIDER);
                        requestRegid();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        requestRegid();
                    }
                })
                .start();
    }

    /**
     * <p>Check and request registrationId</p>
     */
    private void requestRegid() {
        if (checkPlayServices()) {
            regid = getRegistrationId(this);

            if (regid.isEmpty()) {
                registrationId();
            } else {
                // Already Registered firebase
                getMenuinfo();
            }
        } else {
            LogUtil.e(TAG, "No valid Google Play Services APK found.");
            getMenuinfo();
        }
    }

    /**
     * <p>Acquires registrationId</p>
     */
    private void registrationId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                        } else {
                            // Get new Instance ID token
                            regid = task.getResult().getToken();
                            // Store the registration ID
                            storeRegistrationId(mContext, regid);
                        }
                        getMenuinfo();
                    }
                });
    }

    /**
     * <p>set up the app ID</p> and environment for use.
     */
    private void setAppInfo() {
        TextView appinfoTV = findViewById(R.id.tv_appinfo);
        if (TextUtils.equals("aws", "stage")) {
            appinfoTV.setText("S\n" + AppUtil.getVersionCode(SplashActivity.this));
        } else if (TextUtils.equals("aws", "dev")) {
            appinfoTV.setText("D\n" + AppUtil.getVersionCode(SplashActivity.this));
        } else {
            appinfoTV.setText("");
        }
    }

    /**
     * <p>animation for splash</p>that involves transitions, which change visual values on views.
     */
    private void setAnimation() {
        ImageView gooseeView = findViewById(R.id.calico);
        TranslateAnimation translateAnimation;
        AlphaAnimation alphaAnimation;
        AnimationSet animationSet;
        translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0F);
        alphaAnimation = new AlphaAnimation(0F, 1F);
        alphaAnimation.setDuration(2000);
        translateAnimation.setDuration(2000);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        gooseeView.setAnimation(animationSet);
    }

    /**
     * <p>get menu information decides where to go next based on app type and projectID exist.</p>
     */
    private void getMenuinfo() {
        if (TextUtils.isEmpty(projectId) && TextUtils.equals(appType, "combination")) {
            // combinated appli and projectId doesn't exist.
            intentOtherActivity();

        } else if (TextUtils.equals(appType, "combination")) {
            // combinated appli
            goGoosee();

        } else {
            if (getResources().getBoolean(R.bool.isSummaryApp)) {
                // summary appli
                goGoosee();
            } else {
                // myapp appli
                goMyappli();
            }
        }
    }

    /**
     * <p>useful send a request for login request for the GOOSEE server.</p>
     */
    private void goGoosee() {
        shopLoginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onServerReturnHtml(String html) {
                intentOtherActivity();
            }

            @Override
            public void onShopLoginFailed(JSONObject errorObj) {
                intentOtherActivity();
            }

            @Override
            public void onShopLoginServerError(int errorStatusCode, String message) {
                intentOtherActivity();
            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail, false);
    }

    /**
     * <p>useful send a request for login request for the Myappli server.</p>
     */
    private void goMyappli() {
        tableBarRequest = new TableBarRequest(this, projectShopNum, projectId, memberMail, memberPwd, appType);
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String errorInfo) {
                intentOtherActivity();
            }
        };
        tableBarRequest.requestTableBar();

    }

    /**
     * <p>set the background image for this activity
     * from the data passed in.</p>
     */
    private void setBackground() {
        RelativeLayout relativeLayout = findViewById(R.id.root_layout);
        if (getResources().getBoolean(R.bool.use_splash_color)) {
            relativeLayout.setBackgroundResource(R.color.splash_background);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.splash);
        }
    }

    /**
     * <p>update the push status and decrease the badge count
     * when started from a push.</p>
     */
    private void updatePushStatus() {
        Intent intent = getIntent();
        boolean isPush = intent.getBooleanExtra("push_status", false);
        if (isPush) {
            String pushNum = intent.getStringExtra("pushNum");
            String projectShopNum = intent.getStringExtra("projectShopNum");
            PushStatus pushStatus = new PushStatus(this, pushNum, projectShopNum);
            pushStatus.updateStatus();
            SPUtil.put(SplashActivity.this, "PushBadgerNum", (Integer) SPUtil.get(SplashActivity.this, "PushBadgerNum", 0) - 1);
        }
    }

    /**
     * <p>make the splash activity visible on the screen</p>but does not make the application active and starts to interact with the user.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * <p>put the activity in the resumed state</p>and returns the activity to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * <p>put the activity in paused state</p>and put the activity in background.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * <p>open the next page based on app type and project id</p>once the splash has been shown for 2s.
     */
    private void intentOtherActivity() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime <= 2000L) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 2000L - elapsedTime);
        } else {
            Intent intent = null;
            if (appType.equals("combination")) {
                ((AppApplication) getApplication()).loginAppType = "1030";
                // combination : project tab App

                // root user on activity after splash
                if (!projectId.equals("")) {
                    // Combination app : projectid

                    intent = new Intent(this, TopActivity.class);
                } else {
                    intent = new Intent(this, ShopListActivity.class);
                }
            } else if (appType.equals("custom")) {
                // custom : myApp create appli
                ((AppApplication) getApplication()).loginAppType = "1030";
                ((AppApplication) getApplication()).loginShopType = "2040";
                intent = new Intent(this, TopActivity.class);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * <p>method to store the registration id, app versionCode in shared preferences</p>
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        LogUtil.i(TAG, "Saving regId on app version " + appVersion);
        SPUtil.put(context, "registration_id", regId);
        SPUtil.put(context, "appVersion", appVersion);
    }

    /**
     * <p>Return the stored registration id, or an empty string if there is none or the app version changed.</p>
     */
    private String getRegistrationId(Context context) {
        String registrationId = (String) SPUtil.get(context, "registration_id", "");
        assert registrationId != null;
        if (registrationId.isEmpty()) {
            return "";
        }

        int registeredVersion = (int) SPUtil.get(context, "appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        LogUtil.i(TAG, "RegistrationId : " + registrationId);
        return registrationId;
    }

    /**
     * <p>Get the versionCode for app</p>.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Log the SHA hash key of each app signature.
     */
    private void getHashKey() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Signature[] signatures = packageInfo.signatures;
        for (Signature signature : signatures) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                break;
            }
            md.update(signature.toByteArray());
            final String hashKey = new String(Base64.encodeToString(md.digest(), 0));
            LogUtil.i(TAG, "hash key : " + hashKey);
        }
    }

    /**
     * <p>Check whether Google Play Services are available.</p>
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * <p>init app data for getSharePerference the fields .</p>
     */
    private void initAppData() {
        LogUtil.i(TAG, "memberMail : " + memberMail + "facebookId :" + facebookId);

        //SummaryAppliだけ透過データが必要
        //Summary Appli need transparent data
        if (getResources().getBoolean(R.bool.isSummaryApp)) {
            if (SPUtil.contains(SplashActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE")) {
                SPUtil.remove(SplashActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_TYPE");
                SPUtil.remove(SplashActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
                SPUtil.remove(SplashActivity.this, "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
            }
        }
    }

    /**
     * check for location provider, the last location is stored in the application
     */
    @SuppressLint("MissingPermission")
    public void getLocation(String provider) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(provider)) {
            // One listener at a time: a provider enabled again replaces the earlier one.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    if (loc != null) {
                        mAppApplication.location = loc;
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                    getLocation(provider);
                }

                @Override
                public void onProviderDisabled(String provider) {


                }
            });
            mAppApplication.location = locationManager.getLastKnownLocation(provider);
        }
    }

    /**
     * <h1>Handler</h1>
     * <p>A Handler allows you to send and process Message and Runnable objects</p>
     */
    private Handler handler = new Handler() {

        /**
         * @param handler the message to handle
         */
        @Override
        public void handleMessage(Message handler) {
            super.handleMessage(handler);
            switch (handler.what) {
                case 1:
                    intentOtherActivity();
                    break;
            }
        }
    };

    /**
     * <p>destroy the activity and stop its location updates.</p>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }
}
