/*
 * Drawer fragment that inflates the festival menu layout and, once its view exists, loads the
 * account's home-screen image URL into the festival logo. The bundled festival_logo drawable is
 * passed as the fallback image.
 */
package com.bridania.master.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.ImageLoader;

public class FestMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fest_menu_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Done in onViewCreated because the logo view can only be found after onCreateView has
        // returned the inflated layout.
        ImageView img = (ImageView) view.findViewById(R.id.festival_logo);

        String logo = PrefsRegistry.getAccountPrefs().getHomescreenImageUrl();
        ImageLoader.loadImageWithFallback(getContext(), logo, img, R.drawable.festival_logo);
    }
}
