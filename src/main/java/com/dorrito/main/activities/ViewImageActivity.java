/*
 * Shows one bitmap taken from CustomChemistryActivity.imageArray, chosen by an index passed in the
 * launching intent; the back button simply finishes the screen.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGButton;

public class ViewImageActivity extends Activity {
	ImageView imageView;
	CRGButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);

		imageView = (ImageView) findViewById(R.id.img_view);
		backButton = (CRGButton) findViewById(R.id.btn_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// A missing extra falls back to index 0, the first image in the list.
		int bitmapImagePosition = getIntent().getIntExtra("bitmapImagePosition", 0);

		imageView.setImageBitmap(CustomChemistryActivity.imageArray.get(bitmapImagePosition));
	}
}
