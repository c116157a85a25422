/*
 * Shows a star-rating dialog for a MapPinItem or an Event and posts the review to the server as
 * JSON from an AsyncTask, reporting the outcome with toasts. The model comes from a factory
 * method, or after recreation is reloaded from the type and id kept in onSaveInstanceState.
 * onCreateView also sets a type code that picks the analytics category. On submit, a map pin
 * item's rating and text are first written into the local MapPinSaves table. The positional string
 * array built in onClick must line up index by index with the JSON fields filled in submitReview,
 * and that order differs between the two model types.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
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
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.util.AppUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewDialogFragment extends BaseDialogFragment
        implements Animation.AnimationListener {
    private static final String logTag = ReviewDialogFragment.class.getSimpleName();

    /**
     * Kept so onDetach can cancel the latest submission.
     */
    private SubmitReviewTask submitTask;
    private Model model;
    private String progressMessage;
    private String udid;
    /**
     * 11 for a map pin item and 22 for an event; set in onCreateView and read only to choose the
     * analytics call.
     */
    private int modelTypeCode;
    /**
     * Set only by the two-argument MapPinItem factory. It is held in a plain field, so a fragment
     * recreated by the system has none.
     */
    private OnReviewSubmittedListener listener;
    private EditText reviewText;
    private RatingHolder ratingBox;
    private TextView noRatingView;

    public static ReviewDialogFragment newInstance(MapPinItem model) {
        return newInstance(model, null);
    }

    public static ReviewDialogFragment newInstance(MapPinItem model, OnReviewSubmittedListener listener) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.listener = listener;
        fragment.model = model;
        return fragment;
    }

    /**
     * Event dialogs are created without a submission listener.
     */
    public static ReviewDialogFragment newInstance(Event model) {
        ReviewDialogFragment fragment = new ReviewDialogFragment();
        fragment.model = model;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, which happens after
        // onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // After a rotation or process restore the model is loaded again from the type and id
        // kept in onSaveInstanceState.
        if (null == model && null != savedInstanceState) {
            try {
                model = ModelCore.getInstance().getModel((Model.ModelType) savedInstanceState.getSerializable("model_type"), savedInstanceState.getLong("model_id"), true);
            } catch (Exception e) {
                Log.e(logTag, "Unable to load the reviewed model again", e);
            }
        }
        // Both model types use the same layout; only modelTypeCode differs. A model of any other
        // type, or none, leaves view null and fails below.
        if (null != model) {
            if (model instanceof MapPinItem) {
                view = inflater.inflate(R.layout.review_vendor_activity, container, false);
                modelTypeCode = 11;
            }
        }
        if (null != model) {
            if (model instanceof Event) {
                view = inflater.inflate(R.layout.review_vendor_activity, container, false);
                modelTypeCode = 22;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // fails fast when no model was supplied
        model.toString();

        // The device id read here becomes one field of each review payload.
        udid = PrefsRegistry.getConfig().getUdid();

        noRatingView = (TextView) view.findViewById(R.id.no_rating);
        reviewText = (EditText) view.findViewById(R.id.write_review);

        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
        // The tag holds the chosen star count as a string. "0" means nothing was chosen and blocks
        // submission.
        ratingBox.setRating(0);
        ratingBox.setTag("0");


        // The four star views dispatch to onClick, which updates both the drawn rating and the
        // tag.
        FragmentHelper.setOnClickListeners(this, new View[]{
                ratingBox.findViewById(R.id.rate1),
                ratingBox.findViewById(R.id.rate2),
                ratingBox.findViewById(R.id.rate3),
                ratingBox.findViewById(R.id.rate4)});

        setClickListeners(new int[]{R.id.rating_submit, R.id.rating_cancel});
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Type and id are exactly what onCreateView needs to reload the model after recreation.
        if (null != model) {
            outState.putSerializable("model_type", model.getModelType());
            outState.putLong("model_id", model.getItemId());
        }
    }

    @Override
    public void onDetach() {
        if (submitTask != null) {
            // Passing true may interrupt the HTTP call in progress. A cancelled AsyncTask does not
            // run onPostExecute, so no toast or callback follows.
            submitTask.cancel(true);
        }

        super.onDetach();
    }


    @Override
    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        } else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        } else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        } else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        } else if (id == R.id.rating_cancel) {
            dismiss();
        } else if (id == R.id.rating_submit) {
            // Reads the star count set by the rate buttons, as a string from "0" to "4".
            String rating = ratingBox.getTag().toString();
            Integer accountId = PrefsRegistry.getConfig().getAppId();

            // With no star chosen, nothing is stored or sent and the "no rating" message is shown
            // instead.
            if (rating != null && !rating.equals("0")) {
                String[] review = null;

                if (model instanceof Event) {
                    // Event order is event id, app id, rating, title, text, udid, then creation
                    // time in whole seconds (e.g. 5999 ms gives "5"). submitReview reads these by
                    // the same indexes.
                    review = new String[]{String.valueOf(model.getItemId()),
                            accountId.toString(),
                            rating,
                            ((Event) model).getEventTitle(),
                            reviewText.getText().toString(),
                            udid,
                            String.valueOf(System.currentTimeMillis() / 1000)
                    };
                } else {
                    // Map pin item order is item id, udid, mapPinId, rating, text, name, app id,
                    // then creation time in seconds. It differs from the event order and must
                    // match submitReview.
                    review = new String[]{String.valueOf(model.getItemId()),
                            udid,
                            String.valueOf(((MapPinItem) model).mapPinId),
                            rating,
                            reviewText.getText().toString(),
                            ((MapPinItem) model).getName(),
                            accountId.toString(),
                            String.valueOf(System.currentTimeMillis() / 1000)
                    };

                    // Rating and text are saved locally before the network call, so they persist
                    // even if the upload fails. The row keyed by this id is updated if present,
                    // otherwise inserted.
                    MapPinSave pinSave = new MapPinSave(model.getItemId());
                    String text = reviewText.getText().toString();
                    ContentValues stats = new ContentValues();
                    stats.put("KeyAdd2", rating);
                    stats.put("KeyAdd1", text);
                    if (MapPinSave.getAllMapPinIds(pinSave.database).contains(pinSave.mapPinId)) {
                        pinSave.database.updateRows("MapPinSaves", stats, "MapPinId" + "=" + pinSave.mapPinId);
                    } else {
                        stats.put("MapPinId", pinSave.mapPinId);
                        pinSave.database.insertRow("MapPinSaves", stats);
                    }
                }

                // Each submit replaces the previous task reference, so onDetach cancels only the
                // most recent one.
                submitTask = new SubmitReviewTask();
                AppUtils.executeAsyncTask(submitTask, review);

                try {

                    // The analytics label joins rating and text, e.g. "3 stars - Tasty".
                    switch (modelTypeCode) {
                        case 11:
                            MapPinItem poiModel = (MapPinItem) model;
                            AnalyticsTracker.trackEventWithLabel(getActivity(),
                                    getResources().getString(R.string.analytics_category_product_reviews),
                                    poiModel.getName(),
                                    rating + " stars - " + reviewText.getText().toString());

                            break;
                        case 22:
                            Event eventModel = (Event) model;
                            AnalyticsTracker.trackEventWithLabel(getActivity(),
                                    getResources().getString(R.string.analytics_category_event_reviews),
                                    eventModel.getEventTitle(),
                                    rating + " stars - " + reviewText.getText().toString());
                            break;
                    }
                } catch (NumberFormatException e) {
                    Log.e(logTag, "Unable to parse rating for analytics. tag: " + rating, e);
                    e.printStackTrace();
                }
            } else {
                noRatingView.setVisibility(View.VISIBLE);
            }
        } else {
            super.onClick(v);
        }
    }

    public interface OnReviewSubmittedListener {
        void onReviewSubmitted(long modelId);
    }

    /**
     * The flags and statusCode are written on the background thread in submitReview and read on
     * the UI thread in onPostExecute.
     */
    private final class SubmitReviewTask extends AsyncTask {
        boolean succeeded;
        boolean connected;
        boolean badRequest;
        boolean serverError;

        ProgressDialog progressDialog;

        int statusCode;

        @Override
        protected final Object doInBackground(Object[] params) {
            return submitReview((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            progressDialog.dismiss();

            // Checks run in a fixed order: offline, then 4xx, then success, then 5xx. Anything
            // else, such as an exception before a response or a 3xx status, shows the
            // unknown-error toast.
            if (!connected) {
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (badRequest) {
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (succeeded) {
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();

                // Only success notifies the listener and closes the dialog, so after a failure the
                // user can edit and submit again.
                if (listener != null) {
                    listener.onReviewSubmitted(model.getItemId());
                }
                dismiss();

            } else if (serverError) {
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before the background work starts, so the progress dialog is
            // showing for the whole request.
            progressMessage = getString(R.string.progress_submitting);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }

        private Void submitReview(String... params) {
            // When offline, connected stays false and no request is made, which onPostExecute
            // reports as no internet.
            if (AppUtils.isNetworkConnected(getContext())) {
                connected = true;
                try {

                    DefaultHttpClient httpclient = new DefaultHttpClient();

                    HttpPost httppost = null;

                    JSONObject jObj = new JSONObject();

                    if (model instanceof MapPinItem) {
                        httppost = new HttpPost(PrefsRegistry.getConfig().getServerUrl() + "/api/MapPin.svc/reviews/add");

                        // parseInt throws for ids beyond int range. That is caught below and ends
                        // as the unknown-error toast.
                        jObj.put("MenuItemID", Integer.parseInt(params[0]));
                        jObj.put("Udid", params[1]);
                        jObj.put("MapPinId", params[2]);
                        jObj.put("Rating", params[3]);
                        jObj.put("ReviewText", params[4]);
                        jObj.put("ReviewTitle", params[5]);
                        jObj.put("AppId", params[6]);
                        jObj.put("CreatedOn", params[7]);
                    } else if (model instanceof Event) {
                        httppost = new HttpPost(PrefsRegistry.getConfig().getServerUrl() + "/api/Event.svc/reviews/add");

                        jObj.put("EventId", Integer.parseInt(params[0]));
                        jObj.put("AppId", params[1]);
                        jObj.put("Rating", params[2]);
                        jObj.put("ReviewTitle", params[3]);
                        jObj.put("ReviewText", params[4]);
                        jObj.put("Udid", params[5]);
                        jObj.put("CreatedOn", params[6]);
                    }

                    // The JSON body is encoded as UTF-8 but sent with a text/plain content type.
                    httppost.setEntity(new StringEntity(jObj.toString(), "UTF-8"));
                    httppost.addHeader("Content-Type", "text/plain");


                    HttpResponse response = httpclient.execute(httppost);
                    statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // The response body is consumed so the client can release the connection.
                    entity.consumeContent();
                    // 4xx and 5xx set their flag and then throw so the catch logs the status code.
                    // Codes outside these ranges leave every flag false.
                    if (statusCode >= 200 && statusCode <= 299) {
                        succeeded = true;
                    } else if (statusCode >= 400 && statusCode <= 499) {
                        badRequest = true;
                        throw new Exception();
                    } else if (statusCode >= 500 && statusCode <= 599) {
                        serverError = true;
                        throw new Exception();
                    }
                } catch (Exception e) {
                    Log.e(logTag, "An error occured when adding a review.  Status code " + statusCode, e);
                }
            }

            // Results reach onPostExecute through the task's fields, not through this return
            // value.
            return null;
        }
    }
}
