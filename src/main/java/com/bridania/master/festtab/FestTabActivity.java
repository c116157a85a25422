package com.bridania.master.festtab;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.adapter.TabPagerAdapter;
import com.bridania.master.adapter.TabPagerAdapter.TabInfo;
import com.bridania.master.assets.AssetLoader;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.web.WebFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab screen described by a tab file (extra file_name) from the TabActivities folder: the copy that
 * PackageLoader cached from the CDN, else the bundled asset. The file is
 * {"Title": "...", "Tabs": [{"Title": "...", "Url": "..."}, ...]}; each tab shows its page in a WebFragment.
 * A missing or unreadable file opens the empty-content screen instead.
 */
public class FestTabActivity extends PagerActivity {

	public static final String ASSET_FOLDER = "TabActivities";

	public String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fileName = getIntent().getStringExtra("file_name");
		String content = AssetLoader.loadWithFallback(this, ASSET_FOLDER, fileName, PrefsRegistry.getConfig().getAppId());

		List<TabInfo> tabs = new ArrayList<>();
		try {
			JSONObject file = new JSONObject(content);
			setTitle(file.optString("Title", ""));
			JSONArray tabArray = file.getJSONArray("Tabs");
			for (int i = 0; i < tabArray.length(); i++) {
				JSONObject tab = tabArray.getJSONObject(i);
				String title = tab.optString("Title", "");
				Bundle args = new Bundle();
				args.putString(WebFragment.EXTRA_WEBVIEW_FRAGMENT_URL, tab.getString("Url"));
				args.putString(WebFragment.EXTRA_WEBVIEW_FRAGMENT_TITLE, title);
				tabs.add(new TabInfo(WebFragment.class, title, title, args, i));
			}
		} catch (JSONException | NullPointerException e) {
			tabs.clear();
		}

		if (tabs.isEmpty()) {
			startActivity(new Intent(this, NothingHereYetActivity.class).putExtra("nothing_title", fileName));
			finish();
			return;
		}
		setPagerAdapter(new TabPagerAdapter(this, tabs));
	}
}
