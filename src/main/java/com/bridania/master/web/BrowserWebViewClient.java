/*
 * A WebViewClient that keeps clicked links inside the same WebView and sends YouTube watch pages
 * to an external video handler. It also cancels any load that hits an SSL error, shows a toast on
 * load errors and dismisses a progress dialog when a page finishes. The dialog is dismissed only
 * when it is non-null and currently showing.
 */
package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bridania.master.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class BrowserWebViewClient extends WebViewClient {

    private Context context;
    private ProgressDialog progressDialog;
    private LoadListener listener;
    public interface LoadListener {
    }

    public BrowserWebViewClient(Context context) {

        this.context = context;
        this.progressDialog = null;
        this.listener = null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        // This callback fires for every resource a page requests, and the YouTube check runs only
        // on API 19 or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                URL uri = new URL(url);
                String host = uri.getHost();
                // Only the exact hosts "m.youtube.com" and "youtube.com" with path "/watch" match;
                // any other host or path falls through with nothing done.
                if ("m.youtube.com".equals(host) || "youtube.com".equals(host)) {
                    if (uri.getPath().equals("/watch")) {
                        try {
                            for (NameValuePair p : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
                                if ("v".equals(p.getName())) {
                                    String videoId = p.getValue();
                                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                                    videoIntent.putExtra("VIDEO_ID", videoId);
                                    context.startActivity(videoIntent);
                                    // Steps back in history so the WebView does not stay on the
                                    // watch page once the external viewer has opened.
                                    if(view.canGoBack()) {
                                        view.goBack();
                                    }
                                    break;
                                }
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // A URL that cannot be parsed is only logged, and the resource loads as normal.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL into the same view and returning true keeps navigation inside this
        // WebView rather than letting the system hand it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {

        //show a toast so the user knows an error occurred
        Toast.makeText(context, context.getString(R.string.toast_loading_error),
                Toast.LENGTH_LONG).show();

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Cancelling ends the load on any certificate error, with no prompt to the user.
            handler.cancel();
    }
}
