/*
 * Sends one access-log record to the server for each start request, with the device's last known
 * position turned into address text. SendLogUtil starts this service; IntentService then calls
 * onHandleIntent on its worker thread, one intent at a time. onHandleIntent fills the per-request
 * fields through getIntentData, reverse-geocodes the location, and writes the address parts into
 * mGMSAddress through setAddressInMap. It then builds the JSON body with createJson and posts it
 * through HttpUtil. createJson reads the fields and the map that the earlier steps fill, so that
 * order must be kept.
 */
package com.dalvivo.GOOSEE.log;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.HttpUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogService extends IntentService {
    private static final String TAG = SendLogService.class.getSimpleName();
    /**
     * Set once in onCreate: "2" for a custom app type, "1" for combination, and null for any other
     * value, in which case putOpt leaves the masterFlag key out of the JSON.
     */
    private String masterFlag;
    private String memberMail;
    private String projectId;
    private Location location;
    private String logType;
    /**
     * Null when the start intent carried no extra map; createJson then leaves out the elseInfo
     * key.
     */
    private HashMap<String, String> elseInfo;
    /**
     * Reused across intents; setAddressInMap overwrites all seven keys each time, so no value from
     * an earlier request survives.
     */
    private HashMap<String, String> mGMSAddress = new HashMap<>();
    private List<Address> addresses = null;

    public SendLogService() {
        // The name is given to the IntentService worker thread.
        super("AppLocationService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        String appType = this.getString(R.string.appType);
        if (TextUtils.equals(appType, "custom")) {
            masterFlag = "2";
        } else if (TextUtils.equals(appType, "combination")) {
            masterFlag = "1";
        }
    }


    private void getIntentData(Intent intent) {
        // The location is read from a shared field on the application object rather than from the
        // intent; it may be null, which skips geocoding and leaves the coordinate empty.
        location = ((AppApplication) getApplication()).location;
        logType = intent.getStringExtra(SendLogUtil.INTENT_LOGTYPE);
        // A missing or empty log type becomes "", so putOpt still writes a logType key.
        if (TextUtils.isEmpty(logType)) {
            logType = "";
        }
        elseInfo = (HashMap<String, String>) intent.getSerializableExtra(SendLogUtil.INTENT_SENDLOG_ELSEINFO);
        // Both values come from stored preferences, with empty defaults when nothing is saved.
        memberMail = String.valueOf(SPUtil.get(this, "memberMail", ""));
        projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getIntentData(intent);
        // An earlier intent's address is not reused.
        addresses = null;
        if (location != null) {
            Geocoder gmsAddress = new Geocoder(this);
            try {
                // Asks for at most one match; this call blocks, which is acceptable here because
                // it runs on the worker thread. On IOException the list stays null and every
                // address part becomes "".
                addresses = gmsAddress.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.toString();
            }
        }
        // Runs even without addresses, so the map still gets empty parts and, if a location
        // exists, the coordinate.
        setAddressInMap(addresses);
        JSONObject json = createJson();
        assert json != null;
        LogUtil.i(TAG, "Log : " + json.toString());
        final String params = "accesslog=" + json.toString();
        // The endpoint is SEND_LOG_URL with "accesslog" appended, and the body is the single form
        // field accesslog holding the JSON text.
        HttpUtil.doPost(AppConstants.SEND_LOG_URL + "accesslog", params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes only the first geocoder result and maps getSubThoroughfare to "thoroughfare" and
     * getFeatureName to "subLocality". Null or empty parts become "", and lines joins them with no
     * separators, country first. For example, country "Japan", admin area "Tokyo", locality
     * "Minato", feature "1-2" and sub-thoroughfare "3" give "JapanTokyoMinato1-23". A location at
     * 35.5, 139.7 gives the coordinate "(35.5,139.7)".
     */
    private void setAddressInMap(List<Address> addresses) {
        String thoroughfareValue = "";
        String subLocalityValue = "";
        String localityValue = "";
        String administrativeAreaValue = "";
        String countryValue = "";
        String coordinate = "";
        String lines;
        if (addresses != null && 0 != addresses.size()) {
            Address address = addresses.get(0);
            if (null != address) {
                thoroughfareValue = address.getSubThoroughfare();
                subLocalityValue = address.getFeatureName();
                localityValue = address.getLocality();
                administrativeAreaValue = address.getAdminArea();
                countryValue = address.getCountryName();
            }
        }
        if (TextUtils.isEmpty(thoroughfareValue)) {
            thoroughfareValue = "";
        }
        if (TextUtils.isEmpty(subLocalityValue)) {
            subLocalityValue = "";
        }
        if (TextUtils.isEmpty(localityValue)) {
            localityValue = "";
        }
        if (TextUtils.isEmpty(administrativeAreaValue)) {
            administrativeAreaValue = "";
        }
        if (TextUtils.isEmpty(countryValue)) {
            countryValue = "";
        }
        lines = countryValue + administrativeAreaValue + localityValue + subLocalityValue + thoroughfareValue;
        if (null != location) {
            coordinate = "(" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + ")";
        }

        mGMSAddress.put("coordinate", coordinate);
        mGMSAddress.put("lines", lines);
        mGMSAddress.put("thoroughfare", thoroughfareValue);
        mGMSAddress.put("subLocality", subLocalityValue);
        mGMSAddress.put("locality", localityValue);
        mGMSAddress.put("administrativeArea", administrativeAreaValue);
        mGMSAddress.put("country", countryValue);
    }

    /**
     * Produces {memberMail, terminalId, projectId, shopNum, masterFlag, address: {GMSAddress:
     * {...}}, os, logType, elseInfo}, with summaryShopNum added for summary apps. It returns null
     * if any put throws JSONException.
     */
    private JSONObject createJson() {
        JSONObject jsonObject = new JSONObject();
        HashMap<String, Object> GMSobj = new HashMap<>();
        try {
            // A new random UUID is only the fallback handed to SPUtil.get when no "uuid" is
            // stored.
            String uuid = (String) SPUtil.get(this, "uuid", UUID.randomUUID().toString());
            String projectShopNum = getString(R.string.projectShopNum);
            String summarychildshopnum = (String) SPUtil.get(this,
                    "summarychildshopnum", "");
            // A stored child shop number wins; when it is empty, the app's own projectShopNum is
            // sent as shopNum.
            summarychildshopnum = TextUtils.isEmpty(summarychildshopnum) ? projectShopNum : summarychildshopnum;
            if (getResources().getBoolean(R.bool.isSummaryApp)) {
                jsonObject.put("summaryShopNum", projectShopNum);
            }
            // The single-argument URLEncoder.encode uses the platform default charset.
            jsonObject.put("memberMail", URLEncoder.encode(memberMail));
            jsonObject.put("terminalId", uuid);
            jsonObject.put("projectId", projectId);
            jsonObject.put("shopNum", summarychildshopnum);
            jsonObject.putOpt("masterFlag", masterFlag);
            GMSobj.put("GMSAddress", mGMSAddress);
            JSONObject jsGMS = new JSONObject(GMSobj);
            jsonObject.putOpt("address", jsGMS);
            jsonObject.putOpt("os", "Android");
            jsonObject.putOpt("logType", logType);
            if (null != elseInfo) {
                JSONObject elseInfoObj = new JSONObject(elseInfo);
                jsonObject.putOpt("elseInfo", elseInfoObj);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
