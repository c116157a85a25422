/*
 * Lists the FAQs of one category and reports a tapped one to the host activity. The category id
 * comes from the arguments set in newInstance. Each onResume starts an async load keyed by that
 * id. getParent loads every FAQ, keeps those of the category and sorts them, and detachChild
 * installs a new adapter and click handler. The host must implement OnQuestionSelectedListener,
 * which is picked up in onAttach.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ListBaseAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.cache.ModelNode;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaqQuestionsFragment extends BaseFragment implements ModelNode.ModelNodeLink {
    private static final String TAG = FaqQuestionsFragment.class.getSimpleName();

    private long categoryId;

    private ListView listView;

    private QuestionAdapter adapter;

    /**
     * Set in onAttach from the host activity; the click handler calls it with the tapped FAQ's
     * title and id.
     */
    private OnQuestionSelectedListener listener;

    public static FaqQuestionsFragment newInstance(final String title, final long categoryId) {
        final Bundle args = new Bundle();
        args.putString("FaqCatTitle", title);
        args.putLong("FaqCatId", categoryId);

        final FaqQuestionsFragment fragment = new FaqQuestionsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = getActivityAs(OnQuestionSelectedListener.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_questions_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read when the view is created, which comes before onResume builds the load key from it.
        categoryId = (Long) BundleUtils.getRequired("FaqCatId", new Bundle[]{getArguments()});

        listView = (ListView) view.findViewById(R.id.faq_questions_listview);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; the key, for example "FaqCatId12" for category 12, keeps the loads
        // of different categories apart.
        ModelCore.getInstance().loadAsync("FaqCatId" + categoryId, this);
    }

    @Override
    public final ModelNode getParent() {
        final List<Faq> faqs = new ArrayList<Faq>();

        // A category id of -1 yields an empty list without touching the database.
        if (categoryId != -1L) {
            // All FAQ ids are read and filtered by categoryId in memory, with one model lookup per
            // id; a lookup that throws is logged and that FAQ is left out.
            final List<Long> faqIds = DatabaseQueries.getFaqIds(DatabaseManager.getActiveAppDatabase());

            final ModelCore core = ModelCore.getInstance();

            for (final long id : faqIds) {
                try {
                    final Faq faq = (Faq) core.getModel(Model.ModelType.FAQ, id, true);

                    if (faq.categoryId == categoryId) {
                        faqs.add(faq);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Null Faq model returned from id " + id, e);
                }
            }
        }

        Collections.sort(faqs, new Comparator<Faq>() {
            @Override
            public int compare(final Faq object1, final Faq object2) {
                // Orders by category sort order first, then by the FAQ's own sortOrder; for
                // example, two FAQs with category order 2 and sortOrder 5 and 1 compare as 5 - 1 =
                // 4, so the one with 1 comes first.
                int sortOrder = object1.getCategorySortOrder() - object2.getCategorySortOrder();

                if (sortOrder == 0) {
                    sortOrder = (int)(object1.sortOrder - object2.sortOrder);
                }

                return sortOrder;
            }
        });

        return new QuestionsData(faqs);
    }

    @Override
    public final ModelNode attachChild(final ModelNode model) {
        return model;
    }

    @Override
    public final void detachChild(final ModelNode model) {
        if ( getActivity() != null ) {
            // Each load replaces the adapter and click listener; the listener reads the adapter
            // field, so it always sees the latest data.
            adapter = new QuestionAdapter((QuestionsData) model);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                    final Faq faq = adapter.getQuestion(pos);

                    // The host receives the FAQ's title and item id, and FaqDetailsActivity loads
                    // the model again from that id.
                    listener.onQuestionSelected(faq.title, faq.getItemId());
                }
            });
        }
    }

    /**
     * Implemented by the host activity; FaqDetailsActivity responds by adding the chosen FAQ's
     * details over the list.
     */
    public interface OnQuestionSelectedListener {
        public void onQuestionSelected(final String title, final long questionId);
    }

    /**
     * Result of getParent handed to detachChild: the category's FAQs in display order.
     */
    private static final class QuestionsData implements ModelNode {

        public List<Faq> questions;

        public QuestionsData(final List<Faq> questions) {
            this.questions = questions;
        }

    }

    /**
     * Binds each FAQ to a faq_list_item row that shows its title.
     */
    private final class QuestionAdapter extends ListBaseAdapter {

        private QuestionsData data;

        private LayoutInflater inflater;

        public QuestionAdapter(final QuestionsData data) {
            this.data = data;
        }

        @Override
        public final int getCount() {
            return data.questions.size();
        }

        @Override
        public final Object getItem(final int position) {
            return getQuestion(position);
        }

        public final Faq getQuestion(final int position) {
            return data.questions.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            return data.questions.get(position).getItemId();
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            final Faq faq = getQuestion(position);
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            final TextView textView = (TextView) view.findViewById(R.id.faq_list_item_txt);
            textView.setText(faq.title);

            // The tag holds the FAQ the row currently shows and is overwritten whenever a recycled
            // row is bound again.
            view.setTag(faq);

            return view;
        }

    }
}
