/*
 * Shows one map image in a zoomable view and offers to replace it with a newer version. On view
 * creation it reads the MapConfiguration from the arguments, loads the image from the app cache
 * directory or, failing that, from the bundled assets, and colours the progress overlay. An update
 * check runs once the fragment is visible and has its configuration, whichever of
 * setUserVisibleHint and onViewCreated comes last, and the hasCheckedUpdate flag keeps it from
 * running twice. If an update is found the user is asked, and on confirmation a loader fetches the
 * new image while the progress overlay is shown.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapImageLoader;
import com.bridania.master.map.update.MapUpdateChecker;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.TouchImageView;

import java.io.File;
import java.io.InputStream;

public class BasicMapFragment extends BaseFragment {

    private TouchImageView mapImage;
    MapConfiguration mapConfiguration;
    LinearLayout progressRoot;
    private View emptyView;
    private TextView progressText;
    private static final String logTag = BasicMapFragment.class.getSimpleName();
    /**
     * Remembers the last visibility hint, which can arrive before the view exists, so that
     * onViewCreated can start the deferred update check.
     */
    private boolean userVisible = false;
    /**
     * Set once a check has completed, whether or not an update was found; it is saved in
     * onSaveInstanceState and restored in onViewCreated.
     */
    private boolean hasCheckedUpdate = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_basic_activity, root, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        emptyView = root.findViewById(R.id.map_basic_empty);

        mapImage = (TouchImageView) root.findViewById(R.id.map_image);
        mapImage.setMaxZoom(20f);

        // MultiLevelMapTabActivity puts the configuration into the fragment arguments under this
        // key.
        mapConfiguration = (MapConfiguration) BundleUtils.getRequired("map_configuration", getArguments());

        // getView() may not be available yet; the progress views are then left unset.
        try {
            progressRoot = (LinearLayout)getView().findViewById(R.id.progressRoot);

        } catch(NullPointerException e) {
            e.printStackTrace();
        }

        // Without the overlay the theme colours are skipped and progressText stays null.
        if(progressRoot != null) {
            progressRoot.setBackgroundColor((PrefsRegistry.getAccountPrefs().getMainColor()));
            progressText = (TextView) progressRoot.findViewById(R.id.progressText);
            progressText.setTextColor(ThemeColors.getNavBarTextColor(getActivity()));
        }

        // Restoring the flag keeps a recreated fragment, for example after rotation, from checking
        // for updates again.
        if(savedInstanceState != null) {
            hasCheckedUpdate = savedInstanceState.getBoolean("has_checked_update");
        }

        // If it is now visible and we haven't checked for updates yet, do it!
        if (userVisible && !hasCheckedUpdate) {
            checkForUpdates();
        }

        // Load the map image saved on disk, or from the assets, and display it.
        String localKey = mapConfiguration.localKey;
        // A missing key, an empty key or the literal text "null" skips loading entirely, so no
        // bitmap is set.
        if(localKey != null && !TextUtils.isEmpty(localKey) && !localKey.equalsIgnoreCase("null")) {
            // The cache layout is <cacheDir>/maps/<appId>/basic/<localKey>, so app id 7 with key
            // "hall.png" gives .../cache/maps/7/basic/hall.png.
            String filePath = getActivity().getApplicationContext().getCacheDir() + File.separator + "maps" + File.separator + PrefsRegistry.getConfig().getAppId() +
                    File.separator + "basic" + File.separator + localKey;
            File file = new File(filePath);
            // decodeFile returns null when the file is absent or cannot be decoded, which triggers
            // the asset fallback.
            Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());

            if(image == null) {
                image = loadBitmapFromAssets(localKey);
            }

            if(image != null) {
                showBitmap(image);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // The configuration test matters because the hint can arrive before onViewCreated has read
        // the arguments; in that case onViewCreated starts the check instead.
        if (userVisible && mapConfiguration != null && !hasCheckedUpdate) {
            checkForUpdates();
        }
    }

    /**
     * The drawable is cleared first so the old image is dropped even when the new bitmap is null;
     * a null bitmap shows the empty view and hides the map. The view must already exist, because
     * getView() is used without a check.
     */
    public final void showBitmap(Bitmap bitmap) {
        mapImage.setImageDrawable(null);

        if (bitmap != null) {
            mapImage.setImageBitmap(bitmap);
            getView().findViewById(R.id.map_basic_empty).setVisibility(View.GONE);
            getView().findViewById(R.id.map_image).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.map_basic_empty).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.map_image).setVisibility(View.GONE);
        }
    }

    private void checkForUpdates() {
        mapConfiguration.getLocalizedDisplayName();
        // The checker runs as an async task and reports through this listener; the dialog is built
        // only if the fragment is still attached.
        final MapUpdateChecker mapUpdateChecker = new MapUpdateChecker(new MapUpdateChecker.UpdateListener() {
            @Override
            public void onUpdateChecked(final boolean updateFound) {
                // Called off the UI thread; the dialog is shown on the UI thread.
                hasCheckedUpdate = true;

                // A detached fragment skips the dialog but the check still counts as done.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(updateFound) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(getString(R.string.map_update_title));
                                builder.setMessage(getString(R.string.map_update_message));

                                builder.setPositiveButton(getString(R.string.settings_update_btn_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final BasicMapFragment fragment = BasicMapFragment.this;
                                        FragmentActivity activity = fragment.getActivity();
                                        fragment.getActivity().getWindowManager().getDefaultDisplay();

                                        // The loader reports through onImageLoaded, and the
                                        // callback touches views only while the fragment still has
                                        // an activity.
                                        AppUtils.executeAsyncTask(new MapImageLoader(activity, new MapImageLoader.ImageListener() {
                                            @Override
                                            public final void onImageLoaded(Bitmap bitmap) {
                                                if(fragment.getActivity() != null) {
                                                    if(bitmap != null) {
                                                        fragment.showBitmap(bitmap);
                                                    }

                                                    // On a null bitmap the old image remains.
                                                    fragment.progressRoot.setVisibility(View.GONE);
                                                }
                                            }
                                        }, fragment.mapConfiguration));

                                        // Show the progress overlay while the new map loads.
                                        progressRoot.setVisibility(View.VISIBLE);

                                        dialog.dismiss();
                                    }
                                });

                                // Cancelling only closes the dialog; hasCheckedUpdate is already
                                // true, so this fragment will not ask again.
                                builder.setNegativeButton(getString(R.string.general_cancel), null);
                                builder.show();
                            }
                        }
                    });
                }
            }
        }, mapConfiguration);

        // Starts the check; its result arrives later through onUpdateChecked.
        AppUtils.executeAsyncTask(mapUpdateChecker);
    }

    /**
     * Decodes the bundled map at the asset path maps/<appId>/basic/<imageName>. It returns null if
     * the asset is missing or decoding fails, because any exception is caught.
     */
    private Bitmap loadBitmapFromAssets(String imageName) {
        Bitmap image = null;

        // Fall back to the map bundled in the assets
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves each dimension, so a 2000x1500 asset decodes to 1000x750 and
        // uses a quarter of the memory.
        options.inSampleSize = 2;

        try {
            int configId = PrefsRegistry.getConfig().getAppId();
            InputStream stream = getActivity().getAssets().open("maps" + File.separator + configId + File.separator + "basic" + File.separator + imageName);
            image = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persisted so the update check, which runs at most once per fragment, still counts as
        // done after recreation.
        outState.putBoolean("has_checked_update", hasCheckedUpdate);
    }
}
