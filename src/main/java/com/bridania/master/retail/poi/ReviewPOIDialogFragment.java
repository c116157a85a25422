/*
 * Dialog fragment that collects a 1–4 star rating, plus optional title and text, for one POI and
 * posts it to the server. newInstance puts the POI id and name in the arguments bundle, which
 * onViewCreated reads, and keeps the listener only as a field. The chosen rating lives as a string
 * in the rating box's tag, where "0" means none chosen. On submit, a missing rating shows a hint;
 * otherwise any saved-POI row for the POI is updated locally and SubmitReviewTask is started. That
 * task shows a progress dialog, sends JSON in the background, records the outcome in flags, and
 * onPostExecute turns the flags into a toast. On success it also dismisses the dialog and notifies
 * the listener.
 */
package com.bridania.master.retail.poi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.saves.POISave;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewPOIDialogFragment extends BaseDialogFragment  implements Animation.AnimationListener {

	private static final String LOG_TAG = ReviewPOIDialogFragment.class.getSimpleName();

	/**
	 * Its tag holds the selected rating as a string from "0" to "4", and submit reads it back.
	 */
	private	RatingHolder	ratingBox;
	/**
	 * Hidden until submit is pressed with no rating chosen.
	 */
	private	TextView		noRatingView;
	private	EditText		reviewTextField;
	private EditText		reviewTitleField;
	private	long			poiId;
	private String          poiName;
	/**
	 * Device id from config, sent as the "Udid" field of the review.
	 */
	private	String			udid;
	private String			progressMessage;
    /**
     * Set only by newInstance, so it is not part of the arguments bundle; a fragment the framework
     * recreates on its own has none.
     */
    private ReviewListener  listener;

    public static ReviewPOIDialogFragment newInstance(long poiId) {
        // The short form passes an empty name, which is used as the analytics action on submit.
        return newInstance(poiId, "");
    }

    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName) {
        return newInstance(poiId, poiName, null);
    }

    public static ReviewPOIDialogFragment newInstance(long poiId, String poiName, ReviewListener listener) {
        ReviewPOIDialogFragment reviewPOIDialogFragment = new ReviewPOIDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("poi_id", poiId);
        bundle.putString("poi_name", poiName);
        reviewPOIDialogFragment.setArguments(bundle);

        reviewPOIDialogFragment.listener = listener;

        return reviewPOIDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it runs right
        // after the dialog is created and before it is returned.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_vendor_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the ID of the POI to be reviewed
        poiId = BundleUtils.getRequired("poi_id", getArguments());
        // Both keys are written by every newInstance overload, so these required reads find them.
        poiName = BundleUtils.getRequired("poi_name", getArguments());

        // Get the user's UDID
        udid = PrefsRegistry.getConfig().getUdid();

        // get references to controls
        noRatingView = (TextView)view.findViewById(R.id.no_rating);
        reviewTextField = (EditText)view.findViewById(R.id.write_review);
        reviewTitleField = (EditText)view.findViewById(R.id.review_title);
        ratingBox			= (RatingHolder)view.findViewById(R.id.rating_box);

        // set default rating selection
        ratingBox.setRating(0);
        // Starting the tag at "0" marks that no rating is chosen until a star is tapped.
        ratingBox.setTag("0");

        // add listeners for "ratings" stars
        FragmentHelper.setOnClickListeners(this,
            ratingBox.findViewById(R.id.rate1),
            ratingBox.findViewById(R.id.rate2),
            ratingBox.findViewById(R.id.rate3),
            ratingBox.findViewById(R.id.rate4));

        // Submit and cancel are routed to onClick along with the stars.
        setClickListeners(R.id.rating_submit, R.id.rating_cancel);
    }

    @Override
    public void onClick(View v) {


        final int id = v.getId();
        // Each star sets both the displayed rating and the tag; the tag is what submit sends.
        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        }
        else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        }
        else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        }
        else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        }
        else if (id == R.id.rating_cancel) {
            dismiss();
        }
        else if (id == R.id.rating_submit) {
            // The tag is never null here, because onViewCreated sets it to "0" and each star sets
            // it to a digit.
            String rating = ratingBox.getTag().toString();
            Integer appId = PrefsRegistry.getConfig().getAppId();
            String reviewText = "";
            String reviewTitle = "";

            // Debug message with the POI ID
            String msg = "Submitted review with Id: " +
                poiId;

            // Check for the review text/title and set accordingly
            if (reviewTextField.getText() != null) {

                reviewText = reviewTextField.getText().toString();
            }

            // Check for the review text/title and set accordingly
            if (reviewTitleField != null && reviewTitleField.getText() != null) {

                reviewTitle = reviewTitleField.getText().toString();
            }

            // With no star chosen, only the hint is shown. Nothing is saved or sent, and the
            // dialog stays open.
            if (rating == null || rating.equals("0")) {
                noRatingView.setVisibility(TextView.VISIBLE);
            }
            else {

                // Get the rating and put all the parameters together
                // for the call to the async task
                String[] postParams = {
                    udid,
                    String.valueOf(poiId),
                    rating,
                    reviewText,
                    reviewTitle,
                    appId.toString(),
                    String.valueOf(System.currentTimeMillis() / 1000L)
                };

                // Update the POI in Favorites List if it exists there
                POISave poi = new POISave(poiId);
                ContentValues	cv = new ContentValues();
                cv.put("KeyAdd1", rating);
                cv.put("KeyAdd2", reviewText);
                if (POISave.getAllPoiIds(poi.database).contains(poi.mapPinId)) {
                    poi.database.updateRows("POISaves", cv, "MapPinId="+poi.mapPinId);
                }
                // The request runs off the UI thread, so the dialog stays up until onPostExecute
                // decides whether to dismiss it.
                AppUtils.executeAsyncTask(new SubmitReviewTask(), postParams);
            }
            // Analytics is recorded on every submit tap, including one rejected for having no
            // rating. The label joins the rating and the text, for example "3 stars - Great".
            try {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getResources().getString(R.string.analytics_category_poi_reviews), poiName,
                        rating + " stars - " + reviewText);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Unable to parse rating for analytics. tag: " + rating, e);
                e.printStackTrace();
            }
        }
        else {
            // Any other view id is handed to the base class.
            super.onClick(v);
        }
    }

	@Override
	public void onAnimationEnd(Animation arg0) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

    /**
     * The outcome flags are written in the background by submitReview and read on the UI thread by
     * onPostExecute.
     */
    private final class SubmitReviewTask extends AsyncTask {

		ProgressDialog progressDialog;
		boolean success	= false;
		boolean badRequest	= false;
		boolean serverError = false;
		boolean connected	= false;
		/**
		 * Stays 0 when the request is never sent or fails before a response arrives.
		 */
		int statusCode		= 0;

		@Override
		protected final Object doInBackground(Object[] params) {
			// The result is always null; the outcome is carried only by the flags.
			return submitReview((String[])params);
		}

		@Override
		protected final void onPostExecute(Object result) {
			
			progressDialog.dismiss();
			
			// The user may have rotated or left while the request ran; a detached fragment shows
			// no toast and tells no listener.
			if (!isAdded()) {
				return;
			}
			// The checks run in a fixed order: no network, then 4xx, then 2xx, then 5xx. Anything
			// else, such as a 3xx code or an exception after connecting, reaches the unknown-error
			// toast because every flag except connected stays false.
			if (!connected) {
				Toast.makeText (getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
			}
			else if (badRequest) {
				Toast.makeText (getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
			}
			else if (success) {
				Toast.makeText (getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();
				// The Intent holds the POI id under "menuItemId".
				Intent mIntent = new Intent();
				mIntent.putExtra("menuItemId", poiId);
				// On success the dialog closes and the listener, if any, gets the reviewed POI id.
				dismiss();

                if (listener != null) {
                    listener.onReviewAdded(poiId);
                }
			}
			else if (serverError) {
				Toast.makeText (getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText (getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected final void onPreExecute() {
			// The progress dialog is built in onPreExecute, so it is on screen before the
			// background work starts and can be dismissed in onPostExecute.
			progressMessage = getString(R.string.progress_submitting);
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(progressMessage);
			progressDialog.show();
		}
        private Void submitReview(String... params) {

            // Without a network, connected stays false and no request is made, which onPostExecute
            // turns into the no-internet toast.
            if (AppUtils.isNetworkConnected(getContext())) {
                connected = true;
                try {
                    // Setup the HTTP call
                    DefaultHttpClient client = new DefaultHttpClient();
                    String urlBase = PrefsRegistry.getConfig().getServerUrl();
                    HttpPost post = new HttpPost(urlBase + "/api/MapPin.svc/reviews/add");


                    // create the JSON object with submitted values
                    JSONObject holder = new JSONObject();
                    holder.put("Udid", params[0]);
                    holder.put("MapPinId", params[1]);
                    // All values go into the JSON as strings, including the POI id, rating, app id
                    // and created time.
                    holder.put("Rating", params[2]);
                    holder.put("ReviewText", params[3]);
                    holder.put("ReviewTitle", params[4]);
                    holder.put("AppId", params[5]);
                    holder.put("CreatedOn", params[6]);

                    String json = holder.toString();
                    String.format("JSON: %s", json);

                    post.setEntity(new StringEntity(json, "UTF-8"));

                    // set the headers
                    post.addHeader("Content-Type", "text/plain");

                    HttpResponse response = client.execute(post);

                    statusCode = response.getStatusLine().getStatusCode();

                    String.format("Reason Phrase: %s", response.getStatusLine().getReasonPhrase());

                    // release the response content
                    response.getEntity().consumeContent();

                    // A 2xx code sets success, 4xx sets badRequest and 5xx sets serverError. For
                    // example, a 404 sets badRequest, and the throw lands in the catch below,
                    // which only logs.
                    if (statusCode >= 200 && statusCode <= 299) {
                        success = true;
                    }
                    else if (statusCode >= 400 && statusCode <= 499) {
                        badRequest = true;
                        throw new Exception();
                    }
                    else if (statusCode >= 500 && statusCode <= 599) {
                        serverError = true;
                        throw new Exception();
                    }
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, "An error occured when adding a review.  Status code " + statusCode);
                }
            }
            return null;
        }
    }

    /**
     * Implemented by callers that want to know when a review was accepted by the server.
     */
    public interface ReviewListener {

        public void onReviewAdded(long poiId);
    }
}
