/*
 * Feeds a navigation drawer list. setDrawerLayoutDatas builds title and icon pairs whose middle
 * rows depend on the appType resource and the isSummaryApp flag. This gives five rows for a custom
 * summary app or a combination non-summary app, and three rows otherwise. getView binds each row:
 * row 0 becomes a non-clickable header with the shop logo, the push list row gets a shared unread
 * badge, and rows whose action is unavailable are greyed. Titles are read from SPUtil only when
 * the list is built, while colours, logo and badge are read again on every bind.
 */
package com.dalvivo.GOOSEE.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.constants.AppDataKey;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivity;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.push.viewbadger.BadgeView;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    private static final String TAG = "DrawerAdapter";

    private Context context;

    private ArrayList<DrawerInfo> drawerlists;

    private BadgeView badgeView;

    public DrawerAdapter(Context mContext) {
        context = mContext;
        // Rows reflect the stored values at construction time; calling setDrawerLayoutDatas again
        // picks up later changes.
        setDrawerLayoutDatas();
    }

    /**
     * set drawer layout items depending on the app type
     * */
    public void setDrawerLayoutDatas() {
        // A fresh list replaces the old one, so calling this again rebuilds every title. The
        // header always stays at index 0 and the login row always comes last.
        drawerlists = new ArrayList<>();
        drawerlists.add(new DrawerInfo(getShopName(), R.drawable.logo_large));

        if (AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType)) && context.getResources().getBoolean(R.bool.isSummaryApp)) {

            drawerlists.add(new DrawerInfo(context.getString(R.string.goto_topshop), R.drawable.btn_backtosummary));
            drawerlists.add(new DrawerInfo(getMyListText(), R.drawable.btn_addsubshop));

        } else if (AppConstants.APP_COMBINATION.equals(context.getResources().getString(R.string.appType)) && !context.getResources().getBoolean(R.bool.isSummaryApp)) {

            drawerlists.add(new DrawerInfo(context.getString(R.string.shop_change_page),R.drawable.btn_shop_switch));
            drawerlists.add(new DrawerInfo(context.getString(R.string.shopChange), R.drawable.btn_history));
        }

        // This row is at index 3 in the five-row layouts and at index 1 in the three-row layout,
        // which are the positions where getView attaches the badge.
        drawerlists.add(new DrawerInfo(context.getString(R.string.pushnoticelist),R.drawable.btn_pushpist));

        drawerlists.add(new DrawerInfo(getLoginText(),R.drawable.btn_login_out));
    }

    private String getMyListText(){
        String inMylist = (String) SPUtil.get(context, AppDataKey.INMYLIST,"");
        String mylistText ;
        // Only the exact string "1" selects the removal text; an empty value or any other value
        // selects the adding text.
        if (inMylist.equals("1")) {
            mylistText = context.getString(R.string.deletechildshop);
        }else {
            mylistText = context.getString(R.string.addchildshop);
        }

        return mylistText;
    }

    private String getLoginText(){
        String loginText = context.getString(R.string.msg_logo_out);
        String email = String.valueOf(SPUtil.get(context, AppDataKey.MEMBERMAIL, ""));
        // An empty stored mail counts as logged out, so the row offers login instead of logout.
        if (email.equals("")) {
            loginText = context.getString(R.string.msg_logo_in);
        }
        return loginText;
    }

    /**
     * shoplogin use APP name
     * @return show title string
     * */
    private String getShopName() {
        String shopName = context.getString(R.string.app_name);
        // This compares exact class names, so only ShopLoginActivity itself shows the app name.
        // Any other screen, subclasses included, uses the stored shop name when that name is
        // non-empty.
        if (!TextUtils.equals(context.getClass().getName(), ShopLoginActivity.class.getName())) {
             String shopNameStr = String.valueOf(SPUtil.get(context,AppDataKey.SHOPNAME, ""));
             if (!TextUtils.isEmpty(shopNameStr)) {
                 shopName = shopNameStr;
             }
        }
        return shopName;
    }

    @Override
    public int getCount() {
        return drawerlists.size();
    }

    @Override
    public DrawerInfo getItem(int position) {
        return drawerlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever setDrawerLayoutDatas adds or removes
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderOne viewHolderOne;
        if (convertView == null) {
            viewHolderOne = new ViewHolderOne();
            convertView = LayoutInflater.from(context).inflate(R.layout.menudrawer_item_one,parent,false);
            viewHolderOne.textView = (TextView) convertView.findViewById(R.id.tv_menutitle);
            viewHolderOne.imageView = (ImageView) convertView.findViewById(R.id.iv_menuicon);
            viewHolderOne.logoCover = (ImageView) convertView.findViewById(R.id.logocover);
            // Captured right after inflating and before any colour is set, so recycled rows can be
            // reset to the layout's own colours.
            viewHolderOne.textColors = viewHolderOne.textView.getTextColors();
            convertView.setTag(viewHolderOne);
        }else {
            viewHolderOne = (ViewHolderOne) convertView.getTag();
        }
        DrawerInfo drawerInfo = getItem(position);
        viewHolderOne.textView.setText(drawerInfo.tittle);
        viewHolderOne.imageView.setImageResource(drawerInfo.resId);

        if (position == 0) {
            convertView.setBackgroundColor(Color.BLACK);
            viewHolderOne.logoCover.setVisibility(View.VISIBLE);
            viewHolderOne.imageView.setBackgroundColor(context.getResources().getColor(R.color.shoplogo_cover));
            viewHolderOne.textView.setTextColor(Color.WHITE);
            upDateLogo(viewHolderOne.imageView);
            // Returning true consumes every touch, so the header row never shows a press or fires
            // an item click.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            // A view recycled from the header row gets a plain row's look and clicks back.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            viewHolderOne.logoCover.setVisibility(View.GONE);
            viewHolderOne.imageView.setBackgroundColor(Color.TRANSPARENT);
            viewHolderOne.textView.setTextColor(viewHolderOne.textColors);
            convertView.setOnTouchListener(null);
        }

        // In the three-row layout of a custom non-summary app, row 1 is the push list, so the
        // badge goes there.
        if (position == 1 && AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType)) && !context.getResources().getBoolean(R.bool.isSummaryApp)) {
            // One BadgeView serves the whole adapter. It stays on the text view it was first
            // created with, and later binds only refresh its text and visibility.
            if (badgeView == null) {
                badgeView = new BadgeView(context, viewHolderOne.textView);
                badgeView.setBadgeMargin(30, 0);
            }
            setbadgeView();
        }

        // Row 3 exists only in the five-row layouts, where it is the push list.
        if (position == 3) {
                if (badgeView == null) {
                    badgeView = new BadgeView(context, viewHolderOne.textView);
                    badgeView.setBadgeMargin(30, 0);
                }
                setbadgeView();
        }


        // Runs after the colour reset above, so greying is applied over the default colours and
        // never carries into a recycled row.
        setItemTextColor(viewHolderOne.textView,position);
        return convertView;
    }

    private void setItemTextColor( TextView tittleTV,int position){
        String strMemberMail = String.valueOf(SPUtil.get(context,AppDataKey.MEMBERMAIL,""));
        //summary App
        if (AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType)) && context.getResources().getBoolean(R.bool.isSummaryApp)) {
            String summaryChildShopNum = (String) SPUtil.get(context,AppDataKey.SummaryChildShopNum,"");
            // With no child shop stored, both middle rows of a summary app are greyed.
            if (position == 1 && TextUtils.isEmpty(summaryChildShopNum)) {
                tittleTV.setTextColor(Color.GRAY);
            }
            if (position == 2 && TextUtils.isEmpty(summaryChildShopNum)) {
                tittleTV.setTextColor(Color.GRAY);
            }
        } else if (AppConstants.APP_COMBINATION.equals(context.getResources().getString(R.string.appType)) && !context.getResources().getBoolean(R.bool.isSummaryApp)){ //Combination App

            // Greys row 1 when the context is a ShopLoginActivity and row 2 when it is a
            // ShopListActivity. Because this uses instanceof, subclasses match too.
            if (position == 1 && context instanceof ShopLoginActivity) {
                tittleTV.setTextColor(Color.GRAY);
            }

            if (position == 2 && context instanceof ShopListActivity) {
                tittleTV.setTextColor(Color.GRAY);
            }

        } else if (AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType)) && !context.getResources().getBoolean(R.bool.isSummaryApp)){
            // Here row 1 is the push list. It is greyed when the user is logged out or when the
            // context is PushListActivity.
            if (position == 1 && (TextUtils.isEmpty(strMemberMail)||context instanceof PushListActivity)) {
                tittleTV.setTextColor(Color.GRAY);
            }
        }

        // The same rule applies to the push list at row 3 of the five-row layouts; the three-row
        // layout never binds a row 3.
        if (position == 3 && (TextUtils.isEmpty(strMemberMail)||context instanceof PushListActivity)) {
            tittleTV.setTextColor(Color.GRAY);
        }

    }

    private void upDateLogo(ImageView logoImage){
        // Skipped on ShopLoginActivity, as in getShopName, so that screen keeps the logo_large
        // icon.
        if (!TextUtils.equals(context.getClass().getName(), ShopLoginActivity.class.getName())) {
            String logourl = String.valueOf(SPUtil.get(context, AppDataKey.LOGOURL, ""));
            if (!TextUtils.isEmpty(logourl)) {
                DownloadShopLogoTask downloadShopLogoTask = new DownloadShopLogoTask(logoImage);
                // Each bind of row 0 starts a new download task. The thread pool executor lets it
                // run in parallel with other AsyncTasks instead of waiting in the default serial
                // queue.
                downloadShopLogoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logourl);
            }
        }
    }


    /**
     * Can be called from outside to refresh the badge, but does nothing until a bind of row 1 or 3
     * has created it. When logged out, the badge is hidden. Otherwise the stored count decides: 0
     * hides it, 7 shows "7" and 120 shows "99+".
     */
    public void setbadgeView() {
        if (badgeView == null) {
            return;
        }
        String mail = String.valueOf(SPUtil.get(context,AppDataKey.MEMBERMAIL,""));
        boolean isLogin = (TextUtils.isEmpty(mail))? false : true;
        if (isLogin == false) {
            badgeView.hide();
        }else {
            int num = (int) SPUtil.get(context,AppDataKey.PUSHBADGERNUM,0);
            if (num <= 0) {
                badgeView.hide();
            }else {
                String text;
                if (num > 99) {
                    text =  "99+";
                }else {
                    text =  String.valueOf(num);
                }

                badgeView.setText(text);
                badgeView.show();
            }
        }
    }


    /**
     * Title and icon resource for one row; the title is fixed at the moment setDrawerLayoutDatas
     * runs.
     */
    class DrawerInfo{
        public String tittle;
        public int resId;

        public DrawerInfo(String tittle, int resId) {
            this.tittle = tittle;
            this.resId = resId;
        }
    }

    class ViewHolderOne {
        TextView textView;
        ImageView imageView;
        ImageView logoCover;
        ColorStateList textColors;
    }


}
