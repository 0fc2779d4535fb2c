/*
 * Shows a web page passed in the launching intent inside a WebView, with a title bar, a spinner
 * and a back button. onCreate reads the extras articleName, articleUrl and type, then installs a
 * WebViewClient before the first load. The client keeps link navigation inside the view, shows the
 * spinner at each page start and hides it at the finish, and swaps in the page's own title. On a
 * load error it blanks the page and shows a message chosen by type. The on-screen back button and
 * the system back key both go through showPreviousPageAndFinish, which steps back through WebView
 * history before closing the screen.
 */
package com.dorrito.main.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dorrito.main.R;
import com.dorrito.main.helper.CRGTextView;

public class ArticleActivity extends Activity {

    /**
     * Assigned in onCreate; the anonymous client reads tvTitle, progressArticles and tvEmptyText
     * later, after each page event.
     */
    WebView webview;
    CRGTextView tvTitle;
    CRGTextView tvEmptyText;
    ProgressBar progressArticles;
    ImageButton imgBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        webview = (WebView) findViewById(R.id.web_view);
        tvTitle = (CRGTextView) findViewById(R.id.textView_dashboard);
        progressArticles = (ProgressBar) findViewById(R.id.progressabr_articles);

        imgBtnBack = (ImageButton) findViewById(R.id.image_leftarrow);

        tvEmptyText = (CRGTextView) findViewById(R.id.tv_empty_url);


        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Used for pages that do not declare their own character set.
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Starts hidden; only onReceivedError makes it visible.
        tvEmptyText.setVisibility(View.GONE);

        // Without extras no page loads and no client is installed, but the back button is still
        // wired below.
        if (getIntent().getExtras() != null) {
            progressArticles.setVisibility(View.VISIBLE);
            // Initial title from the extra; onPageFinished may replace it with the page's own
            // title.
            tvTitle.setText(getIntent().getExtras().getString("articleName"));
            String articleUrl = getIntent().getExtras().getString("articleUrl");
            // Declared final so the anonymous client can read it inside onReceivedError.
            final String urlType = getIntent().getExtras().getString("type");

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same view and returning true keeps taps inside the
                    // screen and adds them to the history that back walks through.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The blank page loaded after an error, and the WebView's "not available"
                    // page, are skipped, so the earlier title stays on screen.
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title))
                        if (!title.equalsIgnoreCase("about:blank") && !title.equalsIgnoreCase("Webpage not available"))
                            tvTitle.setText(view.getTitle());

                    progressArticles.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.e("Loading URL", url);
                    // Runs for every navigation, including the about:blank load after an error, so
                    // the spinner reappears each time.
                    progressArticles.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    progressArticles.setVisibility(View.GONE);
                    tvEmptyText.setVisibility(View.VISIBLE);
                    // Replaces the error page; its own onPageFinished then hides the spinner and
                    // leaves the title unchanged.
                    view.loadUrl("about:blank");

                    String emptyText;
                    // A type of "ArticleUrl", in any letter case, picks the article message; any
                    // other value picks the product message.
                    if (urlType.equalsIgnoreCase("ArticleUrl"))
                        emptyText = getString(R.string.no_article_url);
                    else emptyText = getString(R.string.no_product_url);

                    tvEmptyText.setText(emptyText);
                }
            });

            webview.loadUrl(articleUrl);
        }

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.this.showPreviousPageAndFinish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ArticleActivity.this.showPreviousPageAndFinish();
    }

    /**
     * For example, after following two links, the first two back presses return to earlier pages
     * and the third closes the screen.
     */
    private void showPreviousPageAndFinish() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }
}
