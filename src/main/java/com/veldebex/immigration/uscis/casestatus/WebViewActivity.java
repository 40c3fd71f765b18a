/*
 * Shows a web page in an in-app WebView, with a banner ad loaded beneath it. The URL comes from
 * the intent's URL extra. The progress bar and loading text stay visible until the first resource
 * starts loading; with no network connection they are hidden and an error dialog appears instead
 * of a load. Links open in the same view, the back key walks the page history first, and a
 * certificate error cancels the load and leaves the screen.
 */
package com.veldebex.immigration.uscis.casestatus;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.midador.helper.DialogHelper;
import com.midador.helper.NetworkUtility;
import com.midador.helper.USCISBundleTags;

public class WebViewActivity extends USCISBaseActivity {
    private WebView mWebView;
    private ProgressBar mProgBar;
    private TextView mLoadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        String urlString = getIntent().getStringExtra(USCISBundleTags.URL.name());
        mWebView = (WebView) findViewById(R.id.uscis_webview);
        mProgBar = (ProgressBar) findViewById(R.id.urlProgressBar);
        mLoadingText = (TextView) findViewById(R.id.urltextview);
        mLoadingText.setVisibility(View.VISIBLE);
        mProgBar.setVisibility(View.VISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setBuiltInZoomControls(true);
        // With wide viewport on, pages are laid out at their declared viewport width, and overview
        // mode zooms out so that width fits the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        AdView mAdView = (AdView) findViewById(R.id.bottom_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        if(NetworkUtility.isInternetConnAvailable(getApplicationContext())) {
            mWebView.loadUrl(urlString);
        }else{
            mProgBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            DialogHelper.showErrorMessageDialog(getString(R.string.network_problem), getString(R.string.network_not_found), getSupportFragmentManager());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the page has history; otherwise the default handling runs
        // and closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps every link inside this view instead of
         * handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Called for every resource, so the indicators hide when the first one starts, which can
         * be before the page is fully drawn; later calls only repeat the hide.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            mProgBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);

        }


        /**
         * Both buttons act the same way: they cancel the handler so the page is not shown, then
         * leave through the activity's back handling.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            new SweetAlertDialog(WebViewActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Certificate Error")
                    .setContentText("The website's certificate could not be verified, so the page can't be shown.")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            handler.cancel();
                            onBackPressed();
                        }
                    })
                    .setCancelText("Cancel")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            handler.cancel();
                            onBackPressed();
                        }
                    })
                    .show();
        }
    }
}
