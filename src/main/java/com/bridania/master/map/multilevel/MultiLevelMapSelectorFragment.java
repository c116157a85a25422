/*
 * Lists the maps described in the raw map_titles JSON resource and opens a tab activity for the
 * one the user taps. onCreateView reads the whole resource into memory, turns each JSON entry into
 * a MapEntry and binds the entry names to the list in the same order, so list index and maps index
 * line up. onActivityCreated then adds a banner header, and onListItemClick turns the chosen
 * entry's ids text into an int array that it sends with the entry's title and type to
 * MultiLevelMapTabActivity.
 */
package com.bridania.master.map.multilevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLevelMapSelectorFragment extends BaseListFragment {

    private ArrayList<MapEntry> maps = new ArrayList<MapEntry>();
    private View bannerView;

    /**
     * One map from the JSON: its display name, a type string passed through as MAP_TYPE, and ids
     * as free-form text holding the numeric map ids.
     */
    public final class MapEntry {
        public String name;
        public String type;
        public String ids;

        public MapEntry(String name, String type, String ids) {
            this.name = name;
            this.type = type;
            this.ids = ids;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_content, root, false);

        InputStream inputStream = getResources().openRawResource(R.raw.map_titles);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Copies the resource one byte at a time until read() returns -1 at the end of the
            // stream.
            int i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byteArrayOutputStream.toString();


        JSONObject jsonObject;
        JSONArray jsonArray = null;
        try {
            // Expects {"maps":{"map":[{"name","type","ids"},...]}}. A parse error stops the loop
            // but keeps the entries already added, so the list then shows only those.
            jsonObject = new JSONObject(byteArrayOutputStream.toString());
            JSONObject mapObject = jsonObject.getJSONObject("maps");
            jsonArray = mapObject.getJSONArray("map");

            for (int i = 0; i < jsonArray.length(); i++) {
                String aName = jsonArray.getJSONObject(i).getString("name");
                String aType = jsonArray.getJSONObject(i).getString("type");
                String aIds = jsonArray.getJSONObject(i).getString("ids");
                maps.add(new MapEntry(aName, aType, aIds));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String[] mapNames = getMapNames();

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.multilevel_map_list, mapNames));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is detached while the header is added, then set again.
        final ListAdapter listAdapter;
        // On older Android versions addHeaderView must be called before setAdapter, which is why
        // the adapter is removed and set again around it.
        if (getListAdapter() != null) {
            listAdapter = getListAdapter();
            setListAdapter(null);
        } else {
            listAdapter = null;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        bannerView = inflater.inflate(R.layout.map_selector_banner, null);
        // Passing false makes the banner unselectable, so taps on it are not handled as map
        // entries.
        getListView().addHeaderView(bannerView, null, false);

        if(listAdapter != null) {
            setListAdapter(listAdapter);
        }
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // The id, not the position, indexes maps: position counts the banner header, while the
        // ArrayAdapter id is the entry's own index. The first map therefore has position 1 but id
        // 0.
        String title = maps.get((int) id).name;
        String idsString = maps.get((int) id).ids;
        String type = maps.get((int) id).type;

        // Each run of characters other than digits, '-' and '?' becomes one space, so "3, 12;7"
        // becomes "3 12 7" and splits into three tokens.
        String[] tokenized = idsString.replaceAll("[^-?0-9]+", " ").trim().split(" ");
        List<String> idsStringList = Arrays.asList(tokenized);

        // to int[]
        int[] integerIdsArray = new int[idsStringList.size()];
        for(int i = 0; i < idsStringList.size(); i++) {
            integerIdsArray[i] = Integer.valueOf(idsStringList.get(i));
        }

        Intent tabIntent = new Intent(v.getContext(), MultiLevelMapTabActivity.class);
        tabIntent.putExtra("MAP_TITLE", title);
        tabIntent.putExtra("MAP_TYPE", type);
        tabIntent.putExtra("MAP_IDS", integerIdsArray);
        startActivity(tabIntent);
    }

    private String[] getMapNames() {
        String[] names = new String[maps.size()];

        for (int i = 0; i < maps.size(); i++) {
            names[i] = maps.get(i).name;
        }

        return names;
    }

}
