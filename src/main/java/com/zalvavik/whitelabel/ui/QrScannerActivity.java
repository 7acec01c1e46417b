/*
 * Takes a photo with a camera app, reads a QR code from it and passes the challenge it names to
 * ClaimChallengeActivity. On a fresh start, onCreate launches the camera at once and has it write
 * to a new media file whose Uri is kept in imageUri. On recreation, the Uri and list position come
 * from saved state, and the camera is not launched again. When the camera returns, readQrCode
 * decodes a downscaled copy of the picture with ZXing. The text is then parsed as a URL for its id
 * parameter, and a found id opens the claim screen with the whole code as the claim URL. The
 * activity finishes whatever the outcome.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.type.ChallengeType;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.zalvavik.whitelabel.util.FileUtil;
import com.zalvavik.whitelabel.util.IntentUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Takes a picture of a challenge's QR code with the camera, reads the code and claims the challenge
 * it names through the URL entry of {@link ClaimChallengeActivity}.
 */
public class QrScannerActivity extends GTBaseActivity {
    public static final String POSITION = C.bundleKey.item.position;
    private static final String IMAGE_URI = "qrScanner.imageUri";
    /**
     * Request code that marks the camera result in onActivityResult; results with any other code
     * go to the base class.
     */
    protected static final int CAMERA_INTENT = 11;
    // longest side the photo is scaled down to before it is read
    private static final int MAX_SCAN_SIZE = 1024;

    /**
     * List position of the challenge, sent back in the result; -1 when none was given.
     */
    private int position = -1;
    /**
     * Saved in onSaveInstanceState because the photo's location is needed when the result arrives,
     * which may be in a recreated activity.
     */
    private Uri imageUri;

    /**
     * @param position list position of the challenge to mark as claimed, or -1
     */
    public static Bundle generateParameterBundle(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getIntent().getIntExtra(POSITION, -1);

        // Saved state takes precedence over the launching intent's extra for the position.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(POSITION, -1);
            imageUri = savedInstanceState.getParcelable(IMAGE_URI);
        } else {
            takePhotoWithCamera();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(POSITION, position);
        outState.putParcelable(IMAGE_URI, imageUri);
    }

    @Override
    protected void setupFragments(FragmentManager fm) { }

    private void takePhotoWithCamera() {
        PackageManager pacman = getPackageManager();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Created before the checks; a null file means there is nowhere to store the photo.
        File output = FileUtil.makeOutputMediaFile(FileUtil.MediaType.IMAGE);

        // The device needs both the camera feature and an app that answers ACTION_IMAGE_CAPTURE;
        // if either is missing, the activity shows a toast and ends.
        if (!pacman.hasSystemFeature(PackageManager.FEATURE_CAMERA) || !IntentUtil.isIntentAvailable(pacman, cameraIntent)) {
            App.toastMsg(getString(R.string.txt_error_camera_unavailable));
            finish();
        } else if (output == null) {
            App.toastMsg(getString(R.string.txt_error_attach_photo));
            finish();
        } else {
            imageUri = Uri.fromFile(output);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            App.setStopSendToBackgroundCheck(true);
            // Opened through a chooser; the result returns to onActivityResult under
            // CAMERA_INTENT.
            startActivityForResult(Intent.createChooser(cameraIntent, getString(R.string.txt_claimchallenge_attach)), CAMERA_INTENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAMERA_INTENT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // A cancelled or failed capture goes straight to finish without a message.
        if (resultCode == RESULT_OK) {
            String code = readQrCode(imageUri.getPath());
            Map<String, String> params = URLUtil.parseUrlForParams(code);
            // Missing params and a missing id parameter both end in the no-code toast below.
            String challengeId = (params != null) ? params.get(C.connection.url.param.id) : null;

            if (TextUtils.isEmpty(challengeId)) {
                App.toastMsg(getString(R.string.txt_qrscanner_no_code));
            } else {
                gotoActivity(ClaimChallengeActivity.class,
                        new ClaimChallengeActivity.BundleBuilder(challengeId, position)
                                .type(ChallengeType.QR)
                                .urlEntry(true)
                                .claimUrl(code)
                                .build());
                // Runs only when an id was found; returns the position so the caller can find that
                // list item.
                setResult(RESULT_OK, new Intent().putExtra(POSITION, position));
            }
        }
        finish();
    }

    /**
     * @return the text of the QR code in the picture, or null if there is none
     */
    private String readQrCode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this first pass only fills outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        // The sample size is the longest side divided by MAX_SCAN_SIZE, rounded down, with a
        // minimum of 1. For a 4000x3000 photo, 4000/1024 = 3; the decoder rounds this down to the
        // power of two 2 and decodes about 2000x1500. A photo whose longest side is under 2048
        // stays at 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SCAN_SIZE);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file gives null, which the caller treats as no code.
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are copied out first, so the bitmap can be released before the slower decode.
        bitmap.recycle();

        try {
            // TRY_HARDER trades speed for accuracy. A picture with no readable code throws
            // ReaderException, which is turned into null.
            return new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
