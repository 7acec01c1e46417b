/*
 * Gathers display helpers for Android screens: Picasso image binding, screen measurement, sliding
 * menu sizing, subsampled bitmap decoding, a background image loader and WebView setup. Every
 * bindResourceImage and bindUrlImage overload ends in bindImage, which finishes a request from the
 * shared Picasso instance and loads it into the view. Bitmap decoding makes two passes over one
 * BitmapFactory.Options: decodeBounds reads only the dimensions and sets inSampleSize, then
 * decodeSampledBitmapWithOptions decodes the pixels, so the bounds pass must run first.
 * ImageViewUpdateThread runs that two-pass decode off the main thread and hands the result to a
 * weakly held ImageView.
 */
package com.zalvavik.whitelabel.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.Fraction;
import com.zalvavik.whitelabel.constant.C;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class DisplayUtil {
    /**
     * Longest side target used by getActualScaledBitmapFromFile when subsampling a picture file.
     */
    private static int UPLOAD_WIDTH_HEIGHT_LIMIT = 400;
    /**
     * Default size limit passed to the transformation for URL images when the caller gives none.
     */
    private static int DISPLAY_WIDTH_HEIGHT_LIMIT = 800;
    /**
     * Size limit for resource images on screens at or below xhigh density.
     */
    private static int RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT = 1200;
    /**
     * Size limit for resource images on screens denser than xhigh, chosen in bindResourceImage.
     */
    private static int RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT_LARGER = 3000;

    /**
     * Tells the decode methods which source argument to read: the path, the Resources with its id,
     * or the stream; the other source arguments are ignored.
     */
    public static enum DecodeSourceType {
        FILE,
        STREAM,
        RESOURCE;
    }

    /**
     * Created on first use by getPicasso and then reused, so all image binding shares one Picasso
     * instance and its downloader.
     */
    private static Picasso picasso = null;
        /**
         * Builds the instance from the application context with an OkHttp downloader the first
         * time it is asked for, and returns the same object afterwards.
         */
        public static Picasso getPicasso() {
            Context ctx = App.getContext();
            if (picasso == null) {
                picasso = new Picasso.Builder(ctx).downloader(new OkHttpDownloader(ctx)).build();
            }
            return picasso;
        }

    public static void bindResourceImage(ImageView iv, int id) {
        bindResourceImage(iv, id, 0);
    }
    /**
     * A missing-image id of 0 means no placeholder is set in bindImage.
     */
    public static void bindResourceImage(ImageView iv, int id, int resourceMissingImgId) {
        bindResourceImage(iv, id, resourceMissingImgId, false);
    }
    public static void bindResourceImage(ImageView iv, int id, boolean highQuality) {
        bindResourceImage(iv, id, 0, highQuality);
    }
    /**
     * Picks the transformation limit by screen density: above DENSITY_XHIGH (320 dpi), for example
     * at 480 dpi, the 3000 limit is used; at 320 dpi or below the 1200 limit is used.
     */
    public static void bindResourceImage(ImageView iv, int id, int resourceMissingImgId, boolean highQuality) {
        RequestCreator r;
        if (App.getContext().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH) {
            r = getPicasso().load(id).transform(new MaxSizeTransformation(RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT_LARGER, RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT_LARGER));
        } else {
            r = getPicasso().load(id).transform(new MaxSizeTransformation(RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT, RESOURCE_DISPLAY_WIDTH_HEIGHT_LIMIT));
        }
        DisplayUtil.bindImage(iv, r, resourceMissingImgId, highQuality);
    }

    public static void bindUrlImage(ImageView iv, String url) {
        bindUrlImage(iv, url, 0);
    }
    public static void bindUrlImage(ImageView iv, String url, int resourceMissingImgId) {
        bindUrlImage(iv, url, resourceMissingImgId, false);
    }
    public static void bindUrlImage(ImageView iv, String url, boolean highQuality) {
        bindUrlImage(iv, url, 0, highQuality);
    }
    public static void bindUrlImage(ImageView iv, String url, int resourceMissingImgId, boolean highQuality) {
        DisplayUtil.bindUrlImage(iv, url, resourceMissingImgId, highQuality, DISPLAY_WIDTH_HEIGHT_LIMIT, DISPLAY_WIDTH_HEIGHT_LIMIT);
    }
    /**
     * A maxWidth or maxHeight of zero or less skips the size transformation and loads the image as
     * Picasso delivers it.
     */
    public static void bindUrlImage(ImageView iv, String url, int resourceMissingImgId, boolean highQuality, int maxWidth, int maxHeight) {
        RequestCreator r = getPicasso().load(url);
        if (maxWidth > 0 && maxHeight > 0) {
            r = r.transform(new MaxSizeTransformation(maxWidth, maxHeight));
        }
        DisplayUtil.bindImage(iv, r, resourceMissingImgId, highQuality);
    }

    /**
     * Ends every bind overload: the request is resized to fit the view, cropped or inset to match
     * the view's scale type, given the optional placeholder, then loaded into the view.
     */
    public static void bindImage(ImageView iv, RequestCreator r, int resourceMissingImgId, boolean highQuality) {
        // fit() defers the resize until the view has been measured, so the bitmap matches the
        // view's size.
        r.fit();
        if (!highQuality) {
            // RGB_565 uses 2 bytes per pixel instead of the 4 of the default ARGB_8888 and drops
            // alpha, halving bitmap memory.
            r = r.config(Bitmap.Config.RGB_565);
        }

        ImageView.ScaleType scaleType = iv.getScaleType();
        // Only CENTER_CROP and CENTER_INSIDE are mirrored on the request; for other scale types
        // the fitted image is left to the view.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            r = r.centerCrop();
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            r = r.centerInside();
        }

        if (resourceMissingImgId != 0) {
            r = r.placeholder(resourceMissingImgId);
        }
        r.into(iv);
    }

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    /**
     * Returns the display size in pixels, using getSize on API 13 (HONEYCOMB_MR2) and later and
     * the older getWidth and getHeight calls before it.
     */
    public static Point getScreenDimensions(Display display) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            int width = display.getWidth();
            int height = display.getHeight();
            size.set(width, height);
        }

        return size;
    }

    public static int getScreenWidth(Display display) {
        return getScreenDimensions(display).x;
    }

    /**
     * Converts the pixel width with the given metrics; for example 1080 px at density 3.0 gives
     * 360 dp.
     */
    public static float getScreenWidthInDP(Display display, DisplayMetrics displayMetrics) {
        PixelDPConverter converter = new PixelDPConverter(displayMetrics);
        return converter.getDPFromPixels(getScreenWidth(display));
    }

    /**
     * Applies the shared shadow resources and fade degree, and lets the menu be dragged open from
     * anywhere on the screen.
     */
    public static void assignSlidingMenuDefaults(SlidingMenu sm) {
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setFadeDegree(C.slidingMenu.fadeDegree);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Masks out the size bits of screenLayout and maps them to a ratio: small 4/5, normal 2/3,
     * large 1/3, xlarge 1/5; an undefined size falls through to 1/1.
     */
    public static Fraction getSlidingMenuScreenRatio(Configuration config) {
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        Fraction screenRatio;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            screenRatio = new Fraction(4, 5);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            screenRatio = new Fraction(2, 3);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)  {
            screenRatio = new Fraction(1, 3);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            screenRatio = new Fraction(1, 5);
        } else {
            screenRatio = new Fraction(1, 1);
        }

        return screenRatio;
    }

    /**
     * Phones (small and normal layouts) get a behind offset and tablets (large and xlarge) get a
     * fixed behind width, both converted from dp to pixels; an undefined size leaves the menu
     * unchanged.
     */
    public static void setSlidingMenuWidth(SlidingMenu slidingMenu, Resources resources) {
        final Configuration config = resources.getConfiguration();
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        PixelDPConverter converter = new PixelDPConverter(resources.getDisplayMetrics());
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            // phone
            slidingMenu.setBehindOffset(converter.getPixelsFromDP(C.slidingMenu.smallScreenOffset));
        }
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize== Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            slidingMenu.setBehindWidth(converter.getPixelsFromDP(C.slidingMenu.largeScreenWidth));
        }
    }

    /**
     * Converts between pixels and density-independent pixels using the density of the metrics it
     * was built with.
     */
    public static class PixelDPConverter {
        private DisplayMetrics metrics;
        public PixelDPConverter(DisplayMetrics metrics) {
            this.metrics = metrics;
        }

        /**
         * The cast truncates: at density 1.5, 33 dp gives 49.5 and returns 49 pixels.
         */
        public int getPixelsFromDP(float dps) {
            return (int) (metrics.density * dps);
        }

        public float getDPFromPixels(int pixels) {
            return (float) pixels / metrics.density;
        }
    }

    /**
     * Decodes a picture file subsampled toward the 400 pixel limit, for example before sending it.
     */
    public static Bitmap getActualScaledBitmapFromFile(String path) {
        return decodeSampledBitmapFromFile(path, UPLOAD_WIDTH_HEIGHT_LIMIT, UPLOAD_WIDTH_HEIGHT_LIMIT);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromFile(path, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, boolean lowerQuality) {
        return decodeSampledBitmap(DecodeSourceType.FILE, path, null, 0, null, reqWidth, reqHeight, lowerQuality);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, boolean lowerQuality) {
        return decodeSampledBitmap(DecodeSourceType.RESOURCE, null, res, resId, null, reqWidth, reqHeight, lowerQuality);
    }

    public static Bitmap decodeSampledBitmapFromInputStream(InputStream inputStream, int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromInputStream(inputStream, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromInputStream(InputStream inputStream, int reqWidth, int reqHeight, boolean lowerQuality) {
        return decodeSampledBitmap(DecodeSourceType.STREAM, null, null, 0, inputStream, reqWidth, reqHeight, lowerQuality);
    }

    /**
     * Runs the bounds pass and then the pixel pass on one Options object; returns null when the
     * source argument is missing or the stream cannot be rewound.
     */
    public static Bitmap decodeSampledBitmap(DecodeSourceType sourceType, String path, Resources res, int resId, InputStream inputStream, int reqWidth, int reqHeight, boolean lowerQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // the bounds pass reads the stream: mark its start to decode it again from there
        if (inputStream != null) {
            // Wrapping in a BufferedInputStream makes mark and reset work even on streams that do
            // not support them.
            inputStream = new BufferedInputStream(inputStream);
            inputStream.mark(Integer.MAX_VALUE);
        }

        // File and resource sources are simply opened again for the second pass; only a stream
        // needs rewinding.
        if (decodeBounds(options, sourceType, path, res, resId, inputStream, reqWidth, reqHeight)) {
            try {
                // Rewinds to the mark so the pixel pass starts at the first byte the bounds pass
                // read.
                if (inputStream != null) inputStream.reset();
            } catch (IOException e) {
                return null;
            }
            return decodeSampledBitmapWithOptions(options, sourceType, path, res, resId, inputStream, lowerQuality);
        } else {
            return null;
        }
    }

    /**
     * Without required sizes no inSampleSize is set, so only outWidth, outHeight and the MIME type
     * are filled in.
     */
    public static boolean decodeBoundsFromFile(BitmapFactory.Options options, String path) {
        return decodeBoundsFromFile(options, path, 0, 0);
    }

    public static boolean decodeBoundsFromFile(BitmapFactory.Options options, String path, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.FILE, path, null, 0, null, reqWidth, reqHeight);
    }

    public static boolean decodeBoundsFromResource(BitmapFactory.Options options, Resources res, int resId) {
        return decodeBoundsFromResource(options, res, resId, 0, 0);
    }

    public static boolean decodeBoundsFromResource(BitmapFactory.Options options, Resources res, int resId, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.RESOURCE, null, res, resId, null, reqWidth, reqHeight);
    }

    public static boolean decodeBoundsFromInputStream(BitmapFactory.Options options, InputStream inputStream) {
        return decodeBoundsFromInputStream(options, inputStream, 0, 0);
    }

    public static boolean decodeBoundsFromInputStream(BitmapFactory.Options options, InputStream inputStream, int reqWidth, int reqHeight) {
        return decodeBounds(options, DecodeSourceType.STREAM, null, null, 0, inputStream, reqWidth, reqHeight);
    }

    /**
     * Fills outWidth and outHeight in the caller's options without allocating pixels, and sets
     * inSampleSize when both required sizes are positive; returns false only when the source
     * argument for the chosen type is missing.
     */
    public static boolean decodeBounds(BitmapFactory.Options options, DecodeSourceType sourceType, String path, Resources res, int resId, InputStream inputStream, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // These flags stay on the options and carry over into the pixel pass that reuses them.
        options.inInputShareable = true;
        options.inPurgeable = true;
        // A missing source for the chosen type yields false
        switch (sourceType) {
            case FILE:
                if (path != null) {
                    BitmapFactory.decodeFile(path, options);
                } else {
                    return false;
                }
                break;
            case STREAM:
                if (inputStream != null) {
                    BitmapFactory.decodeStream(inputStream, null, options);
                } else {
                    return false;
                }
                break;
            case RESOURCE:
                // A resource id of 0 is treated as missing, as is a null Resources.
                if (res != null && resId != 0) {
                    BitmapFactory.decodeResource(res, resId, options);
                } else {
                    return false;
                }
                break;
        }

        // Calculate inSampleSize if both requirements are specified
        if (reqWidth > 0 && reqHeight > 0) {
            // With a zero or negative size inSampleSize keeps its value, so the pixel pass decodes
            // without subsampling.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }

        return true;
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromFile(BitmapFactory.Options options, String path) {
        return decodeSampledBitmapWithOptionsFromFile(options, path, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromFile(BitmapFactory.Options options, String path, boolean lowerQuality) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.FILE, path, null, 0, null, lowerQuality);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromResource(BitmapFactory.Options options, Resources res, int resId) {
        return decodeSampledBitmapWithOptionsFromResource(options, res, resId, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromResource(BitmapFactory.Options options, Resources res, int resId, boolean lowerQuality) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.RESOURCE, null, res, resId, null, lowerQuality);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromInputStream(BitmapFactory.Options options, InputStream inputStream) {
        return decodeSampledBitmapWithOptionsFromInputStream(options, inputStream, false);
    }

    public static Bitmap decodeSampledBitmapWithOptionsFromInputStream(BitmapFactory.Options options, InputStream inputStream, boolean lowerQuality) {
        return decodeSampledBitmapWithOptions(options, DecodeSourceType.STREAM, null, null, 0, inputStream, lowerQuality);
    }

    /**
     * Expects options already prepared by decodeBounds; it only clears the bounds flag, so any
     * inSampleSize set there takes effect here.
     */
    public static Bitmap decodeSampledBitmapWithOptions(BitmapFactory.Options options, DecodeSourceType sourceType, String path, Resources res, int resId, InputStream inputStream, boolean lowerQuality) {
        Bitmap bitmap = null;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        if (lowerQuality) {
            // Set only when lowerQuality is true; otherwise the config already on the options is
            // kept.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // Returns whatever BitmapFactory returns, which is null when the data cannot be decoded.
        switch (sourceType) {
            case FILE:
                bitmap = BitmapFactory.decodeFile(path, options);
                break;
            case STREAM:
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                break;
            case RESOURCE:
                bitmap = BitmapFactory.decodeResource(res, resId, options);
                break;
        }

        return bitmap;
    }

    /**
     * Derives a sample size from the smaller side of the image: a 3000x2000 image requested at
     * 400x400 has width greater than height, so the height ratio gives round(2000/400) = 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images no larger than the request in both dimensions keep a sample size of 1 and are
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * Decodes a file, resource or stream on a background thread and sets the result on the
     * ImageView; the source is fixed by which public constructor was used.
     */
    public static class ImageViewUpdateThread extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Held weakly so a pending decode does not keep a destroyed view alive; a collected view
         * simply gets no bitmap.
         */
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Width and height are the required size passed to the decode, so zero or less disables
         * subsampling.
         */
        private int width;
        private int height;

        private DecodeSourceType sourceType;
        private String path;
        private Resources resources;
        private int resourceId;
        private InputStream inputStream;
        private boolean lowQuality = false;

        /**
         * Shared setup; each public constructor then records its source type and source.
         */
        private ImageViewUpdateThread(ImageView imageView, int width, int height) {
            this.imageViewReference = new WeakReference<ImageView>(imageView);
            this.width = width;
            this.height = height;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, String path) {
            this(imageView, width, height);

            this.sourceType = DecodeSourceType.FILE;
            this.path = path;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, Resources resources, int resourceId) {
            this(imageView, width, height);

            this.sourceType = DecodeSourceType.RESOURCE;
            this.resources = resources;
            this.resourceId = resourceId;
        }

        public ImageViewUpdateThread(ImageView imageView, int width, int height, InputStream inputStream) {
            this(imageView, width, height);

            this.sourceType = DecodeSourceType.STREAM;
            this.inputStream = inputStream;
        }

        /**
         * Runs off the main thread; the decode helpers return null for a missing source, and so
         * does a null source here.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            switch (sourceType) {
                case FILE:
                    if (path != null) {
                        return decodeSampledBitmapFromFile(this.path, this.width, this.height, this.lowQuality);
                    }
                    break;
                case RESOURCE:
                    if (resources != null) {
                        // A resourceId of 0 makes decodeBounds report failure, so the task returns
                        // null.
                        return decodeSampledBitmapFromResource(this.resources, this.resourceId, this.width, this.height, this.lowQuality);
                    }
                    break;
                case STREAM:
                    if (inputStream != null) {
                        // The stream is read by the decode here and is not closed by this method.
                        return decodeSampledBitmapFromInputStream(this.inputStream, this.width, this.height, this.lowQuality);
                    }
                    break;
            }
            return null;
        }

        /**
         * Runs on the main thread after the decode; a null bitmap or a collected view leaves the
         * view as it was.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Must be called before execute, since doInBackground reads the flag when it runs; returns
         * this for chaining.
         */
        public ImageViewUpdateThread withLowQuality(boolean lowQuality) {
            this.lowQuality = lowQuality;
            return this;
        }
    }

    /**
     * Turns on JavaScript, plugins and file access, turns off the application cache, and installs
     * clients that keep navigation in the view and show load errors as a toast.
     */
    public static WebView activateWebView(WebView webview, final Activity currentActivity) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAppCacheEnabled(false);
        webview.getSettings().setAllowFileAccess(true);

        // A default WebChromeClient is installed so browser UI callbacks such as JavaScript
        // dialogs and full screen requests are handled.
        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load each clicked link itself instead of
                // passing it to another app.
                return false; //keep loading inside webview
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // The toast uses the given activity as context and shows the error description.
                Toast.makeText(currentActivity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
        return webview;
    }

    /**
     * Builds a black page holding a full size, borderless iframe that loads the given URL with
     * full screen allowed.
     */
    public static String generateVideoPlayingHtml(String url) {
        // escape the url so it cannot break out of the src attribute
        String safeUrl = url == null ? null : TextUtils.htmlEncode(url);
        String html = "<html><body bgcolor=\"#000000\"><div class=\"Video\">";
        html += "<iframe type=\"text/html\" ";
        html += "width=\"100%\" height=\"100%\" ";
        // After encoding, a quote in the URL becomes &quot; and cannot end the attribute; a null
        // URL puts the text null into src.
        html += "src=\"" + safeUrl + "\" ";
        html += "frameborder=\"0\" allowFullscreen>";
        html += "</iframe></div></body></html>";
        return html;
    }
}
