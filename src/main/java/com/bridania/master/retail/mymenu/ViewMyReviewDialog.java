/*
 * Shows the user's own saved rating and review text for one map pin item or POI, with a cancel
 * button that closes it. The id and model type arrive in the arguments. The type selects
 * MapPinSave or POISave, and the two keep the rating and text under swapped keys. A missing id or
 * any other type leads to a dismiss call.
 */
package com.bridania.master.retail.mymenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.POISave;
import com.bridania.master.util.BundleUtils;

public class ViewMyReviewDialog extends BaseDialogFragment {
	private RatingHolder ratingBox;
	private TextView reviewText;
	private long mapPinId;
    private Model.ModelType type;

	/**
	 * type is stored in the arguments as well as in a field, so it is restored after the fragment
	 * is recreated.
	 */
	public static ViewMyReviewDialog newInstance(long id, Model.ModelType type) {

		// The id goes under "map_pin_id" even when it is a POI id.
		ViewMyReviewDialog frag = new ViewMyReviewDialog();
		Bundle args = new Bundle();
		args.putLong("map_pin_id", id);
        frag.type = type;
		args.putSerializable("model_type", type);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_my_review_dialog, container, false);
	}

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before content is set, so this is done as the
		// dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing id gives -1, which leads to the dismiss call below.
		mapPinId = BundleUtils.getOrDefault("map_pin_id", -1l, getArguments());
		// Falls back to the field when the argument is absent.
		type = BundleUtils.getOrDefault("model_type", type, getArguments());

		if (mapPinId == -1) {
			getDialog().dismiss();
		}

        TextView reviewHeader = (TextView) view.findViewById(R.id.review_header);
        reviewHeader.setText("My Rating");

		ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
		reviewText = (TextView) view.findViewById(R.id.review_text);

        if (type == Model.ModelType.MAP_PIN_ITEM) {// MapPinItem Review
            MapPinSave save = new MapPinSave(mapPinId);

            if (save.hasKeyAdd()) {
                // MapPinSave keeps the rating in key 2 and the text in key 1. A rating of 0 or
                // less leaves the box at its layout default.
                int rating = save.getKeyAdd2Int();
                if (rating > 0) {
                    ratingBox.setRating(rating);
                }

                String savedTextAnswer = save.getKeyAdd1();
                if (reviewText != null) {
                    reviewText.setText(savedTextAnswer);
                }
            }
        }
        else if (type == Model.ModelType.POI) { // POI Review
            POISave save = new POISave(mapPinId);

            if (save.hasKeyAdd()) {
                // POISave has the opposite layout: the rating in key 1 and the text in key 2.
                int rating = save.getKeyAdd1Int();
                if (rating > 0) {
                    ratingBox.setRating(rating);
                }

                String savedTextAnswer = save.getKeyAdd2();
                if (reviewText != null) {
                    reviewText.setText(savedTextAnswer);
                }
            }
        }
        else {
            getDialog().dismiss();
        }

		// Only the cancel button is registered; onClick dismisses for it and passes any other view
		// to the base class.
		setClickListeners(R.id.rating_cancel);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.rating_cancel) {
			getDialog().dismiss();
		} else {
			super.onClick(view);
		}
	}
}
