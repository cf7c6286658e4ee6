package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Img {

    /**
     * Downloads the image off the main thread and sets it on the view.
     */
    public static void load(Context context, final String url, final ImageView view) {
        view.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled row may show another image by now.
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    public static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.e("Img", url + " : " + e);
            return null;
        }
    }
}
