/*
 * Collects a custom chemistry request and queues it for upload. Picked images are decoded at
 * reduced size into the static imageArray, which the thumbnail strip and ViewImageActivity both
 * read by position, so the list order must match what is shown. Send checks the subject and the
 * sign-in, turns each bitmap into JPEG bytes, writes one row and then clears the form. The success
 * message reflects only whether the device was online at that moment.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrito.main.CRGLog;
import com.dorrito.main.R;
import com.dorrito.main.helper.CRGButton;
import com.dorrito.main.helper.CRGEditText;
import com.dorrito.main.helper.CustomChemistryDatabaseHelper;
import com.dorrito.main.helper.NetworkChangeListener;
import com.dorrito.main.helper.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Custom chemistry request: a subject, a description and images picked from the device. Send keeps
 * the request in the local table (CustomChemistryDatabaseHelper) and starts the upload through
 * NetworkChangeListener, which sends it now when online and on the next connectivity change
 * otherwise.
 */
public class CustomChemistryActivity extends BaseActivity {

    /** The picked images; ViewImageActivity shows one of them by position. */
    public static ArrayList<Bitmap> imageArray = new ArrayList<>();

    /**
     * Request code that onActivityResult matches, so it knows the result comes from the image
     * chooser.
     */
    static final int PICK_IMAGE = 1;
    private static final int MAX_IMAGE_SIDE = 1024;
    /**
     * Thumbnail side in dp, converted to pixels with the screen density in showThumbnails.
     */
    private static final int THUMBNAIL_DP = 80;
    private static final String TAG = "CustomChemistryActivity";

    Activity activity;
    Context context;
    CRGEditText subjectText, descriptionText;
    CRGButton addImageButton, sendButton;
    LinearLayout thumbnailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_chemistry);
        activity = this;
        context = this;

        subjectText = (CRGEditText) findViewById(R.id.edittext_custom_subject);
        descriptionText = (CRGEditText) findViewById(R.id.edittext_custom_description);
        addImageButton = (CRGButton) findViewById(R.id.button_custom_add_image);
        sendButton = (CRGButton) findViewById(R.id.button_custom_send);
        thumbnailLayout = (LinearLayout) findViewById(R.id.layout_custom_thumbnails);
        ImageButton backButton = (ImageButton) findViewById(R.id.image_leftarrow);

        // A new screen starts with no images; a recreated one keeps those already picked.
        if (savedInstanceState == null) {
            // The list is static, so without this a new request would start with a previous
            // visit's unsent images.
            imageArray.clear();
        }
        showThumbnails();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.custom_chemistry_pick_image)), PICK_IMAGE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a result without a URI is ignored; a decodable image is added,
        // and an undecodable one shows an error dialog instead.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decodeImage(data.getData());
            if (bitmap != null) {
                imageArray.add(bitmap);
                showThumbnails();
            } else {
                Utilities.showDialogYes(Utilities.getDialogContext(activity), null,
                        getString(R.string.custom_chemistry_image_error), getString(R.string.custom_chemistry_ok), listener);
            }
        }
    }

    /** Decodes the picked image, scaled down by a power of two until no side is over MAX_IMAGE_SIDE. */
    private Bitmap decodeImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels, so the sample size
            // can be chosen before the full decode.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: a 4000x3000 image gives 4000, then 2000, then 1000 at sample size 4, which
            // ends the loop; the decode then yields about 1000x750. An image already within the
            // limit keeps sample size 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            // The stream was reopened above because the bounds pass used up the first one; this
            // pass decodes the pixels at the chosen sample size.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            CRGLog.e(TAG, "image not read " + e.getMessage());
            return null;
        }
    }

    /** One thumbnail a picked image; a tap opens it in ViewImageActivity. */
    private void showThumbnails() {
        // The strip is rebuilt from scratch each time, so it always matches imageArray and each
        // thumbnail's position is its index in it.
        thumbnailLayout.removeAllViews();
        // For example, at density 2.0 the side is 160 px and the right margin is 16 px.
        int size = (int) (THUMBNAIL_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < imageArray.size(); i++) {
            ImageView thumbnail = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            thumbnail.setLayoutParams(params);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setImageBitmap(imageArray.get(i));
            final int position = i;
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewImageActivity.class);
                    // The intent passes the index, not the bitmap; ViewImageActivity looks the
                    // image up in imageArray.
                    intent.putExtra("bitmapImagePosition", position);
                    startActivity(intent);
                }
            });
            thumbnailLayout.addView(thumbnail);
        }
    }

    /**
     * A subject is required, then a signed-in user with a profile (else login or the profile
     * editor, as on the other screens). The request goes into the local table and the upload starts.
     */
    void sendRequest() {
        dismissKeyboard(sendButton);
        final String subject = subjectText.getText().toString().trim();
        String description = descriptionText.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            Utilities.showDialogYes(Utilities.getDialogContext(activity), getString(R.string.custom_chemistry_title),
                    getString(R.string.custom_chemistry_subject_required), getString(R.string.custom_chemistry_ok), listener);
            return;
        }
        // A signed-in user without a completed profile goes to the profile editor, and anyone not
        // signed in goes to login. Nothing is saved in either case, so the typed text and images
        // stay for a retry.
        if (!Utilities.getLoginStatus(context) || !Utilities.getProfileStatus(context)) {
            final Class<?> next = Utilities.getLoginStatus(context) ? ProfileEditActivity.class : LoginActivity.class;
            Utilities.showDialogYesNo(activity, null, getString(R.string.custom_chemistry_signin_required),
                    getString(R.string.custom_chemistry_signin), getString(R.string.custom_chemistry_close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            startActivity(new Intent(getApplicationContext(), next));
                        }
                    }, listener);
            return;
        }

        // Each bitmap is stored as JPEG at quality 80, in the same order as the thumbnails.
        ArrayList<byte[]> images = new ArrayList<>();
        for (Bitmap bitmap : imageArray) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            images.add(stream.toByteArray());
        }
        CustomChemistryDatabaseHelper dbHelper = new CustomChemistryDatabaseHelper(context);
        // The table is opened, written and closed before the sync is started, so the new row is
        // already stored when the sync begins.
        dbHelper.openDatabase();
        dbHelper.insertValues(subject, description, images);
        dbHelper.closeDatabase();
        // Connectivity is read before the sync starts and only chooses the message: sent when
        // online, saved for later otherwise.
        boolean online = Utilities.getNetworkStatus(context);
        NetworkChangeListener.initiateCustomDBSync(getApplicationContext());

        // Clearing the fields, the shared image list and the strip after saving keeps a second tap
        // from queuing the same request again.
        subjectText.setText("");
        descriptionText.setText("");
        imageArray.clear();
        showThumbnails();
        Utilities.showDialogYes(Utilities.getDialogContext(activity), getString(R.string.custom_chemistry_title),
                getString(online ? R.string.custom_chemistry_sent : R.string.custom_chemistry_saved_offline),
                getString(R.string.custom_chemistry_ok), listener);
    }

    /**
     * Shared dismiss-only handler for the informational dialogs and for the sign-in dialog's close
     * button.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
