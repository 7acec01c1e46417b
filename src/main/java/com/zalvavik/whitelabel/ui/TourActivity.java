package com.zalvavik.whitelabel.ui;

// SKELETON: compiles only; its issue writes the real class.
import android.app.Activity;
public class TourActivity extends Activity {
}
