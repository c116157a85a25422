/*
 * Shows a ticket page from the "ticketUrl" intent extra in a WebView with JavaScript on, under a
 * tickets title bar. An indeterminate progress dialog is shown just after the load starts and
 * dismissed when a page finishes. Load errors raise a long toast, and followed links stay inside
 * the same WebView.
 */
package com.bridania.master.lineup.ticket;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

public class TicketDetailActivity extends AnalyticActivity {
	private Handler handler = new Handler();
	private Context context;
	private ProgressDialog progressDialog;
	
	private String errorMessage, loadingMessage, title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity);
		
		WebView webview = (WebView) findViewById(R.id.store_webview);
		context = this;
		
		String url = getIntent().getStringExtra("ticketUrl");
		title = getString(R.string.tickets_title);
		loadingMessage = getString(R.string.tickets_loading);
		
		((TextView)findViewById(R.id.title_bar)).setText(title);
		
		if (isChild()) {
			// A child activity hosted inside a parent builds the dialog on the parent, whose
			// window is the one on screen.
			progressDialog = new ProgressDialog(getParent());
		} else {
			progressDialog = new ProgressDialog(this);
		}
		
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(loadingMessage);
		
		webview.getSettings().setJavaScriptEnabled(true);		
		webview.setWebViewClient(new WebViewClient() {
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url){
	            // Loading the url here and returning true keeps navigation in this WebView instead
	            // of handing it to another app.
	            view.loadUrl(url);
	            return true;
	        }
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	errorMessage = context.getString(R.string.tickets_error);
	        	Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	            super.onReceivedError(view, errorCode, description, failingUrl);
	        }
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// A page can finish more than once, through redirects or later links, so the
	        	// dialog is dismissed only while it is still showing.
	        	if (progressDialog.isShowing()) {
	        		progressDialog.dismiss();
	        	}
	        	super.onPageFinished(view, url);
	        }
	        @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        	// Cancelling stops any load whose certificate check fails, so such a page is not
	        	// shown.
	        	handler.cancel();
			}
	    });
			
		webview.loadUrl(url);
		progressDialog.show();
	}
}
