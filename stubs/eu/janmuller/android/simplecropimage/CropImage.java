/*
 * Stand-in for the CropImage activity of the simple-crop-image library (eu.janmuller.android.simplecropimage),
 * which is not served. The library lets the user move a crop frame; this stand-in has no UI: it cuts the largest
 * centred area of the asked aspect ("aspectX":"aspectY") out of the image ("image-path", else "image-uri"),
 * saves it as a JPEG where asked ("save-image-uri", a file Uri) and returns RESULT_OK with "save-image-uri".
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri saveUri = intent.getParcelableExtra("save-image-uri");
        Bitmap source = decode(intent.getStringExtra("image-path"), (Uri) intent.getParcelableExtra("image-uri"));
        setResult(RESULT_CANCELED);

        if (source != null && saveUri != null) {
            int aspectX = intent.getIntExtra("aspectX", 0);
            int aspectY = intent.getIntExtra("aspectY", 0);
            int width = source.getWidth();
            int height = source.getHeight();
            if (aspectX > 0 && aspectY > 0) {
                if (width * aspectY > height * aspectX) {
                    width = height * aspectX / aspectY;
                } else {
                    height = width * aspectY / aspectX;
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(saveUri.getPath());
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra("save-image-uri", saveUri));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        finish();
    }

    private Bitmap decode(String imagePath, Uri imageUri) {
        if (imagePath != null) {
            return BitmapFactory.decodeFile(imagePath);
        }
        if (imageUri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(imageUri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
