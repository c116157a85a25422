package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

/**
 * Subclasses get a ListView with a thin spacer header; onCreate throws if the layout has no view
 * with id android.R.id.list.
 */
public abstract class BaseListActivity extends AnalyticActivity {


	protected ListView listView;
	private final int layoutRes;
	private final int headerHeightDp;
	
	/**
	 * Default constructor. Uses the default layout (base_list_activity),
	 * which expects the ListView to have an id of android.R.id.list
	 */
	public BaseListActivity() {
		this(R.layout.base_list_activity);
	}

	/**
	 * Constructor that allows using a custom layout. The layout must have
	 * a ListView with an id of android.R.id.list
	 */
	private BaseListActivity(int layoutResId) {
		this(layoutResId, (byte)0);
	}

	private BaseListActivity(int layoutResId, byte empty) {
		super();
		this.layoutRes = layoutResId;
		// The spacer header is always 5dp tall; no constructor takes another height.
		this.headerHeightDp = 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(layoutRes);
		listView = (ListView) findViewById(android.R.id.list);
		if(listView == null) {
			throw new IllegalStateException("Could not find a view with id android.R.id.list");
		}
		// This empty listener discards item clicks.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// Setup header view
		final View headerView = new View(BaseListActivity.this);
		// Width 1 is ignored once the list sizes the row; only the height counts. At density 2.0,
		// 5dp becomes 10 pixels.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeightDp, getResources().getDisplayMetrics()));
		headerView.setLayoutParams(params);
		// Because of this header, adapter position 0 is the spacer, so row positions are shifted
		// by one.
		listView.addHeaderView(headerView);
	}

	/**
	 * Valid only after onCreate has set listView. The list's parent must be a ViewGroup that
	 * accepts another child.
	 */
	public void setEmptyView(View emptyView) {
		// Place the emptyView in the view hierarchy next to the list view,
		// then connect it with listView
		ViewGroup contentLayout = ((ViewGroup)listView.getParent());
		contentLayout.addView(emptyView);
		listView.setEmptyView(emptyView);
	}

}
