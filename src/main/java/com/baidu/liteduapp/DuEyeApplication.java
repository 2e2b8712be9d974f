package com.baidu.liteduapp;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The application: app-wide settings, the Volley request queue and the image loader.
 */
public class DuEyeApplication extends Application {

    /**
     * System property that points every request at another server, for example
     * http://127.0.0.1:8765; each URL keeps its path and query. Unset, the URLs stand as written.
     */
    public static final String SERVER_PROPERTY = "duapp.server";

    public static boolean useBluetoothSco = false;
    public static boolean voiceEnabled = true;
    public static boolean sDebug = false;
    public static boolean sSavePicture = false;
    public static boolean sSkipTranslate = false;
    public static int sJpegQuality = 80;
    public static int sSampleSize = 2;
    public static int sPictureRotation = 90;
    public static int pictureWidth = 1280;

    /** Folders under the app's files folder; tempDir ends with a separator. */
    public static String tempDir;
    public static String imageDir;
    public static String ttsModelDir;

    private static DuEyeApplication sInstance;
    private static RequestQueue sRequestQueue;
    private ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        tempDir = getFilesDir().getAbsolutePath() + File.separator + "temp" + File.separator;
        imageDir = getFilesDir().getAbsolutePath() + File.separator + "images";
        ttsModelDir = getFilesDir().getAbsolutePath() + File.separator + "tts";
        sRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        }));
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Replaces scheme, host and port of url with the server that SERVER_PROPERTY names, if any.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    public static DuEyeApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        sRequestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
