/*
 * Loads a drawable from a URL on a new thread for each call and delivers it to the callback on the
 * main looper. Any failure while opening or decoding is printed and reported as a null drawable,
 * so the callback runs once per call and must handle null. The URL is passed back so the caller
 * can tell which request finished.
 */
package com.mitatec.sdk.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 在子线程中加载网络图片，结果在主线程回调
 */
public class AsyncImageLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    public void loadDrawable(final String imageUrl, final ImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try (InputStream is = new URL(imageUrl).openStream()) {
                    drawable = Drawable.createFromStream(is, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Drawable result = drawable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(result, imageUrl);
                    }
                });
            }
        }).start();
    }
}
