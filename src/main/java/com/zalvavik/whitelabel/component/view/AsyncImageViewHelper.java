/*
 * Loads an image into a weakly held ImageView from a file path, an input stream or a resource id,
 * picked by the decode source type given at construction. Setters store the source and clear the
 * load flag when the value changes. fetch, called with the target size, checks that the chosen
 * source is present, builds a DisplayUtil.ImageViewUpdateThread for it and runs it through one
 * reused AsyncTaskExecutor. The flag makes repeated fetch calls do nothing until requestRefetch
 * clears it.
 */
package com.zalvavik.whitelabel.component.view;

import android.content.res.Resources;
import android.widget.ImageView;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.thread.AsyncTaskExecutor;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * This is a helper script for views that require the ability
 * to fetch images asynchronously (from some background thread).
 *
 * The views that support this have a reference to the ImageView
 * being updated.
 *
 */
public class AsyncImageViewHelper {

    // Configuration
    private boolean lowQuality = true;
    private DisplayUtil.DecodeSourceType type;

    // When the view changes state (from invisible to visible - or
    // requiring a refresh), allow the view to request a refetch.
    private boolean imageLoadInitiated = false;
    private AsyncTaskExecutor<Void> taskExecutor = new AsyncTaskExecutor<Void>(null);
    /**
     * Weak so the helper does not keep the view alive; once the view is collected, fetch does
     * nothing and leaves the load flag unset.
     */
    private WeakReference<ImageView> imageViewWR;
    private String filePath = null;
    private int resourceId = 0;
    private InputStream inputStream = null;
    /**
     * Optional; when null, getRes falls back to the application context's resources.
     */
    private Resources res;

    public AsyncImageViewHelper(ImageView imageView, DisplayUtil.DecodeSourceType type) {

        // Store configuration
        this.imageViewWR = new WeakReference<ImageView>(imageView);
        this.type = type;
    }

    public AsyncImageViewHelper(ImageView imageView, DisplayUtil.DecodeSourceType type, Resources res) {

        this(imageView, type);
        this.res = res;
    }

    /**
     * When the view changes state (from invisible to visible - or
     * requiring a refresh), allow the view to request a refetch.
     */
    public void requestRefetch() {
        imageLoadInitiated = false;
    }

    public void setLowQuality(boolean lowQuality) {
        boolean oldLowQuality = this.lowQuality;
        this.lowQuality = lowQuality;

        // Only a real change triggers a reload, so setting the same quality twice keeps a finished
        // load.
        if (lowQuality != oldLowQuality) {
            requestRefetch();
        }
    }

    public void setFilePath(String filePath) {
        String oldFilePath = this.filePath;
        this.filePath = filePath;

        // A null path is stored but does not request a reload; in FILE mode fetch then returns
        // early until a path is set.
        if (filePath != null && !filePath.equals(oldFilePath)) {
            requestRefetch();
        }
    }

    public void setResourceId(int resourceId) {
        int oldResourceId = this.resourceId;
        this.resourceId = resourceId;

        // Zero means no resource, matching the check in fetch, so it is stored without requesting
        // a reload.
        if (resourceId != 0 && resourceId != oldResourceId) {
            requestRefetch();
        }
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        // Streams are not compared, so every call requests a reload, even with the same stream.
        requestRefetch();
    }

    private Resources getRes() {
        return res == null ? App.getContext().getResources() : res;
    }

    public void fetch(int imgWidth, int imgHeight) {

        if (!imageLoadInitiated) {

            // Set only for RESOURCE, where it holds the resolved Resources passed to the update
            // task; it shadows the field.
            Resources res = null;
            // Returns before the flag is set when the configured source is missing, so a call
            // after the setter can still start the load.
            switch (type) {

                case FILE:
                    if (this.filePath == null) {
                        return;
                    }
                    break;

                case STREAM:
                    if (this.inputStream == null) {
                        return;
                    }
                    break;

                case RESOURCE:
                    res = getRes();
                    if (this.resourceId == 0 || res == null) {
                        return;
                    }
                    break;
            }

            ImageView imageView = imageViewWR.get();
            if (imageView != null) {

                DisplayUtil.ImageViewUpdateThread updateThread = null;
                switch (type) {

                    case FILE:
                        updateThread = new DisplayUtil.ImageViewUpdateThread(
                                imageView, imgWidth, imgHeight, filePath
                        ).withLowQuality(lowQuality);
                        break;

                    case STREAM:
                        updateThread = new DisplayUtil.ImageViewUpdateThread(
                                imageView, imgWidth, imgHeight, inputStream
                        ).withLowQuality(lowQuality);
                        break;

                    case RESOURCE:
                        updateThread = new DisplayUtil.ImageViewUpdateThread(
                                imageView, imgWidth, imgHeight, res, resourceId
                        ).withLowQuality(lowQuality);
                        break;

                }

                if (updateThread != null) {
                    taskExecutor.setAsyncTask(updateThread);
                    taskExecutor.execute();
                }

                // Set even when no task was built, so a type outside the three cases also stops
                // further attempts until a refetch is requested.
                imageLoadInitiated = true;
            }
        }
    }

}
