/*
 * Lists FAQ categories and sends a tapped category to the right detail screen. On view creation it
 * registers itself with ModelCore.loadAsync under the key "FAQCategories". Data flows through the
 * ModelNodeLink callbacks: getParent builds a CategoriesData from the database (optional
 * single-category filter, sort by sortOrder, per-category FAQ counts), and detachChild receives
 * it, hides the progress bar and either shows the empty layout or binds the adapter. A click reads
 * the stored count for the category: zero does nothing, one opens that FAQ's details directly, and
 * more opens its question list.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment representing the highest level of FAQ data. Shows the categories and acts as a
 * navigation source for going into the FAQs themselves.
 */
public class FaqCategoriesFragment extends BaseListFragment implements ModelNode.ModelNodeLink {

    private static final String TAG = FaqCategoriesFragment.class.getSimpleName();

    private CategoryAdapter adapter;

    /**
     * Only ever assigned false in this class, so onViewCreated shows the progress bar on each view
     * creation until detachChild hides it.
     */
    private boolean loading;

    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridania_faq_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the link for the "FAQCategories" load; the result comes back
        // through detachChild.
        ModelCore.getInstance().loadAsync("FAQCategories", this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        if (!loading) {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The category and its FAQ count both come from the adapter's CategoriesData; getParent
        // puts an entry in countsById for every category in that list, so any shown position has a
        // count.
        final FaqCategory category = adapter.getCategory(position);

        // Get the number of children to this category
        int children = adapter.data.countsById.get(adapter.getCategory(position).getItemId());

        // If this category has no children, do nothing
        if (children == 0) {
            return;
        } else {
            // If there is 1 child, start details
            if (children == 1) {
                // With exactly one FAQ the question list is skipped: the category's only FAQ is
                // read from the database and opened as screen 2, the detail view, under the FAQ's
                // own title.
                final List<?> faqs = DatabaseQueries.getFaqsByCategory(DatabaseManager.getActiveAppDatabase(), category.getItemId());
                final Faq faq = (Faq) faqs.get(0);

                startDetails(faq.title, faq.getItemId(), 2);
            }
            // If there is more than 1 child, start questions
            else {
                // Screen 1 makes FaqDetailsActivity show the question list for this category id,
                // titled with the category name.
                startDetails(category.categoryName, category.getItemId(), 1);
            }
        }
    }

    /**
     * Shortcut function for starting a FaqDetailsActivity
     * @param title String
     * @param id long
     * @param screen int
     */
    private void startDetails(final String title, final long id, final int screen) {
        // The extras id, title and screen are the three keys FaqDetailsActivity requires; id is
        // put as a long and screen as an int, matching the casts made there.
        final Intent detail = new Intent(getActivity(), FaqDetailsActivity.class);
        detail.putExtra("id", id);
        detail.putExtra("title", title);
        detail.putExtra("screen", screen);

        startActivity(detail);
    }

    @Override
    public final ModelNode getParent() {

        final CategoriesData model = new CategoriesData();

        model.categories = DatabaseQueries.getFaqCategories(DatabaseManager.getActiveAppDatabase());

        // -1 means no filter. A FAQ_CAT_FILTER argument narrows the list to the category with that
        // item id; for example, filter 7 keeps only the category whose id is 7, or none if no
        // category has that id.
        long cat_filter = -1L;
        if (getArguments() != null) {
            cat_filter = getArguments().getLong("FAQ_CAT_FILTER", -1L);
        }

        if (cat_filter != -1L) {
            // Walk backwards so removals do not skip the following element
            for (int i = model.categories.size() - 1; i >= 0; i--) {
                final FaqCategory category = model.categories.get(i);

                if (category.getItemId() != cat_filter) {
                    model.categories.remove(category);
                }
            }
        }

        Collections.sort(model.categories, new Comparator<FaqCategory>() {
            @Override
            public int compare(final FaqCategory object1, final FaqCategory object2) {
                // Ascending by sortOrder, with the difference cast to int; for example, sortOrder
                // 3 against 5 gives -2, so the category with 3 comes first.
                return (int) (object1.sortOrder - object2.sortOrder);
            }
        });

        // Counts are fetched once per remaining category here, so onListItemClick can choose
        // between details and the question list without counting again.
        model.countsById = new HashMap<Long, Integer>( model.categories.size() );
        for ( FaqCategory f : model.categories ) {
            model.countsById.put( f.getItemId(), DatabaseQueries.getFaqCountByCategory( DatabaseManager.getActiveAppDatabase(), f.getItemId() ) );
        }

        return model;
    }

    @Override
    public final ModelNode attachChild(final ModelNode model) {
        return model;
    }

    @Override
    public final void detachChild(final ModelNode model) {
        // A result that arrives after the fragment has left its activity is dropped.
        if ( getActivity() != null ) {
            progressBar.setVisibility(View.GONE);
            loading = false;

            final CategoriesData data = (CategoriesData) model;

            // With no categories the empty layout is shown and no adapter is set.
            if (data.categories.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                // The adapter is created once and keeps the first CategoriesData it receives; when
                // the adapter already exists, a later result only triggers notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new CategoryAdapter(data);

                    setListAdapter(adapter);
                }

                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adapts the sorted category list to rows that show only the category name; onListItemClick
     * also reads its data field for the counts.
     */
    private final class CategoryAdapter extends ListBaseAdapter {
        CategoriesData      data;
        private LayoutInflater  inflater;

        public CategoryAdapter(final CategoriesData data) {
            this.data   = data;
        }

        @Override
        public final int getCount() {
            return data.categories.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getCategory(position);
        }

        public final FaqCategory getCategory(final int position) {
            return data.categories.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return data.categories.get(position).getItemId();
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final FaqCategory cat = getCategory(position);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                // The inflater is taken lazily from the parent's context on the first row that has
                // no view to recycle.
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }

                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.faq_list_item_txt);

            textView.setText(cat.categoryName);

            return view;
        }
    }

    /**
     * Result passed from getParent to detachChild: the categories in display order and, for each
     * category item id, its FAQ count.
     */
    private static final class CategoriesData implements ModelNode {
        public List<FaqCategory> categories;
        public HashMap<Long, Integer> countsById;
    }
}
