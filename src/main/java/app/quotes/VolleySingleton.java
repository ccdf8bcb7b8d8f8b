package app.quotes;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import androidx.collection.LruCache;

public class VolleySingleton {
    private static VolleySingleton instance = null;
    /**
     * Static, so the context passed on the first getInstance call is kept, and later arguments are
     * ignored.
     */
    private static Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // Must be set before getRequestQueue, which reads it while requestQueue is still null.
        VolleySingleton.context = context;
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Bitmap cache keyed by image URL, created with 20 as its LruCache size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(VolleySingleton::rewriteUrl));
        return requestQueue;
    }

    /**
     * With the system property quickstocks.server set (e.g. "http://127.0.0.1:8080"), the scheme and
     * host of the URL are replaced by it, keeping the path and query (with the '^' of index symbols
     * escaped, as that server takes only valid URIs); unset, the URL is kept.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("quickstocks.server");
        return server == null ? url : server + url.replaceFirst("^\\w+://[^/?#]*", "").replace("^", "%5E");
    }
}
