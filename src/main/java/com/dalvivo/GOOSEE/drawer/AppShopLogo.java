/*
 * Keeps one shop logo bitmap in a single shared instance returned by getInstance. recyleBitmap
 * recycles the bitmap and drops the reference, so getAppShopLogo returns null until a new logo is
 * set.
 */
package com.dalvivo.GOOSEE.drawer;

import android.graphics.Bitmap;

/**
 * APP shop logo
 * */
public class AppShopLogo {

    private Bitmap shopLogo;

    private static final AppShopLogo appShopLogo = new AppShopLogo();

    private AppShopLogo() {
    }

    public static AppShopLogo getInstance() {

        return appShopLogo;
    }

    public void setAppShopLogo(Bitmap logo) {
        shopLogo = logo;
    }

    public Bitmap getAppShopLogo() {
        return shopLogo;
    }


    public void recyleBitmap() {
        if (shopLogo != null) {
            shopLogo.recycle();
            shopLogo = null;
        }
    }

}
