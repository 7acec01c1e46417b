/*
 * Shows one image from a URL with pinch zoom and opens an optional link when the image is tapped.
 * onAttach keeps the host if it is an ImageViewActivity, and onActivityCreated copies that host's
 * image URL, link URL and crop flag into the inherited data map before calling displayData.
 * displayData starts a single Picasso load, guarded by mImageLoaded, whose callback hides the
 * progress indicator and on failure reveals the error text. onClick reads the link back from the
 * same data map. getData fetches nothing, so the content comes only from the host activity.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Show image.
 */
public class ImageViewFragment extends GTDataFragment {
    /**
     * Keys into the data map; the same three are written in onActivityCreated and read in
     * displayData and onClick.
     */
    public static String IMAGE_URL = "image.url";
    public static String LINK_URL = "image.linkUrl";
    public static String CENTER_CROP = "image.centerCrop";

    /**
     * Stays null when the inherited parent is not an ImageViewActivity, in which case
     * onActivityCreated fills in and displays nothing.
     */
    protected ImageViewActivity imageParent;
    /**
     * Set as soon as a request is started, so repeated displayData calls do not start a second
     * load, even after a failed one.
     */
    protected boolean mImageLoaded;
    /**
     * Exists only when the layout has imgImage; it adds zoom and pan to that ImageView.
     */
    protected PhotoViewAttacher mAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_image, container, false);

        ImageView imgImage = (ImageView) rootView.findViewById(R.id.imgImage);
        if (imgImage != null) {
            // Registering the fragment as listener routes image taps to onClick for the link
            // check.
            imgImage.setOnClickListener(this);
            mAttacher = new PhotoViewAttacher(imgImage);
        }
        // show progress bar and hide error text
        ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.VISIBLE);
        ComponentUtil.setVisibility(rootView, R.id.txtErrorLoading, View.GONE);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (parent instanceof ImageViewActivity) {
            imageParent = ((ImageViewActivity) parent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (imageParent != null) {
            // display image view using data of imageParent
            if (data == null) {
                data = new MultiMap();
            }

            String imageUrl = imageParent.getImageUrl();
            if (imageUrl != null) {
                data.putString(IMAGE_URL, imageUrl);
            }

            String linkUrl = imageParent.getLinkUrl();
            if (linkUrl != null) {
                data.putString(LINK_URL, linkUrl);
            }
            data.putBoolean(CENTER_CROP, imageParent.isCenterCrop());

            displayData(data);
        }
    }

    @Override
    protected String[] getDataProjectionArray() {
        return new String[0];
    }

    @Override
    protected boolean getData() {
        // do not fetch new data
        return true;
    }

    @Override
    public void displayData(MultiMap data) {
        super.displayData(data);

        // With no view yet nothing is loaded and mImageLoaded stays false, so a later call can
        // still start the load.
        final View rootView = getView();
        if (rootView != null) {
            String imageUrl = data.getString(IMAGE_URL);
            boolean centerCrop = data.getBoolean(CENTER_CROP);

            ImageView imgFullPhotoView = (ImageView) rootView.findViewById(R.id.imgImage);

            // An empty or missing URL starts no request, so the spinner stays visible.
            if (!mImageLoaded && !TextUtils.isEmpty(imageUrl)) {
                // fit() scales the bitmap to the view's size, and RGB_565 uses 2 bytes per pixel
                // instead of 4, so a 1000x1000 image needs about 2 MB rather than 4 MB.
                RequestCreator creator =
                        DisplayUtil.getPicasso().load(imageUrl).fit().config(Bitmap.Config.RGB_565);
                // centerCrop fills the view and trims the edges; centerInside shows the whole
                // image, leaving empty bands if needed.
                if (centerCrop) {
                    creator = creator.centerCrop();
                } else {
                    creator = creator.centerInside();
                }

                creator.into(imgFullPhotoView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Re-syncs the zoom attacher with the drawable Picasso just set, so zoom
                        // works on the new image.
                        mAttacher.update();

                        // hide progress bar
                        ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.GONE);
                    }

                    @Override
                    public void onError() {
                        // hide progress bar
                        ComponentUtil.setVisibility(rootView, R.id.prgLoading, View.GONE);

                        // show error text
                        ComponentUtil.setVisibility(rootView, R.id.txtErrorLoading, View.VISIBLE);
                    }
                });

                mImageLoaded = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until a data map exists and only react for the image view.
        if (view.getId() == R.id.imgImage && data != null) {

            String linkUrl = data.getString(LINK_URL);
            if (!TextUtils.isEmpty(linkUrl)) {
                openWebView(linkUrl);
            }
        }
    }

    private void openWebView(String url) {
        // ACTION_VIEW with the parsed URI lets the system choose the app that handles the link,
        // such as a browser.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }
}
