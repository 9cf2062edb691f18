// Stands in for the xUtils library (com.lidroid.xutils), which no package registry serves.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows images from the network in ImageViews: downloads on a background thread with the same
 * HTTP client as HttpUtils, decodes, and sets the bitmap on the main thread, unless the view has
 * been given another url meanwhile (reused list rows). Decoded images are kept in a memory cache.
 * A failed download leaves the view as it is.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int TIMEOUT_MS = 15 * 1000;

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private static final LruCache<String, Bitmap> sMemoryCache =
            new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The url each view should show now; read and written on the main thread only. */
    private static final Map<ImageView, String> sPendingUrls = new WeakHashMap<ImageView, String>();

    private final DefaultHttpClient httpClient;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        httpClient = HttpUtils.newHttpClient(TIMEOUT_MS);
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    public void display(final ImageView view, final String url) {
        if (TextUtils.isEmpty(url)) {
            sPendingUrls.remove(view);
            return;
        }
        final Bitmap.Config config = bitmapConfig;
        final String key = config + "|" + url;
        Bitmap cached = sMemoryCache.get(key);
        if (cached != null) {
            sPendingUrls.remove(view);
            view.setImageBitmap(cached);
            return;
        }
        sPendingUrls.put(view, url);
        sExecutor.execute(() -> {
            final Bitmap bitmap = download(url, config);
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                sMemoryCache.put(key, bitmap);
                if (url.equals(sPendingUrls.get(view))) {
                    sPendingUrls.remove(view);
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }

    private Bitmap download(String url, Bitmap.Config config) {
        HttpRequest request = null;
        try {
            request = new HttpRequest(HttpRequest.HttpMethod.GET, url);
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            int code = response.getStatusLine().getStatusCode();
            if (code >= 300 || entity == null) {
                EntityUtils.consume(entity);
                Log.w(TAG, "image " + url + ": HTTP " + code);
                return null;
            }
            byte[] data = EntityUtils.toByteArray(entity);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                Log.w(TAG, "image " + url + ": not decodable");
            }
            return bitmap;
        } catch (Exception e) {
            if (request != null) {
                request.abort();
            }
            Log.w(TAG, "image " + url + ": " + e);
            return null;
        }
    }
}
