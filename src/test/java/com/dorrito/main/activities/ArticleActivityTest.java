package com.dorrito.main.activities;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

    @Test
    public void showsTheTitleAndLoadsTheUrlItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("articleName", "Hydrogenation notes")
                .putExtra("articleUrl", "http://127.0.0.1:1/article.html")
                .putExtra("type", "ArticleUrl");
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();

        assertEquals("Hydrogenation notes",
                ((TextView) activity.findViewById(R.id.textView_dashboard)).getText().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:1/article.html", shadowOf(webView).getLastLoadedUrl());
    }
}
