/*
 * Displays fixed privacy text from the layout and resources; its only behaviour is closing the
 * screen.
 */
package com.dorrito.main.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorrito.main.R;

/**
 * Shows the app's privacy policy, shipped with the app as a string resource. The back button
 * and the back key close the screen.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    ImageButton imgBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        imgBtnBack = (ImageButton) findViewById(R.id.image_leftarrow);
        // The arrow finishes the activity, the same as the system back key, so there is nothing to
        // save.
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
