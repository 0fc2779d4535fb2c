/*
 * Checks that ArticleActivity shows the title it is given, loads the given URL into its web view,
 * and lets back navigation step through followed links before the screen closes. Each test builds
 * the activity afresh through open(), and the shadow web view stands in for the engine's history.
 */
package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrito.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheUrlItIsGiven() {
        ArticleActivity activity = open();

        assertEquals("Hydrogenation notes",
                ((TextView) activity.findViewById(R.id.textView_dashboard)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:1/article.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughTheLinksFollowedBeforeClosing() {
        ArticleActivity activity = open();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        // Returning true means the activity loads the link itself, in the same web view, instead
        // of leaving the app.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/next.html"));
        assertEquals("http://127.0.0.1:1/next.html", web.getLastLoadedUrl());
        web.pushEntryToHistory("http://127.0.0.1:1/article.html"); // the engine's history of both pages
        web.pushEntryToHistory("http://127.0.0.1:1/next.html");

        // With history behind it, the left arrow goes back exactly once and does not close the
        // screen.
        activity.findViewById(R.id.image_leftarrow).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The system back press closes the screen here.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the activity with the three extras it reads: title, URL and a type of "ArticleUrl".
     */
    private static ArticleActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("articleName", "Hydrogenation notes")
                .putExtra("articleUrl", "http://127.0.0.1:1/article.html")
                .putExtra("type", "ArticleUrl");
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }
}
