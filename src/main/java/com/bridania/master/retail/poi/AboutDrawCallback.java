/*
 * Records the first height each of the fragment's two about web views reports when drawn. Once
 * both heights are known, it decides which view stays visible, and it does this only once until
 * the fragment's onResume resets the heights to -1 and clears the handled flag. The views are told
 * apart by identity, so one instance serves both.
 */
package com.bridania.master.retail.poi;

import android.view.View;

import com.bridania.master.profile.ProfileWebView;

/**
 * Manages the draw callback for ProfileWebView Objects.
 */
final class AboutDrawCallback implements ProfileWebView.DrawCallback {

    final POIDetailFragment fragment;

    AboutDrawCallback(POIDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDrawn(View v, int height) {
        if (v == fragment.shortAboutWebView && fragment.shortContentHeight == -1) {
            fragment.shortContentHeight = height;
        }
        if (v == fragment.fullAboutWebView && fragment.fullContentHeight == -1) {
            fragment.fullContentHeight = height;
        }
        // Both heights must be known before deciding. The handled flag stops later redraws from
        // flipping visibility again.
        if (fragment.shortContentHeight != -1 && fragment.fullContentHeight != -1 && !fragment.contentHeightsHandled) {
            fragment.contentHeightsHandled = true;
            // A short view no taller than the full one leaves nothing to expand. For example, 200
            // against 400 keeps the short view, hides the button and stops the container taking
            // clicks.
            if (fragment.shortContentHeight <= fragment.fullContentHeight) {

                fragment.shortAboutWebView.setVisibility(View.VISIBLE);
                fragment.fullAboutWebView.setVisibility(View.GONE);
                fragment.readMoreButton.setVisibility(View.GONE);
                fragment.aboutReadContainer.setClickable(false);

            } else {
                // When the short view is taller, the expanded-bio setting picks the view. Showing
                // the full view marks the section collapsed.
                if(fragment.bioExpanded){
                    fragment.aboutCollapsed = false;
                    fragment.shortAboutWebView.setVisibility(View.VISIBLE);
                    fragment.fullAboutWebView.setVisibility(View.GONE);
                }else{
                    fragment.shortAboutWebView.setVisibility(View.GONE);
                    fragment.fullAboutWebView.setVisibility(View.VISIBLE);
                    fragment.aboutCollapsed = true;
                }

            }

        }
    }
}
