/*
 * Binds a list of Item objects to gallery cells, each showing the item's mixer icon with a spinner
 * that follows the image load. getView reuses a recycled cell when one is passed in. When the item
 * has a non-empty mixer icon URL, it starts an asynchronous load through ImageLoaderUtils; the
 * listener shows the spinner when the load starts and hides it on completion, failure or
 * cancellation. Otherwise it shows the yellow bottle placeholder directly and hides the spinner.
 */
package com.valtetro.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valtetro.android.R;
import com.valtetro.android.data.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public final class GalleryItemAdapter extends ArrayAdapter<Item> {
    private Context context;
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    public GalleryItemAdapter(Context context, ArrayList<Item> items) {
        // Resource id 0 is passed because getView inflates its own gallery_item layout instead of
        // using ArrayAdapter's default text view.
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);
        }

        // Declared final so the anonymous listener below can still toggle this row's spinner after
        // getView has returned.
        final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.appetize_item_details_spinner);
        if (getItem(position).mixerIconUrl != null && getItem(position).mixerIconUrl.length() > 0) {
            ImageView photo = (ImageView) convertView.findViewById(R.id.cover_page);
            ImageLoaderUtils.displayImageWithListener(context, getItem(position).mixerIconUrl, photo, R.drawable.blank_bottle_yellow, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            ImageView photo = (ImageView) convertView.findViewById(R.id.cover_page);
            // A recycled view may still have a load pending for the item it showed before.
            // Cancelling it keeps that earlier image from landing on this cell after the
            // placeholder is set.
            ImageLoader.getInstance().cancelDisplayTask(photo);
            photo.setImageResource(R.drawable.blank_bottle_yellow);
            progressBar.setVisibility(View.GONE);
        }
        return convertView;
    }
}
