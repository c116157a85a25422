/*
 * Looks up the content linked to an ID tone and publishes the result as local broadcasts. It runs
 * as a lazily created shared instance whose constructor subscribes to ID tone appearances. While
 * receiving is switched on, each appearing tone triggers a content request, and a hit is announced
 * as activated content. fetchContent performs the same lookup on demand and always broadcasts
 * either the fetched content or a failure. Both fetchContent and setReceiving refuse to run until
 * the SDK core has left the unconfigured state.
 */
package com.garmevel.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garmevel.sdk.GarmevelContent;
import com.garmevel.sdk.GarmevelIDTone;
import com.garmevel.sdk.GarmevelManager;
import com.garmevel.sdk.exceptions.InvalidConfigurationException;
import com.garmevel.sdk.internal.models.ContentResponse;

import java.util.ArrayList;

import retrofit2.Response;

public class ContentManager {
    /**
     * Created on the first getInstance call and reused after that, so the context passed to later
     * calls is ignored.
     */
    protected static ContentManager instance;

    private Context context;

    /**
     * Gates toneReceiver. It defaults to false, so appearing tones are ignored until
     * setReceiving(true) is called.
     */
    private boolean isReceiving;

    public static ContentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentManager(context);
        }

        return instance;
    }

    /**
     * Every construction registers another receiver, so a directly built instance listens
     * alongside the shared one.
     */
    public ContentManager(Context context) {
        this.context = context;

        //Listen for ID Tones
        LocalBroadcastManager.getInstance(context).registerReceiver(toneReceiver, new IntentFilter("ACTION_ID_TONE_DID_APPEAR"));
    }

    private BroadcastReceiver toneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (ContentManager.this.isReceiving()) {
                final GarmevelIDTone idTone = intent.getParcelableExtra("EXTRA_ID_TONE_HEARD");
                // An appearance intent without a tone extra is ignored.
                if (idTone != null) {
                    requestContent(idTone.getToneId(), new ContentCallback() {
                        @Override
                        public void onContentReceived(GarmevelContent content) {
                            // A failed or empty lookup produces no broadcast here, unlike
                            // fetchContent, which reports failures.
                            if (content != null) {
                                Intent intent = new Intent("ACTION_PORTAL_CONTENT_ACTIVATED");
                                intent.putExtra("EXTRA_PORTAL_CONTENT_OBJECT", content);
                                intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", idTone.getToneId());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                        }
                    });
                }
            }
        }
    };

    private interface ContentCallback {
        void onContentReceived(GarmevelContent content);
    }

    /**
     * Turns the API result into exactly one callback call: the first content item on success, or
     * null on failure, a null response or an empty list. For example, if the API returns three
     * items, only the item at index 0 is delivered.
     */
    private void requestContent(long toneId, final ContentCallback callback) {
        ApiClient.getInstance().getContent(toneId, new ResultCallback<ContentResponse>() {
            @Override
            public void onResult(boolean succeeded, Throwable throwable, Response<ContentResponse> response) {
                if (succeeded && response != null) {
                    ArrayList<GarmevelContent> content = response.body().getContent();
                    if (content.size() > 0) {
                        callback.onContentReceived(content.get(0));
                    }
                    else {
                        callback.onContentReceived(null);
                    }
                }
                else {
                    callback.onContentReceived(null);
                }
            }
        });
    }

    /**
     * Fetch the content associated with the given ID tone and broadcast the result
     * @param nToneID   The ID to fetch content for
     */
    public void fetchContent(final long nToneID) throws InvalidConfigurationException {
        // Checked before any network request, so an unconfigured SDK throws at once and nothing is
        // broadcast.
        if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        requestContent(nToneID, new ContentCallback() {
            @Override
            public void onContentReceived(GarmevelContent content) {
                if (content != null) {
                    Intent intent = new Intent("ACTION_PORTAL_CONTENT_FETCHED");
                    intent.putExtra("EXTRA_PORTAL_CONTENT_OBJECT", content);
                    intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", nToneID);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                else {
                    // The failure broadcast carries only the tone ID, so listeners can match it to
                    // their request.
                    Intent intent = new Intent("ACTION_PORTAL_CONTENT_FETCH_FAILURE");
                    intent.putExtra("EXTRA_PORTAL_CONTENT_TONE_ID", nToneID);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        });
    }

    public void setReceiving(boolean receiving) throws InvalidConfigurationException {
        // When the SDK is unconfigured the flag is left unchanged.
        if (SdkCore.getInstance().getStatus() == GarmevelManager.GARMEVEL_STATUS.UNCONFIGURED) {
            throw new InvalidConfigurationException();
        }

        this.isReceiving = receiving;
    }

    public boolean isReceiving() {
        return this.isReceiving;
    }
}
