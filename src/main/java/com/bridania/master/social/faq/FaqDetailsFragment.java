/*
 * Shows a single FAQ: its title in a text view and its description, passed through
 * AppUtils.toHtmlEntities, as HTML in a web view. Both values travel in the fragment arguments set
 * by newInstance.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.Faq;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;

public class FaqDetailsFragment extends BaseFragment {
    private String title;

    private TextView titleView;
    private WebView webView;

    private Faq faq;

    /**
     * The title and the Faq description go into the arguments. The Faq object is also held in a
     * field; onViewCreated reads the description from the arguments.
     */
    public static FaqDetailsFragment newInstance(final String title, final Faq faq) {
        final Bundle args = new Bundle();
        args.putString("FaqTitle", title);
        args.putString("FaqDescription", faq.description);

        final FaqDetailsFragment fragment = new FaqDetailsFragment();
        fragment.setArguments(args);
        fragment.faq = faq;

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.faq_detail_title);
        webView = (WebView) view.findViewById(R.id.faq_detail_webview);

        // The title is required in the arguments and also names the screen reported to
        // AnalyticsTracker, as "FAQ: " followed by the title.
        title = (String) BundleUtils.getRequired("FaqTitle", new Bundle[]{getArguments()});
        titleView.setText(title);

        AnalyticsTracker.trackScreen(getActivity(), "FAQ: " + title);

        // The description is loaded with no base URL and no history URL, as text/html in UTF-8.
        webView.loadDataWithBaseURL(null, AppUtils.toHtmlEntities(getArguments().getString("FaqDescription")), "text/html", "utf-8", null);
    }

    /**
     * Reports that search is not offered on this screen.
     */
    public final boolean isSearchEnabled() {
        return false;
    }
}
