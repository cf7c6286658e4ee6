package com.dalvivo.GOOSEE.drawer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalvivo.GOOSEE.framework.utils.Img;

/**
 * Sets the shop's logo on the drawer header: the one AppShopLogo keeps, or else downloaded and
 * then kept there.
 */
public class DownloadShopLogoTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public DownloadShopLogoTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap logo = AppShopLogo.getInstance().getAppShopLogo();
        return logo != null ? logo : Img.download(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            AppShopLogo.getInstance().setAppShopLogo(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
