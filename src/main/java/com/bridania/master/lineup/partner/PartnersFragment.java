/*
 * Shows the list of partners. When the view is created, it asks ModelCore to load "Partners" with
 * this fragment as the link. getParent builds the sorted list, and detachChild receives the loaded
 * data, hides the progress bar and installs the adapter. The loaded flag keeps the progress bar
 * hidden when the view is recreated after a load. A click either opens the partner's web address
 * looked up by id, or, depending on config, follows a rule based on the name: names containing
 * "Android" open the music store.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersFragment extends BaseListFragment implements View.OnClickListener, ModelNode.ModelNodeLink {

    private static final String TAG = PartnersFragment.class.getSimpleName();
    private PartnersAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    /**
     * Set once data arrives and never cleared, so a recreated view skips the spinner even though
     * it still starts a new load.
     */
    private Boolean loaded = false;

    public static PartnersFragment newInstance() {
        return new PartnersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partners_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        if (!loaded) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        // Runs on every view creation, so the list is rebuilt even when data was loaded before.
        ModelCore.getInstance().loadAsync("Partners", this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter stays null until the first load reaches detachChild.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        // The config flag picks how the partner is found: the clickable branch looks it up by row
        // id through ModelCore, the other branch by position through the adapter.
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_LINEUP_CLICKABLE_PARTNERS)) {
            Partner partner;
            try {
                partner = (Partner) ModelCore.getInstance().getModel(Model.ModelType.PARTNERS, id, true);
            } catch( Exception ex ) {
                ex.printStackTrace();
                return;
            }

            String url = partner.url;

            if( url != null ) {

                if (!(url.contains("http://")) && !(url.contains("https://"))) {
                    url = "http://" + url;
                }

                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        } else {
            Partner data = adapter.getPartner(position);

            String name = data.name;
            String url = data.url;

            // Any name containing "Android" opens the music store instead of the partner's url.
            if (name.contains("Android")) {
                AppUtils.openMusicStore(getActivity(), name);
            } else if (null != url && !url.isEmpty()) {
                try {
                    if (!(url.contains("http://")) && !(url.contains("https://"))) {
                        url = "http://" + url;
                    }

                    Uri uri = Uri.parse(url);

                    // The click is logged to analytics only after startActivity returns. If it
                    // fails, for example when no app handles the uri, the exception is printed and
                    // nothing is logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));

                    AnalyticsTracker.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_partner), getResources().getString(R.string.analytics_action_click), data.name);
                } catch( Exception ex ) {
                    ex.printStackTrace();
                }

            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public final ModelNode getParent() {
        // Partner ids read from the active database are expanded into Partner objects, which the
        // list and adapter then share.
        List<Long> eventIds = DatabaseQueries.getPartnerIds(DatabaseManager.getActiveAppDatabase());

        PartnersData data = new PartnersData();
        data.partners = AppUtils.loadPartners(eventIds);

        ModelCore.getInstance();
        // Sorted ascending by sort order.
        Collections.sort(data.partners, new Comparator<Partner>() {
            @Override
            public final int compare(Partner lhs, Partner rhs) {
                return Long.compare(lhs.order, rhs.order);
            }
        });

        return data;
    }

    @Override
    public final ModelNode attachChild(ModelNode loadedChild) {
        // The loaded node is passed back unchanged.
        return loadedChild;
    }

    @Override
    public final void detachChild(ModelNode child) {
        // When the fragment has no activity, this does nothing and the loaded data is dropped,
        // since the adapter needs the activity as its context.
        if (getActivity() != null) {
            progressBar.setVisibility(ProgressBar.GONE);
            loaded = true;
            PartnersData data = (PartnersData) child;

            // An empty list makes the empty layout visible; the adapter is still installed with no
            // rows.
            if (((PartnersData) child).partners.size() == 0) {
                emptyLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            adapter = new PartnersAdapter(getActivity(), data);

            // With no section factories, the sectioned adapter adds no separators between
            // partners.
            ArrayList sections = new ArrayList<>();
            SectionedAdapter sectionedAdapter = new SectionedAdapter(adapter, sections);

            setListAdapter(sectionedAdapter);
        }
    }
}
