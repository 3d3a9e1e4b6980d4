package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page whose address MainActivity passes in the "webPage" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The address comes only from the "webPage" extra. Nothing here supplies a page when the
        // extra is missing.
        webView.loadUrl(getIntent().getStringExtra("webPage"));
    }
}
