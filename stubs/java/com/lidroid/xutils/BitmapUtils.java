// Stand-in for xUtils 2's BitmapUtils (com.lidroid.xutils): shows an image in an ImageView from a
// local file path, "drawable://<resId>" or http(s) URL (fetched off the UI thread), through a memory
// cache shared by all instances that clearCache(uri) empties for a uri.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    /**
     * Memory only: the library also keeps images in a disk cache, so here a download evicted from
     * this cache is fetched again.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The uri each view was last asked to show, so a late download does not overwrite a newer one. */
    private static final Map<ImageView, String> sWanted = new WeakHashMap<>();
    private static final ExecutorService sNet = Executors.newFixedThreadPool(2);
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private int mLoadingRes;
    private int mFailedRes;

    public BitmapUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void configDefaultLoadingImage(int resId) {
        mLoadingRes = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        mFailedRes = resId;
    }

    /**
     * Removes only the memory copy; the library's clearCache(uri) also clears the disk cache
     * entry.
     */
    public void clearCache(String uri) {
        if (uri != null) {
            sCache.remove(uri);
        }
    }

    public void display(final ImageView view, final String uri) {
        synchronized (sWanted) {
            sWanted.put(view, uri);
        }
        if (uri == null || uri.length() == 0) {
            showFailed(view);
            return;
        }
        if (uri.startsWith("drawable://")) {
            view.setImageResource(Integer.parseInt(uri.substring("drawable://".length())));
            return;
        }
        Bitmap cached = sCache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            if (mLoadingRes != 0) {
                view.setImageResource(mLoadingRes);
            }
            sNet.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap b = load(uri);
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (sWanted) {
                                if (!uri.equals(sWanted.get(view))) {
                                    return;
                                }
                            }
                            show(view, b);
                        }
                    });
                }
            });
            return;
        }
        // Local files are read and decoded on the calling thread, while the library loads them in
        // the background as it does downloads.
        show(view, load(uri));
    }

    private void show(ImageView view, Bitmap b) {
        if (b != null) {
            view.setImageBitmap(b);
        } else {
            showFailed(view);
        }
    }

    private void showFailed(ImageView view) {
        if (mFailedRes != 0) {
            view.setImageResource(mFailedRes);
        }
    }

    /** Reads and decodes the image (at most about the screen's width), caching it; null when it can't. */
    private Bitmap load(String uri) {
        InputStream in = null;
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                in = new URL(uri).openStream();
            } else {
                in = new FileInputStream(uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] data = out.toByteArray();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int max = Math.max(mContext.getResources().getDisplayMetrics().widthPixels, 480);
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            if (b != null) {
                sCache.put(uri, b);
            }
            return b;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
