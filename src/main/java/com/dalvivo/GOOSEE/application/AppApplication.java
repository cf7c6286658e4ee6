package com.dalvivo.GOOSEE.application;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.top.freecontent.CacheContent;
import com.dalvivo.GOOSEE.top.freepage.CacheFreepage;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;

import java.util.ArrayList;
import java.util.List;

/**
 * The app object: the live activities, the log codes of the last login, the tab state, the last
 * location, and the detail pages to reopen after a shop login.
 */
public class AppApplication extends Application {

    public List<Activity> activities = new ArrayList<>();
    public String loginShopType;
    public String loginAppType;
    public String category;
    public String currentTabString;
    public String shopsearchList;
    public String shopintroList;
    public ArrayList<String> topFragmentsPage = new ArrayList<>();
    public Location location;

    private PushListResponse.Data pushCacheInfo;
    private CacheNews cacheNews;
    private CacheContent cacheContent;
    private CacheFreepage cacheFreepage;

    public PushListResponse.Data getPushCacheInfo() {
        return pushCacheInfo;
    }

    public void setPushCacheInfo(PushListResponse.Data pushCacheInfo) {
        this.pushCacheInfo = pushCacheInfo;
    }

    public CacheNews getCacheNews() {
        return cacheNews;
    }

    public void setCacheNews(CacheNews cacheNews) {
        this.cacheNews = cacheNews;
    }

    public CacheContent getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(CacheContent cacheContent) {
        this.cacheContent = cacheContent;
    }

    public CacheFreepage getCacheFreepage() {
        return cacheFreepage;
    }

    public void setCacheFreepage(CacheFreepage cacheFreepage) {
        this.cacheFreepage = cacheFreepage;
    }
}
