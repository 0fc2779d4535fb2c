/*
 * Shows a product type's title over fixed service text. Only the title varies, taken from the
 * launching intent, and the screen keeps no other state.
 */
package com.dorrito.main.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;

/**
 * The page of a product type shown as static text: the type's name from the "prodcutTypeName"
 * extra as title, and the service text shipped with the app. The back button and the back key
 * close the screen.
 */
public class PharmaSevicesActivity extends BaseActivity {

    CRGTextView tvTitle;
    ImageButton imgBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharma_services);

        tvTitle = (CRGTextView) findViewById(R.id.textView_dashboard);
        String typeName = getIntent().getStringExtra("prodcutTypeName");
        // A missing or empty extra leaves whatever title the layout sets.
        if (!TextUtils.isEmpty(typeName)) {
            tvTitle.setText(typeName);
        }

        imgBtnBack = (ImageButton) findViewById(R.id.image_leftarrow);
        // The back arrow finishes this screen and returns to whichever screen opened it.
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
