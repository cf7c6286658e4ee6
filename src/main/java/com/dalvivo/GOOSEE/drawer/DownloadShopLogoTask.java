package com.dalvivo.GOOSEE.drawer;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalvivo.GOOSEE.framework.utils.Img;

/**
 * Downloads the shop's logo, keeps it in AppShopLogo and sets it on the drawer header.
 */
public class DownloadShopLogoTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public DownloadShopLogoTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        return Img.download(urls[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            AppShopLogo.getInstance().setAppShopLogo(bitmap);
            imageView.setImageBitmap(bitmap);
        }
    }
}
