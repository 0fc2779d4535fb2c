/*
 * Screen for asking to buy a product sample by email. onCreate reads the product's short name,
 * catalog id and CAS value from the intent extras. A tap on the contact button logs an analytics
 * event labelled with the catalog id, then calls callMailIntent with a fixed subject prefix.
 * callMailIntent builds an HTML body from the signed-in user's profile and the product fields,
 * then hands it to a mail app through ACTION_SEND, choosing a Gmail client when it finds one.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorrito.main.CRGApplication;
import com.dorrito.main.R;
import com.dorrito.main.helper.Constants;
import com.dorrito.main.helper.Utilities;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class BuySampleActivity extends Activity {

    /**
     * Set once in onCreate and read by the contact button's listener when it is tapped.
     */
    private String catalogId;
    private String productShortName;
    private String cas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sample);


        Button btnContactUs = (Button) findViewById(R.id.button_contact_us);
        ImageButton imgBtnBack = (ImageButton) findViewById(R.id.image_leftarrow);

        // getExtras() is dereferenced directly, so this screen must be started with extras.
        productShortName = getIntent().getExtras().getString("shortName");
        catalogId = getIntent().getExtras().getString("catalogId");
        cas = getIntent().getExtras().getString("cas");

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments are category, action and label; the catalog id is the label.
                CRGApplication.getInstance().trackEvent("Products and Services", "BuySample_ContactUs_Tapped", catalogId);
                // The subject becomes prefix + " " + short name; for a short name "X" that is
                // "App: Buy Sample -  X", with two spaces, because the prefix already ends in one.
                callMailIntent("App: Buy Sample - ", productShortName, catalogId, cas);
            }
        });

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds an HTML body, converts it to styled text and sends it with ACTION_SEND. Null or empty
     * fields are left out. Any exception before the send step, such as one from reading the
     * profile, ends the method with the error dialog, and no mail app opens.
     */
    public void callMailIntent(String subject, String productname, String catalogValue, String cahvalue) {
        try {

            StringBuilder messageBody = new StringBuilder();
            // Two leading breaks leave empty lines at the top of the message, above the generated
            // details.
            messageBody.append("<br><br>");

            ParseUser parseUser = ParseUser.getCurrentUser();
            // With no signed-in user, or one without a profile, the body holds only the product
            // details.
            if (parseUser != null && parseUser.getParseObject(Constants.userProfile) != null) {

                ParseObject userObject = parseUser.getParseObject(Constants.userProfile);

                // Each read goes through fetchIfNeeded, which loads the profile object when its
                // data is not yet available; a ParseException from it skips straight to the outer
                // catch and its error dialog.
                String firstName = userObject.fetchIfNeeded().getString("firstName");
                String lastname = userObject.fetchIfNeeded().getString("lastName");
                String email = userObject.fetchIfNeeded().getString("email");
                String phoneNumber = userObject.fetchIfNeeded().getString("phoneNumber");
                String companyName = userObject.fetchIfNeeded().getString("companyName");
                String areaCode = userObject.fetchIfNeeded().getString("areaCode");
                String street = userObject.fetchIfNeeded().getString("street");
                String city = userObject.fetchIfNeeded().getString("city");
                String country = userObject.fetchIfNeeded().getString("country");

                // The heading is always written when a profile exists, and each line below it only
                // when its field is non-empty.
                messageBody.append("<p><br>Profile Details:<br>");
                if (!TextUtils.isEmpty(firstName)) {
                    messageBody.append("First Name: " + firstName + "<br>");
                }
                if (!TextUtils.isEmpty(lastname)) {
                    messageBody.append("Last Name: " + lastname + "<br>");
                }
                if (!TextUtils.isEmpty(companyName)) {
                    messageBody.append("Company Name: " + companyName + "<br>");
                }
                if (!TextUtils.isEmpty(email)) {
                    messageBody.append("Email: " + email + "<br>");
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    messageBody.append("Phone: " + phoneNumber + "<br>");
                }

                // Non-empty parts are joined in the order street, city, area code, country, with
                // bare commas; a street "1 Main St", a city "Springfield", no area code and a
                // country "US" give "Address: 1 Main St,Springfield,US".
                ArrayList<String> addressArray = new ArrayList<>();
                if (!TextUtils.isEmpty(street))
                    addressArray.add(street);

                if (!TextUtils.isEmpty(city))
                    addressArray.add(city);

                if (!TextUtils.isEmpty(areaCode))
                    addressArray.add(areaCode);

                if (!TextUtils.isEmpty(country))
                    addressArray.add(country);

                if (addressArray.size() > 0)
                    messageBody.append("Address: " + TextUtils.join(",", addressArray) + "<br></p>");

            }

            // This heading is written even when all three product fields are empty.
            messageBody.append("<p>Product Details:<br>");

            if (!TextUtils.isEmpty(productname)) {

                messageBody.append("Product Name: " + productname + "<br>");

            }

            if (!TextUtils.isEmpty(cahvalue)) {

                messageBody.append("Product Cas#: " + cahvalue + "<br>");

            }

            if (!TextUtils.isEmpty(catalogValue)) {

                // This line also closes the paragraph that the product heading opened.
                messageBody.append("Catalogue Name: " + catalogValue + "<br></p>");

            }

            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject + " " + productname);
                // The recipient is always the single fixed address in Constants.samplemailId.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.samplemailId
                });
                // Html.fromHtml turns the br and p tags into line breaks, so the extra carries
                // styled text rather than raw tags.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageBody.toString()));

                PackageManager pm = getPackageManager();
                // Lists every activity able to handle this send intent; if none match below, the
                // intent stays unaddressed and the system picks the handler.
                List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);

                // Prefer a Gmail client when one is installed
                ResolveInfo best = null;
                // Within the loop a later match replaces an earlier one, so with several
                // Gmail-like matches the last one listed is used.
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") ||
                            info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
                if (best != null)
                    intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                // If no activity can take the intent, startActivity throws; the inner catch then
                // shows a toast rather than the outer error dialog.
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.no_gmail_client), Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Reached on a failure while reading the profile or building the body, before any mail
            // app is started.
            Utilities.showDialogYes(this, "Error", Constants.parseError, "OK", null);
        }
    }
}
