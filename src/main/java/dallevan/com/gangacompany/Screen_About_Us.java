/*
 * Shows a web page whose address and title come from the "url" and "title" intent extras, with
 * JavaScript enabled. myWebClient keeps followed links inside the same WebView. It shows the
 * progress bar while a followed link loads and hides the bar when any page finishes. The Back key
 * steps back through the WebView's history before leaving the screen, while the back image closes
 * the screen at once.
 */
package dallevan.com.gangacompany;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Screen_About_Us extends Activity {
    WebView web_about;
    ProgressBar progressBar;
    TextView tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_about_us);

        Bundle arg = getIntent().getExtras();
        // Callers must start this screen with extras, because getExtras returns null for an intent
        // without them.
        String web_url = arg.getString("url");
        String title = arg.getString("title");

        web_about = findViewById(R.id.web_about);
        progressBar = findViewById(R.id.prb_loader);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        web_about.setWebViewClient(new myWebClient());
        web_about.getSettings().setJavaScriptEnabled(true);
        web_about.loadUrl(web_url);

        ImageView back_button = findViewById(R.id.imv_back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is made visible only here, for links followed inside the page. Returning
            // true tells the WebView that this method has already started the load.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);
        }
    }

    // To handle "Back" key press event for WebView to go back to previous screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity closes only once the WebView has no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_about.canGoBack()) {
            web_about.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
