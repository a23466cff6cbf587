/*
 * Loads a bitmap for an ImageView off the UI thread. doInBackground takes a URL string as its
 * first parameter and returns the bitmap stored under that URL. If none is stored, it downloads
 * and decodes the image and caches the result. onPostExecute then sets the bitmap on the view if
 * the view still exists; the weak reference keeps the task from holding the view alive.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoadTask extends AsyncTask {
    public Map<String, Bitmap> cache;
    public WeakReference<ImageView> viewRef;

    public BitmapLoadTask(ImageView imageView, Map<String, Bitmap> cacheMap) {
        this.viewRef = new WeakReference<>(imageView);
        this.cache = cacheMap;
    }

    @Override
    public Object doInBackground(Object[] params) {
        String url = (String) params[0];
        if (cache == null) {
            cache = new HashMap<>();
        }
        Bitmap bitmap = null;
        // A URL stored with a null value, as when decoding failed, yields null without another
        // download.
        if (cache.containsKey(url)) {
            bitmap = cache.get(url);
        } else {
            try {
                Bitmap bitmap2;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap2 = BitmapFactory.decodeStream(in);
                }
                bitmap = bitmap2;
                cache.put(url, bitmap2);
            } catch (Exception e) {
                // On failure nothing is cached, so a later task tries the URL again, and null is
                // returned.
                AppState.instance.logDebug(ChallengeHelper.packInts(615, 30, 101) + url + ChallengeHelper.packInts(645, 3, 80) + e.getMessage());
            }
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        try {
            if (viewRef != null) {
                ImageView imageView = viewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            AppState.instance.logDebug(ChallengeHelper.packInts(648, 21, 59) + e.getMessage());
        }
    }
}
