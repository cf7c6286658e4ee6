/*
 * Shows a menu of app screens as a list, built from a JSON array of menu keys saved in shared
 * preferences, and opens the chosen screen when a row is tapped. onCreateView builds the adapter
 * through getData, which calls getPhotos, which calls getMenuinfoList; that chain fills
 * menuinfoList and then the parallel lists resIds, textViewArray and activitys, which the click
 * handler later reads by row position. A tap on the AR row opens an outside app by deep link, and
 * any other row starts the activity whose class name is stored for that row. The view and its rows
 * are built once and reused on later onCreateView calls.
 */
package com.dalvivo.GOOSEE.top.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.home.HomeActivity;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.share.ShareListViewAdapter;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MoreFragment extends BaseFragment{


    protected AbsListView absListView;
    private View rootView;
    private Activity activity;

    private ShareListViewAdapter adapter;

    private ArrayList<String> textViewArray;
    private ArrayList<Integer> resIds;
    /**
     * Class names per row, keyed by menu index. Only recognised keys get an entry, so valueAt(row)
     * stays in line with textViewArray and resIds when unknown keys are skipped. For the keys
     * ["top_news","x","top_setting"] the stored keys are 0 and 2, and valueAt(1) is the settings
     * class.
     */
    private SparseArray<String> activitys;
    private SparseArray<String> menuinfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The menu is read from preferences only on the first call; later calls return the same
        // cached rows.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_more, null);
            ViewUtil.inject(this, rootView);
            absListView = (ListView) rootView.findViewById(R.id.more_listview);


            adapter = new ShareListViewAdapter(getData(), mActivity);
            absListView.setAdapter(adapter);
            absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The AR row is found by its label text rather than by its position, and it
                    // never reaches replaceActivity.
                    if (getString(R.string.ar_page).equals(textViewArray.get(position))) {
                        SendLogUtil.sendLog(getActivity().getApplicationContext(), "6050", null);

                        String deepLinkUrl = "cocoar2:///";
                        String packageName = "com.slab.sktar";

                        AppUtil.openApp(getActivity().getApplicationContext(), deepLinkUrl, packageName);
                    } else {
                        replaceActivity(position);
                    }
                }
            });

                adapter.notifyDataSetChanged();
        }

        // A reused rootView can still be attached to the container from an earlier view creation,
        // and Android refuses to add a view that already has a parent, so it is detached here
        // first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // 必须清除缓冲View
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void replaceActivity(int position) {

        try {
            // The row's class is instantiated only so that its Class can be given to the Intent. A
            // reflection failure is printed, and the null check below decides whether a screen
            // starts.
            activity = (Activity) Class.forName(activitys.valueAt(position)).newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (activity != null) {
            Intent intent = new Intent(mActivity, activity.getClass());
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Wraps each row in a map with the keys "photo" (drawable id) and "text" (label) for
     * ShareListViewAdapter. resIds and textViewArray always grow together, so index i is valid in
     * both.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> lists = new ArrayList<>();
        Map<String, Object> map;
        getPhotos();
        for (int i = 0, size = textViewArray.size(); i < size; i++) {
            map = new HashMap<>();
            map.put("photo", resIds.get(i));
            map.put("text", textViewArray.get(i));
            lists.add(map);
        }
        return lists;
    }

    private void getMenuinfoList() {

        String menuinfoString = (String) SPUtil.get(mActivity, "menuinfosummary", "");

        //为其他アプリ
        if (!"custom".equals(appType) || !getResources().getBoolean(R.bool.isSummaryApp) || TextUtils.isEmpty(menuinfoString)) {
            // The "menuinfo" preference is used unless all three conditions hold: appType is
            // "custom", the isSummaryApp resource is true, and the summary menu string is
            // non-empty.
            menuinfoString = (String) SPUtil.get(mActivity, "menuinfo", "");
        }

        JSONArray menuInfo = null;
        try {
            menuInfo = new JSONArray(menuinfoString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        menuinfoList = new SparseArray<>();

        // menuInfo stays null when the stored string does not parse as a JSON array, and the menu
        // then has only the share and settings rows.
        if (menuInfo == null) {
            menuinfoList.append(0, "top_share");
            menuinfoList.append(1, "top_setting");
        } else {
            setMenuInfoList(menuInfo);
        }
    }

    private void setMenuInfoList(JSONArray menuInfo) {
        int num = menuInfo.length();
        // Copies the array from index 4 onward into keys 0, 1, 2 and so on. The loop runs length +
        // 4 times, and optString returns an empty string past the end of the array. For a
        // 6-element array, keys 0–1 hold elements 4–5 and keys 2–9 are empty, and getPhotos makes
        // no row for them.
        for (int i = 0; i < num + 4; i++) {
            menuinfoList.append(i, menuInfo.optString(i + 4));
        }
    }


    private void getPhotos() {

        getMenuinfoList();

        resIds = new ArrayList<>();
        textViewArray = new ArrayList<>();
        activitys = new SparseArray<>();

        // Each known key adds an icon, a label and a target class; any other key adds nothing. The
        // shop and search labels come from strings held on AppApplication, not from resources.
        for (int i = 0, length = menuinfoList.size(); i < length; i++) {
            if (menuinfoList.get(i).equals("top_home")) {
                resIds.add(R.drawable.tab_hometop_btn);
                textViewArray.add(getString(R.string.home_page));
                activitys.put(i, HomeActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_news")) {
                resIds.add(R.drawable.tab_news_btn);
                textViewArray.add(getString(R.string.news_page));
                activitys.put(i, NewsActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_shop")) {
                resIds.add(R.drawable.tab_detail_btn);
                textViewArray.add(((AppApplication) mActivity.getApplication()).shopintroList);
                activitys.put(i, DetailActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_facebook")) {
                resIds.add(R.drawable.tab_facebook_btn);
                textViewArray.add(getString(R.string.facebook_page));
                activitys.put(i, FacebookActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_share")) {
                resIds.add(R.drawable.tab_share_btn);
                textViewArray.add(getString(R.string.social_page));
                activitys.put(i, ShareActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_setting")) {
                resIds.add(R.drawable.tab_setting_btn);
                textViewArray.add(getString(R.string.setting_page));
                activitys.put(i, SettingActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_mylist")) {
                resIds.add(R.drawable.tab_mylist_btn);
                textViewArray.add(getString(R.string.mylist_page));
                activitys.put(i, MyListActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_search")) {
                resIds.add(R.drawable.tab_shopsearch_btn);
                textViewArray.add(((AppApplication) mActivity.getApplication()).shopsearchList);
                activitys.put(i, ShopSearchActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_freepage")) {
                resIds.add(R.drawable.tab_freepage_btn);
                textViewArray.add(getString(R.string.freepage_page));
                activitys.put(i, FreepageActivity.class.getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_cocoar2")) {
                resIds.add(R.drawable.tab_ar_btn);
                textViewArray.add(getString(R.string.ar_page));
                // The AR row gets a class name only so that activitys stays aligned with the other
                // lists; its tap is handled by the deep-link branch in onItemClick.
                activitys.put(i, new Fragment().getClass().getCanonicalName());
            } else if (menuinfoList.get(i).equals("top_blog")) {
                resIds.add(R.drawable.tab_blog_btn);
                textViewArray.add(getString(R.string.blog_page));
                activitys.put(i, BlogActivity.class.getCanonicalName());
            }
        }
    }
}
