/*
 * Shows one discover item as a title over an image. It is built only through create, so inflation
 * and binding happen together. bind can be called again to reuse the view: it clears the old
 * image, hides the view when the model is null, and otherwise sets the title, optionally ranked,
 * and loads the image.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.util.ImageLoader;

public final class DiscoverItemView extends FrameLayout {

    private DiscoverItem model;
    private boolean showRank;
    private int rank;
    private TextView titleView;
    private ImageView imageView;

    public static DiscoverItemView create(Context context, DiscoverItem model, int rank, boolean showRank) {
        DiscoverItemView view = new DiscoverItemView(context);
        view.bind(model, rank, showRank);

        return view;
    }

    private DiscoverItemView(Context context) {
        super(context);

        // A config flag chooses between the two layouts, so both must provide the title and image
        // ids looked up below.
        if (PrefsRegistry.getConfig().getResBoolean(R.bool.GP_V3_DISCOVER_ENABLED)) {
            inflate(getContext(), R.layout.discover_item_view_v3, this);
        } else {
            inflate(getContext(), R.layout.discover_item_view, this);
        }

        titleView = (TextView) findViewById(R.id.discover_item_FestTextView);
        imageView = (ImageView) findViewById(R.id.discover_item_ImageView);
    }


    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public final int getRank() {
        return rank;
    }

    public final void bind(DiscoverItem model, int rank, boolean showRank) {
        this.model = model;
        this.rank = rank;
        this.showRank = showRank;

        // Clearing first stops a reused view from showing the previous item's picture while the
        // new one loads.
        imageView.setImageBitmap(null);

        if (this.model == null) {
            titleView.setText("");
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // When the model type's name equals the excluded-titles string, the title is left as
            // it was, so on a reused view it keeps the text from its last bind.
            if (!this.model.getModelType().toString().equals(getResources().getString(R.string.discover_exclude_titles))) {
                // For example, rank 3 with showRank set gives "3. " followed by the name.
                titleView.setText((this.showRank ? (this.rank + ". ") : "") + this.model.getName());
            }
            // The subtitle is passed to the image loader as the image source, and a null subtitle
            // shows the default drawable instead.
            if (this.model.getSubtitle() != null) {
                ImageLoader.loadImage(imageView.getContext(), this.model.getSubtitle(), imageView);
            } else {
                imageView.setImageResource(R.drawable.news_bg);
            }
        }
    }

    public final DiscoverItem getModel() {
        return this.model;
    }
}
