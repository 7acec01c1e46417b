package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWebParent;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.ui.dialog.AttachPhotoDialogFragment;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.IntentUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.Serializable;
import java.net.UnknownServiceException;
import java.util.Map;

/**
 * Detail activity for a web page that keeps the URL, request parameters and GET/POST choice, and
 * runs the photo upload flow for the page: camera or gallery, then crop, then the cropped file
 * goes back to the page's upload callback.
 */
public abstract class GTWebActivity extends GTDetailActivity implements GTWebParent, AttachPhotoDialogFragment.AttachPhotoDialogListener
{
	//status codes when taking a picture with camera or with gallery
	public static final int CAMERA_INTENT = 11;
	public static final int GALLERY_INTENT = 12;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must stay
	 * distinct.
	 */
	public static final int PIC_CROP_INTENT = 14;
	/*
	* Intent parameters names.
	*/
	public static final String IS_POST_METHOD = "isPost";
	public static final String PARAMS = "params";
	public static final String IMAGE_URI = "imageUri";

	private Map<String, String> params;
	private boolean isPost;

	/**
	 * Handles extras that need to be put into the parameter bundle
	 * by this class and its descendants.
	 *
	 * @param url      the url to display
	 * @param title    the title of the page (can be null)
	 * @param params   the params you want to send, set as null if you are using GET method
	 * @param isPost   true or false depending on whether you want use GET or POST method
	 * @return is the bundle containing the extras
	 */
	public static Bundle generateParameterBundle(final String url, final Map<String, String> params, final String title, final boolean isPost) {
		Bundle bundle = GTDetailActivity.generateParameterBundle(url, title);
		// A map that is not Serializable is dropped here, so the page would be requested with null
		// parameters.
		if(params!=null && params instanceof Serializable)
			bundle.putSerializable(PARAMS, (Serializable) params);
		bundle.putBoolean(IS_POST_METHOD, isPost);
		return bundle;
	}

	@Override
	protected boolean unpackParamBundle(final Bundle bundle) {
		if(!super.unpackParamBundle(bundle))
			return false;

		if(bundle.containsKey(PARAMS))
			params = (Map<String, String>)bundle.getSerializable(PARAMS);
		isPost = bundle.getBoolean(IS_POST_METHOD);
		// Restoring imageUri lets a camera result still find its file after the activity was
		// recreated while the camera app was in front.
		if(bundle.containsKey(IMAGE_URI))
			imageUri = bundle.getParcelable(IMAGE_URI);

		return true;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if(params!=null)
			outState.putSerializable(PARAMS, (Serializable)params);
		outState.putBoolean(IS_POST_METHOD, isPost);
		// Saved because the camera writes to imageUri while this activity may be destroyed, and
		// onActivityResult needs the same path.
		if(imageUri!=null)
			outState.putParcelable(IMAGE_URI, imageUri);
	}

	public String getUrl() {
		// The URL is kept as GTDetailActivity's object id.
		return getObjectId();
	}
	public void setUrl(final String url) {
		setObjectId(url);
	}

	@Override
	public Map<String, String> getRequestParams() {
		return params;
	}
	@Override
	public void setParams(final Map<String, String> params) {
		this.params = params;
	}

	@Override
	public boolean isPost() {
		return isPost;
	}
	@Override
	public void setPost(final boolean isPost) {
		this.isPost = isPost;
	}

	public static class ParameterBundleBuilder {
		protected String url;
		protected String title;
		protected Map<String, String> params;
		protected boolean isPost;

		public ParameterBundleBuilder(final String url) {
			this.url = url;
		}
		public ParameterBundleBuilder title(final String title) {
			this.title = title;
			return this;
		}
		public ParameterBundleBuilder params(final Map<String, String> params) {
			this.params = params;
			return this;
		}
		public ParameterBundleBuilder isPost(final boolean isPost) {
			this.isPost = isPost;
			return this;
		}
		public Bundle build() {
			// The builder only collects values; the bundle rules are those of
			// generateParameterBundle.
			return generateParameterBundle(url, params, title, isPost);
		}
	}

	/******************file upload********************/
    public ValueCallback<Uri> mUploadMessage;
	public Uri imageUri;

	/**
	 * attach photo method selector
	 *
	 * @param uploadMsg upload message for webview upload
	 */
	public void selectAttachPhotoMethod(ValueCallback<Uri> uploadMsg) {
		// Only one pending callback is kept; a new request replaces an unanswered one.
		mUploadMessage = uploadMsg;
		// Show a dialog and ask user select method of attaching photo
		AttachPhotoDialogFragment attachPhotoDialogFragment = AttachPhotoDialogFragment.newInstance();
		attachPhotoDialogFragment.show(getSupportFragmentManager(), attachPhotoDialogFragment.getClass().getName());
	}

	/**
	 * pop up an alert to notify user available options
	 */
	public void onAttachPhotoError() {
		onAttachPhotoError(null);
	}

	/**
	 * pop up an alert for error message
	 */
	public void onAttachPhotoError(String message) {
		AttachPhotoDialogFragment attachPhotoDialogFragment = AttachPhotoDialogFragment.newInstance(true, message);
		attachPhotoDialogFragment.show(getSupportFragmentManager(), attachPhotoDialogFragment.getClass().getName());
	}

	/**
	 * take photo with camera, keeping the current upload message
	 */
	public void takePhotoWithCamera() {
		// Passing null keeps the callback already stored by selectAttachPhotoMethod.
		takePhotoWithCamera(null);
	}

    /**
     * take photo with camera handler
     *
     * @param uploadMsg upload message for webview upload
     */
    public void takePhotoWithCamera(ValueCallback<Uri> uploadMsg) {
        // update uploadMsg
        if (uploadMsg != null) {
            mUploadMessage = uploadMsg;
        }

        PackageManager pacman = getPackageManager();
        if (pacman == null) {
            App.resolveException(GTException.wrapException(new UnknownServiceException(), "Package Manager not available"));
        }
        else {
            boolean cameraEnabled = pacman.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is usable only if the device has the feature and some activity resolves
            // the capture intent.
            cameraEnabled &= IntentUtil.isIntentAvailable(pacman, cameraIntent);
            File output = FileUtil.makeOutputMediaFile(FileUtil.MediaType.IMAGE);

            /*
             * check if camera intent can be launched first.
             */
            if (!cameraEnabled) {
                // Notify user to select from the gallery when there is no camera
                onAttachPhotoError(getString(R.string.txt_error_camera_unavailable));
            }
            else {
                // Check if we can make output directory
                if (output == null) {
                    // A null file means no output location could be made; the dialog shows its
                    // default message.
                    onAttachPhotoError();
                }
                else {
                    // make output
                    imageUri = Uri.fromFile(output);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    if (App.isFrontCameraEnabled()) {
                        // Value 1 asks for the front camera, for camera apps that read this extra.
                        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                    }
                    // Suspends the App's background check while another app is in front;
                    // onActivityResult clears it again.
                    App.setStopSendToBackgroundCheck(true);
                    startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.txt_claimchallenge_attach)), CAMERA_INTENT);
                }
            }
        }
    }

	/**
	 * attach photo from gallery
	 */
	public void attachPhotoFromGallery() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType(FileUtil.MediaType.IMAGE + "/*");
		App.setStopSendToBackgroundCheck(true);
		startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.txt_claimchallenge_attach)), GALLERY_INTENT);
	}

    /**
     * Handle activity result and uses switch case to call the appropriate methods.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first for every result, cancelled or not.
        App.setStopSendToBackgroundCheck(false);
        if (resultCode != Activity.RESULT_OK) {
            // cancelled: answer the page, so that its file chooser can be opened again
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        } else {
            switch (requestCode) {
                case CAMERA_INTENT:
                    /*
                     * Scan media on new image path.
                     */
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    /*
                     * Performing crop intent from this uri.
                     */
                    performCrop(imageUri);
                    break;
                case GALLERY_INTENT:
                    if (data != null) {
                        // The gallery returns the chosen image as the intent's data URI.
                        imageUri = data.getData();
                        if (imageUri == null) {
                            App.resolveException(GTException.wrapException(new UnsupportedOperationException(),
                                    "imageUri cannot be retrieved"));
                            // On this path and the one below, mUploadMessage is not answered and
                            // stays stored.
                            break;
                        }
                        /*
                         * Performing crop intent from this uri,
                         * continue as PIC_CROP_INTENT.
                         */
                        performCrop(imageUri);
                        break;
                    }

                    App.resolveException(GTException.wrapException(new UnsupportedOperationException(),
                            "imageUri cannot be retrieved"));
                    break;
                case PIC_CROP_INTENT:
                    // CropImage reports the file it wrote under the same "save-image-uri" key
                    // passed in performCrop; the page is answered only when it is present.
                    Uri newImageFilePath = data.getParcelableExtra("save-image-uri");
                    if (newImageFilePath != null && mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(newImageFilePath);
                        mUploadMessage = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * handle crop, start CropImage activity
     *
     * @param uri image uri
     */
    private void performCrop(Uri uri) {
        Intent cropIntent = new Intent(GTWebActivity.this, CropImage.class);
        cropIntent.putExtra("image-uri", uri);
        // The crop writes to a new file, so the camera or gallery image is not overwritten.
        File output = FileUtil.makeOutputMediaFile(FileUtil.MediaType.IMAGE);
        if (output == null) {
            onAttachPhotoError();
            return;
        }
        cropIntent.putExtra("save-image-uri", Uri.fromFile(output));
        cropIntent.putExtra("scale", true);
        // aspectX and aspectY of 1 keep the crop square.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // start the crop
        App.setStopSendToBackgroundCheck(true);
        // The result comes back as PIC_CROP_INTENT, where the page's callback is answered.
        startActivityForResult(cropIntent, PIC_CROP_INTENT);
    }
    /**************file upload end************************/
}
