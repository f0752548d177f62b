/*
 * Hosts a payment page in a WebView and turns the page it ends on into an activity result for the
 * caller. onCreate loads a fixed endpoint, a chrome client drives the progress bar, and the nested
 * client checks each finished URL for success, failure or cancel markers. Every exit path,
 * including any key press and any load error, calls setResult with RESULT_OK and then finish.
 * Callers therefore tell outcomes apart by the "response" extra, and read "key" only on success.
 */
package com.fenberio.thiefguard.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenberio.thiefguard.R;

public class PaymentGateway extends AppCompatActivity {

    WebView web ;
    ProgressBar progressBar;
    TextView titleText;

    /**
     * Fixed starting page, loaded once in onCreate after the client is attached.
     */
    String url = "https://admin.vendorpanel.example/index.php/api/getCodeOnlineView";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);


        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.Online_Payment));

        web = findViewById(R.id.paymetWebview);
        progressBar = findViewById(R.id.progressBar1);
        // The client is attached before loadUrl so that the first page's start and finish
        // callbacks reach it.
        this.web.setWebViewClient(new myWebClient());
        WebSettings webSettings = this.web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Passing true also drops cached files on disk, so each visit fetches the page again.
        web.clearCache(true);
        this.web.loadUrl(this.url);
        web.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress){

                progressBar.setProgress(progress);
                // Progress runs from 0 to 100. The bar hides only at 100 and shows again on any
                // lower value, such as when the next load starts.
                if (progress == 100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Any key, not only back, ends the activity here with an empty "response" extra. The super
     * call still runs after finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {

            Intent intent = new Intent();
            PaymentGateway.this.setResult(RESULT_OK, intent);
            intent.putExtra("response", "");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * An inner class, so it can reach progressBar, setResult and finish of the enclosing activity.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            try {
                if (url.contains("response_success")){
                    // the part after '?' is the payment key
                    String [] separated = url.replace("?", "separation").split("separation");

                    // For ".../response_success?abc", the '?' becomes "separation" and the split
                    // yields [".../response_success", "abc"], so key is "abc". With no '?', the
                    // array has one element, index 1 throws, and the catch below swallows it.
                    String key = separated[1];

                    Log.e("url",url.replace("?","separation"));
                    Log.e("key",key);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            progressBar.setVisibility(View.VISIBLE);
            Log.e("url",url);
            // Returning true tells the WebView that the app handled the URL, so the WebView does
            // not load it itself. The URL is only logged.
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            progressBar.setVisibility(View.GONE);
            try {

                // The markers are checked in this order, so a URL holding both success and failure
                // counts as success. The key is read before the Intent is created, so a success
                // URL without '?' throws before any result is set.
                if (url.contains("response_success")){
                    // the part after '?' is the payment key
                    String [] separated = url.replace("?", "separation").split("separation");

                    String key = separated[1];

                    Intent intent = new Intent();
                    intent.putExtra("key",key);
                    intent.putExtra("response", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                    Log.e("url",url.replace("?","separation"));
                    Log.e("key",key);

                }else if (url.contains("response_failure")){
                    Intent intent = new Intent();
                    PaymentGateway.this.setResult(RESULT_OK, intent);
                    intent.putExtra("response", "failure");
                    finish();
                }else if (url.contains("paymentcancel")){
                    Intent intent = new Intent();
                    PaymentGateway.this.setResult(RESULT_OK, intent);
                    intent.putExtra("response", "cancel");
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Any resource error ends the activity with an empty "response", the same as a key press.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            try {

                Intent intent = new Intent();
                PaymentGateway.this.setResult(RESULT_OK, intent);
                intent.putExtra("response", "");
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
