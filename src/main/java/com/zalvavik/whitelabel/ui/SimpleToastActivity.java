package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvavik.whitelabel.component.App;

/**
 * Activity without UI that toasts the "message" extra for "toastLength" and closes; the content intent of the claim
 * error notifications.
 */
public class SimpleToastActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");

        if (message != null) {
            App.toastMsg(message, intent.getIntExtra("toastLength", Toast.LENGTH_SHORT));
        }

        finish();
    }
}
