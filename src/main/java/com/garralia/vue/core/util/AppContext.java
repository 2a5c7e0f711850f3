/*
 * Holds the one process-wide set of shared services. init builds a new instance each time it is
 * called and replaces the static one, so getInstance and get return null until init runs and the
 * latest instance after. The context, Gson, event bus, preferences and executor are made in the
 * constructor. The database helper, key-value store, request queue, HTTP client, image loader and
 * image processor are made on first use under the instance lock. The HTTP client and image loader
 * share the one request queue, and the image processor runs on the shared executor.
 */
package com.garralia.vue.core.util;

import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Patterns;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garralia.vue.contentcatalog.btv.adapter.TransformableAdapterFactory;
import com.garralia.vue.devicecontrol.api.VZSettingsDeserializer;
import com.garralia.vue.devicecontrol.models.settingmodels.BaseSetting;
import com.garralia.vue.model.model.btvresid.ClientContextMode;
import com.garralia.vue.model.model.btvresid.EventType;
import com.garralia.vue.model.model.btvresid.ImageTreatment;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;
import com.garralia.vue.model.model.btvresid.TransformType;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.btvresid.VibeScope;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.btvresid.VisibilityMode;
import com.garralia.vue.model.model.gson.ClientContextModeAdapter;
import com.garralia.vue.model.model.gson.EventTypeAdapter;
import com.garralia.vue.model.model.gson.ImageTreatmentAdapter;
import com.garralia.vue.model.model.gson.TemplateDataHandleAdapter;
import com.garralia.vue.model.model.gson.TransformTypeAdapter;
import com.garralia.vue.model.model.gson.TypeIdAdapter;
import com.garralia.vue.model.model.gson.VibeScopeAdapter;
import com.garralia.vue.model.model.gson.ViewContextAdapter;
import com.garralia.vue.model.model.gson.VisibilityModeAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The app's shared services, set up once by the Application: context, Gson, event bus,
 * preferences, Volley queue and image loader, executor, HTTP client, session and image processor.
 */
public class AppContext {

    /**
     * Set by init, and null before init runs.
     */
    private static AppContext instance;

    private final Context context;
    private final Gson gson;
    private final AppEventBus eventBus = new AppEventBus();
    private final Preferences preferences;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private HttpClient httpClient;
    private ImageProcessor imageProcessor;
    private CupboardDbHelper dbHelper;
    private KeyValueStore keyValueStore;

    private AppContext(Context context) {
        // Prefers the application context so the singleton does not hold an activity, and falls
        // back to the given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = new Preferences(this.context);
        // Only fields marked with Gson's Expose annotation are read or written. The registered
        // adapters handle the model's id, context, scope and similar types, and settings go
        // through their own deserializer.
        this.gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(new TransformableAdapterFactory())
                .registerTypeAdapter(TypeId.class, new TypeIdAdapter())
                .registerTypeAdapter(ViewContext.class, new ViewContextAdapter())
                .registerTypeAdapter(VibeScope.class, new VibeScopeAdapter())
                .registerTypeAdapter(TransformType.class, new TransformTypeAdapter())
                .registerTypeAdapter(ClientContextMode.class, new ClientContextModeAdapter())
                .registerTypeAdapter(NamedDataHandle.class, new TemplateDataHandleAdapter())
                .registerTypeAdapter(EventType.class, new EventTypeAdapter())
                .registerTypeAdapter(VisibilityMode.class, new VisibilityModeAdapter())
                .registerTypeAdapter(ImageTreatment.class, new ImageTreatmentAdapter())
                .registerTypeAdapter(BaseSetting.class, new VZSettingsDeserializer())
                .create();
    }

    /**
     * Each call replaces the instance, so references taken earlier keep the old services,
     * including their own bus and executor.
     */
    public static synchronized AppContext init(Context context) {
        instance = new AppContext(context);
        return instance;
    }

    /**
     * Same as get: both return null before init.
     */
    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Gson getGson() {
        return gson;
    }

    public AppEventBus getEventBus() {
        return eventBus;
    }

    public AppEventBus getBus() {
        return eventBus;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * Creates the database helper on first use; the method is synchronized so concurrent first
     * calls build only one helper.
     */
    public synchronized CupboardDbHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new CupboardDbHelper(context);
        }
        return dbHelper;
    }

    public synchronized KeyValueStore getKeyValueStore() {
        if (keyValueStore == null) {
            keyValueStore = new KeyValueStore(context);
        }
        return keyValueStore;
    }

    /**
     * Unlike the other getters, this builds a new Session on every call, each over the same
     * preferences.
     */
    public Session getSession() {
        return new Session(preferences);
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Not cached: AccountManager.get is asked each time, using the stored context.
     */
    public AccountManager getAccountManager() {
        return AccountManager.get(context);
    }

    public synchronized ImageProcessor getImageProcessor() {
        if (imageProcessor == null) {
            imageProcessor = new ImageProcessor(executor);
        }
        return imageProcessor;
    }

    /**
     * Calls getRequestQueue while holding the same lock, which Java allows to be re-entered, so
     * the queue is created first if needed.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpClient(getRequestQueue());
        }
        return httpClient;
    }

    /**
     * The Volley queue. TVs and sound bars answer HTTPS with a self-signed certificate issued to no
     * host name, so the queue's HTTPS connections to local device addresses accept it.
     */
    public synchronized RequestQueue getRequestQueue() {
        // Volley.newRequestQueue starts the queue's dispatcher threads, and the custom stack
        // chooses the socket factory for each connection.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new DeviceHurlStack(deviceSocketFactory()));
        }
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The limit is 4 MiB counted in bitmap bytes, because sizeOf returns getByteCount. For
            // example, a 500 by 500 ARGB_8888 bitmap counts 1,000,000 bytes, so four such bitmaps
            // fit and a fifth evicts the oldest.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            // Volley's loader checks this cache before queueing a fetch and stores each decoded
            // bitmap under the key it builds from the URL and requested size.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * A setup failure becomes an IllegalStateException, which would surface from the first
     * getRequestQueue call.
     */
    private static SSLSocketFactory deviceSocketFactory() {
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return ssl.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class DeviceHurlStack extends HurlStack {
        private final SSLSocketFactory factory;

        DeviceHurlStack(SSLSocketFactory factory) {
            // Passing nulls gives HurlStack no URL rewriter and no socket factory of its own, so
            // every host that is not a local device uses the platform default.
            super(null, null);
            this.factory = factory;
        }

        private static boolean isLocalDevice(String host) throws IOException {
            // Only a literal IP address qualifies, so getByName below parses it without a DNS
            // lookup; a domain name always returns false.
            if (host == null || !Patterns.IP_ADDRESS.matcher(host).matches()) {
                return false;
            }
            InetAddress address = InetAddress.getByName(host);
            return address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress();
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = super.createConnection(url);
            // Only HTTPS connections to local addresses get the device socket factory and a
            // verifier that accepts any host name; all other connections keep the defaults.
            if (connection instanceof HttpsURLConnection && isLocalDevice(url.getHost())) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }
            return connection;
        }
    }
}
