package eu.janmuller.android.simplecropimage;

// SKELETON: compiles only; the claim issue writes the real stand-in.
import android.app.Activity;

public class CropImage extends Activity {
}
