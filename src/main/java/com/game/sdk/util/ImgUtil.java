/*
 * Shows an image from a URL in an ImageView using three sources: the in-memory LruCacheUtils
 * cache, a local BitmapCache copy, and a network download. A memory hit ends the work. Otherwise
 * the local copy, if any, is shown at once, and a download still starts on a new thread. The
 * download saves the bitmap locally with the given ratio, then on the main thread sets it on the
 * view and adds it to the memory cache.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.game.sdk.ui.dialog.ShowLoginAnimDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgUtil {
    /**
     * imageview may be null; the bitmap is still fetched and cached, but BitmapCache then receives
     * a null context.
     */
    public static void onNetAcition(final ImageView imageview, final String url, final int ratio) {
        Context acontext = null;
        if (imageview != null) {
            acontext = imageview.getContext();
        }
        // A memory hit skips both the local copy and the network.
        Bitmap bm = LruCacheUtils.getInstance().getBitmapFromMemCache(url);
        if (bm != null) {
            if (imageview != null) {
                imageview.setImageBitmap(bm);
            }
        } else {
            //从本地缓存中读取
            BitmapCache cacheUtil = new BitmapCache();
            // A local hit is shown immediately, yet the download below still runs and replaces it
            // when it succeeds.
            bm = cacheUtil.getBitmapFromLocal(url, acontext);
            if (bm != null && imageview != null) {
                imageview.setImageBitmap(bm);
            }
            // The callback runs on the worker thread. The ImageView update and memory-cache insert
            // are posted to the main thread, also when there is no ImageView.
            getBitmap4UrlCon(url, new ShowLoginAnimDialog.OnGetBitmapCallBack() {

                @Override
                public void getBitmap(final Bitmap bitmap) {
                    // A main-looper Handler is needed because the view may only be changed on the
                    // UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmap != null) {
                                if (imageview != null) {
                                    imageview.setImageBitmap(bitmap);
                                }
                                LruCacheUtils.getInstance().addBitmapToMemoryCache(url, bitmap);
                            }
                        }
                    });
                }
            }, acontext, ratio);
        }
    }
    /**
     * An empty url returns without starting a thread. The callback fires only when decoding gives
     * a non-null bitmap; IO errors are printed and the callback is never called.
     */
    public static void getBitmap4UrlCon(final String url, final ShowLoginAnimDialog.OnGetBitmapCallBack callBack, final Context context, final int ratio) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                try {
                    URL imgUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imgUrl
                            .openConnection();
                    conn.setUseCaches(true);
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    // decodeStream returns null for data that is not an image, and that null is
                    // still passed to setBitmap2Local.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    BitmapCache cacheUtil = new BitmapCache();
                    cacheUtil.setBitmap2Local(url, bitmap, context,ratio);
                    is.close();
                    if (bitmap != null) {
                        callBack.getBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    public interface OnGetBitmapCallBack {

        void getBitmap(Bitmap bitmap);
    }
}
