/*
 * Shows the timeline web page inside a full-screen dialog fragment. When the device is offline or
 * a load fails, a no-connection panel with a retry button takes the WebView's place. loadWebPage
 * builds the page address from the server's timeline URL and the stored upload key. It installs a
 * BrowserWebViewClient subclass that turns share links into an Android share sheet instead of
 * loading them. A separate error container holds a Bluetooth panel and a location panel.
 * refreshStatusViews recomputes that container on resume, after a location permission result and
 * once Bluetooth reports enabled, and tapping a panel starts the step it asks for.
 */
package com.bridania.master.timeline;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.api.ServerApi;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.config.UserPrefs;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.web.BrowserWebViewClient;

public class TimelineWebViewFragment extends DialogFragment {

    /**
     * Shown when loadWebPage finds no network or the WebView reports a load error, and hidden when
     * a page finishes loading.
     */
    LinearLayout noConnectionLayout;
    private RelativeLayout retryButton;
    private LinearLayout exitButtonLayout;
    /**
     * Parent of the Bluetooth and location panels; refreshStatusViews shows it while any of
     * location permission, the location setting or Bluetooth is missing.
     */
    private LinearLayout errorContainer;
    private LinearLayout bluetoothLayout;
    private LinearLayout locationLayout;

    WebView webView;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.timeline_landing_dialog);
        return inflater.inflate(R.layout.timeline_webview_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Without this the dialog window keeps its default size; MATCH_PARENT in both
            // directions stretches it to full screen. getDialog() is null when the fragment is
            // shown as an ordinary embedded fragment, so that case is skipped.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(R.layout.timeline_webview_layout);

        return dialogBuilder.create();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        onCreateDialog(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the sponsor menu would not be
        // added.
        setHasOptionsMenu(true);

        webView = (WebView) view.findViewById(R.id.webview);
        exitButtonLayout = (LinearLayout) view.findViewById(R.id.exit_btn_layout);
        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        retryButton = (RelativeLayout) view.findViewById(R.id.retry_btn);
        errorContainer = (LinearLayout) view.findViewById(R.id.error_container);
        bluetoothLayout = (LinearLayout) view.findViewById(R.id.bluetooth_layout);
        locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
        toolbar = (Toolbar) view.findViewById(R.id.timeline_toolbar);

        // Starting state before the first load; loadWebPage below then shows the no-connection
        // panel if the device is offline.
        webView.setVisibility(View.VISIBLE);
        noConnectionLayout.setVisibility(View.GONE);

        exitButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the host activity's most recent back-stack entry; that entry is not
                // necessarily this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // enable() only starts the switch-on, so the state is polled afterwards rather
                // than read right away. A device without Bluetooth has no adapter to enable.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.enable();

                final Handler handler = new Handler();
                // Runs on the main thread after 100 ms and checks again every 100 ms until
                // Bluetooth reports enabled, without blocking the UI while it waits.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The wait ends if the screen was closed meanwhile, as its panels are gone.
                        if (getActivity() == null) {
                            return;
                        }
                        if (!AppUtils.isBluetoothEnabled()) {
                            handler.postDelayed(this, 100);
                            return;
                        }

                        // Recomputes the panels, so the Bluetooth panel disappears once the
                        // adapter reports enabled.
                        refreshStatusViews();
                    }
                }, 100);
            }
        });

        // The first load runs as soon as the views are bound. Retry calls the same method, so each
        // attempt reconfigures the settings and installs a new client.
        loadWebPage();

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If system location is off, the tap opens the location settings screen.
                // Otherwise, if only the runtime permission is missing, it requests fine location
                // with code 123, whose answer arrives in onRequestPermissionsResult. When both are
                // in place the tap does nothing.
                if(!isLocationEnabled()) {
                    Intent intent= new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else if (!PermissionUtils.hasLocationPermission(getContext())) {
                    if (!PermissionUtils.hasLocationPermission(getContext())) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                123);
                    }
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebPage();
            }
        });

        // When hosted by TimelineActivity the fragment's own toolbar is hidden; under any other
        // host it stays visible.
        if (getActivity() instanceof  TimelineActivity) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sponsor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defers to the default handling, so no sponsor menu item is acted on in this fragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, it only shows the no-connection panel and loads nothing; retry is the way to try
     * again. Online, it enables JavaScript, sets a fixed mobile user agent, disables built-in
     * zoom, installs a new client and loads the timeline URL.
     */
    private void loadWebPage() {

        if (AppUtils.isNetworkConnected(getActivity())) {
            noConnectionLayout.setVisibility(View.GONE);
            // An earlier failed load hid the WebView, so each load shows it again.
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30");
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(new BrowserWebViewClient(getActivity()) {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    boolean isLoading;

                    // Any URL containing share_message anywhere is handled here and never loaded.
                    // For example, a link with share_message=Hi and share_url=x opens a chooser
                    // with the text "Hi x". Returning true tells the WebView that the app has
                    // handled the URL.
                    if (url.contains("share_message")) {

                        Uri parsedUrl = Uri.parse(url);
                        String shareMessage = parsedUrl.getQueryParameter("share_message");
                        String shareUrl = parsedUrl.getQueryParameter("share_url");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage+" "+shareUrl);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share using"));

                        isLoading = true;
                    } else {
                        // Every other URL is left to BrowserWebViewClient's own decision.
                        isLoading = super.shouldOverrideUrlLoading(view,url);

                    }

                    return isLoading;
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // This clears the no-connection panel; the WebView was shown again when the
                    // load started.
                    noConnectionLayout.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any reported error hides the page and shows the no-connection panel;
                    // pressing retry runs loadWebPage, which makes the WebView visible again.
                    webView.setVisibility(View.GONE);
                    noConnectionLayout.setVisibility(View.VISIBLE);

                }

            });

            // The query is appended with "?", so the base timeline URL must not already carry a
            // query string. The result has the form base?fest_token=KEY&native_share=true, where
            // KEY is the stored upload key.
            String timelineUrl = ServerApi.getTimelineUrl();
            PrefsRegistry.getAppPrefs();
            timelineUrl += "?fest_token=" + UserPrefs.loadUploadKey() + "&native_share=true";
            webView.loadUrl(timelineUrl);
        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED is a comma-separated list of the enabled location providers; an
     * empty list means location is switched off.
     */
    private boolean isLocationEnabled() {

        String locationProviders = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !locationProviders.isEmpty();
    }


    /**
     * Each panel is driven by its own condition. For example, with permission granted, location on
     * and Bluetooth off, the error container and Bluetooth panel are shown and the location panel
     * is hidden.
     */
    private void refreshStatusViews() {
        boolean hasLocationPermission = PermissionUtils.hasLocationPermission(getContext());
        boolean bluetoothEnabled = AppUtils.isBluetoothEnabled();

        if(!hasLocationPermission || !bluetoothEnabled || !isLocationEnabled()) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            if(hasLocationPermission && bluetoothEnabled && isLocationEnabled()) {
                errorContainer.setVisibility(View.GONE);
            }
        }

        if(!hasLocationPermission || !isLocationEnabled()) {
            locationLayout.setVisibility(View.VISIBLE);
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        if(!bluetoothEnabled) {
            bluetoothLayout.setVisibility(View.VISIBLE);
        } else {
            bluetoothLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the location settings screen or the permission
        // dialog updates the panels.
        refreshStatusViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 123 matches the request code used by the location panel's listener. A grant
            // refreshes the panels. After a denial, a short toast is shown while the system would
            // still ask again. Once the user has chosen not to be asked again,
            // shouldShowRequestPermissionRationale returns false and the PermissionUtils dialog is
            // shown instead.
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    refreshStatusViews();
                } else  {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Toast.makeText(getActivity(), "Location Permission Denied", Toast.LENGTH_SHORT).show();
                    } else {
                        PermissionUtils.buildLocationPermissionDialog(getActivity()).show();
                    }
                }

                return;
            }

            default: {
                // Codes other than 123 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
