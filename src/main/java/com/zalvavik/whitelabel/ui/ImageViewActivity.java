package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;

/**
 * This activity holds {@link ImageViewFragment}, which shows an image.
 */
public class ImageViewActivity extends GTDetailActivity {
    public static String LINK_URL = "image.linkUrl";
    public static String CENTER_CROP = "image.centerCrop";

    protected String linkUrl;
    protected boolean centerCrop;

    /**
     * Create an instance of ImageViewActivity
     *
     * @param photoUrl   URL of the resource to show
     * @param linkUrl    URL of the page to go when tapped on the image
     * @param title      title to show on action bar
     * @param centerCrop true/false - center crop the image into the view
     * @return Bundle created
     */
    public static Bundle generateParameterBundle(String photoUrl, String linkUrl, String title,
            boolean centerCrop) {
        Bundle bundle = GTDetailActivity.generateParameterBundle(photoUrl, title);
        if (linkUrl != null) {
            bundle.putString(LINK_URL, linkUrl);
        }
        bundle.putBoolean(CENTER_CROP, centerCrop);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.delaySessionCheck = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
    }

    @Override
    protected boolean unpackParamBundle(Bundle bundle) {
        if (!super.unpackParamBundle(bundle)) {
            return false;
        }

        if (bundle.containsKey(LINK_URL)) {
            linkUrl = bundle.getString(LINK_URL);
        }
        centerCrop = bundle.getBoolean(CENTER_CROP);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (linkUrl != null) {
            outState.putString(LINK_URL, linkUrl);
        }
        outState.putBoolean(CENTER_CROP, centerCrop);
    }

    @Override
    protected void setupFragments(FragmentManager fm) { }

    /**
     * An easy way to construct param bundle for ImageViewActivity
     */
    public static class ParameterBundleBuilder {
        protected String photoUrl;
        protected String linkUrl;
        protected String title;
        protected boolean centerCrop;

        /**
         * The constructor.
         *
         * @param photoUrl required.
         */
        public ParameterBundleBuilder(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        /**
         * Set linkUrl for clicking on the image view.
         *
         * @param linkUrl if null or empty, clicking will not do anything.
         * @return this
         */
        public ParameterBundleBuilder linkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        /**
         * Set the title on actionBar.
         *
         * @param title title text
         * @return this
         */
        public ParameterBundleBuilder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set to center crop the image into the view.
         *
         * @param centerCrop true or false
         * @return this
         */
        public ParameterBundleBuilder centerCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * Build parameter bundle
         *
         * @return Bundle
         */
        public Bundle build() {
            return generateParameterBundle(photoUrl, linkUrl, title, centerCrop);
        }
    }

    public String getImageUrl() {
        return getObjectId();
    }

    public void setImageUrl(String photoUrl) {
        setObjectId(photoUrl);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }
}
