/*
 * Runs a 3x3 photo bingo card: each cell shows a text prompt, and tapping a cell opens a dialog
 * that launches the camera activity for that cell. A new card is dealt and stored in the map prefs
 * only when the "BINGO_01" flag is unset. Otherwise prompts from keys "BINGO_02" to "BINGO_10" and
 * photo paths from "BINGO_11" to "BINGO_19" are restored, with cell i using the i-th key of each
 * run. Camera results come back through onActivityResult, which stores the path and decodes the
 * photo on a worker thread into cellPhotos. saveCard later draws those bitmaps over a placeholder
 * board, saves it to the gallery and offers sharing or a reset through RulesCallback.
 */
package com.bridania.master.photobingo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsTracker;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.base.FragmentHelper;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.config.MiscPrefs;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that builds, fills, saves and shares the photo bingo card; the hosting activity must
 * implement RulesCallback, because onAttach and the dialogs call it without a null check.
 */
public class PhotoBingoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PhotoBingoFragment.class.getSimpleName();
    /**
     * Argument key for the card mode; 0 selects the official prompt set and any other value the
     * random set.
     */
    protected static final String KEY_CARD_MODE = "Bingo_Card_Mode";
    /**
     * Target cells for the 480 px board, in row-major order matching cellButtons; each is a 145 px
     * square with a 4 px gap, e.g. index 4 spans 167..312 on both axes.
     */
    public static final Rect[] SMALL_BOARD_RECTS = new Rect[] {
            new Rect(18, 18, 163, 163), new Rect(167, 18, 312, 163),
            new Rect(316, 18, 461, 163), new Rect(18, 167, 163, 312),
            new Rect(167, 167, 312, 312), new Rect(316, 167, 461, 312),
            new Rect(18, 316, 163, 461), new Rect(167, 316, 312, 461),
            new Rect(316, 316, 461, 461) };
    /**
     * Target cells for the 960 px board, in the same order as SMALL_BOARD_RECTS; e.g. index 4 (the
     * centre) spans 333..627, a 294 px square.
     */
    public static final Rect[] LARGE_BOARD_RECTS = new Rect[] {
            new Rect(24, 25, 318, 319), new Rect(333, 25, 627, 319),
            new Rect(642, 25, 936, 319), new Rect(24, 333, 318, 627),
            new Rect(333, 333, 627, 627), new Rect(642, 333, 936, 627),
            new Rect(24, 642, 318, 936), new Rect(333, 642, 627, 936),
            new Rect(642, 642, 936, 936) };

    /**
     * Host activity cast in onAttach; receives rules taps and card resets.
     */
    protected RulesCallback rulesCallback;
    /**
     * True while a saveCard task runs, so a second tap on the complete button does not start
     * another save.
     */
    protected boolean saving;
    /**
     * Nine cell buttons in row-major order; index i lines up with cellPrompts, cellPhotos and the
     * board rect arrays.
     */
    protected Button[] cellButtons;
    protected String[] cellPrompts;
    /**
     * Decoded photo per cell, or null while a cell has none; read by saveCard and recycled in
     * onDestroy.
     */
    protected Bitmap[] cellPhotos;
    protected int cardMode;
    /**
     * At most one dialog is open at a time; showDialog and dismissDialog keep this reference in
     * step.
     */
    protected Dialog dialog;
    /**
     * Background of the first cell button as inflated, reused for every cell when a fresh card is
     * dealt.
     */
    protected Drawable defaultCellBackground;

    public static PhotoBingoFragment newInstance() {
        return new PhotoBingoFragment();
    }

    /**
     * Passes the card mode through the arguments bundle so it survives fragment re-creation; the
     * no-argument factory leaves the mode at its default of 0.
     */
    public static PhotoBingoFragment newInstance(int cardMode) {
        Bundle args = new Bundle();
        args.putInt(KEY_CARD_MODE, cardMode);

        PhotoBingoFragment fragment = new PhotoBingoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Taken here so the host is bound before any click can reach onClick.
        rulesCallback = getActivityAs(RulesCallback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_bingo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to 0, the official card set, when no mode argument was given.
        cardMode = BundleUtils.getOrDefault(KEY_CARD_MODE, 0, getArguments());

        cellButtons = new Button[] { (Button) view.findViewById(R.id.btn_pos1), (Button) view.findViewById(R.id.btn_pos2),
                (Button) view.findViewById(R.id.btn_pos3), (Button) view.findViewById(R.id.btn_pos4),
                (Button) view.findViewById(R.id.btn_pos5), (Button) view.findViewById(R.id.btn_pos6),
                (Button) view.findViewById(R.id.btn_pos7), (Button) view.findViewById(R.id.btn_pos8),
                (Button) view.findViewById(R.id.btn_pos9) };

        // Must be read before any photo replaces a button background, or the default look would be
        // lost.
        defaultCellBackground = cellButtons[0].getBackground();

        // Sized from the button array so every cell index has a slot, starting as null.
        cellPhotos = new Bitmap[cellButtons.length];

        setClickListeners(new int[] { R.id.complete_btn });

        // Looking up the rules label is guarded by a NoSuchFieldError catch, so a failed lookup
        // leaves the label without a listener instead of failing the whole view setup.
        try {
            View whichCardsLabel = view.findViewById(R.id.photo_bingo_official_rules_text);

            FragmentHelper.setOnClickListeners(this, whichCardsLabel);
        } catch (NoSuchFieldError nsfe) {
            // Some Flavors do not have this option
        }

        // The notice is only turned into clickable HTML when the layout has it and shows it; any
        // failure here is ignored so the card still loads.
        try {
            View notice = getView().findViewById(R.id.photo_bingo_board_notice_txt);

            if(notice != null && notice.getVisibility() == View.VISIBLE) {
                TextView noticeText = (TextView) notice;
                noticeText.setMovementMethod(LinkMovementMethod.getInstance());
                noticeText.setText(Html.fromHtml(getString(R.string.photo_bingo_board_notice)));
            }
        } catch(Exception e) {
            //Do nothing if this element does not exist in this layout.
        }

        setClickListeners(new int[] { R.id.photobingo_btn_complete });

        MiscPrefs mapPrefs = PrefsRegistry.getMapPrefs();

        // A missing or false "BINGO_01" flag means no card is stored yet, so a new set of prompts
        // is dealt; otherwise the stored prompts and photos are restored.
        if(!mapPrefs.isFlagSet("BINGO_01")) {
            // Generate new card
            boolean loadCenterCard = false;

            // A centre card is used only if the chosen set returns one that is not the literal
            // text "null"; any exception keeps it off.
            try {
                if(cardMode == 0) {
                    loadCenterCard = (!PhotoBingoCards.getOfficialCenterCard().contentEquals("null"));
                } else {
                    loadCenterCard = (!PhotoBingoCards.getRandomCenterCard().contentEquals("null"));
                }
            } catch (Exception e) {
                // Leave it set to false
            }

            // Prompt array is sized from the buttons, so the cards list must hold at least nine
            // entries or cards.get(i) throws.
            cellPrompts = new String[cellButtons.length];

            List<String> cards = new ArrayList<String>();

            try {
                if (cardMode == 0) {
                    cards = new ArrayList<String>(PhotoBingoCards.getOfficialCards(loadCenterCard));
                } else {
                    cards = new ArrayList<String>(PhotoBingoCards.getRandomCards(loadCenterCard));
                }

                // When a centre card is used, the prompt set is fetched with that flag set, and
                // the centre prompt is inserted at index 4, the middle of the 3x3 grid. Entries
                // that were at index 4 and above move one place to the right, so cell 4 gets the
                // centre prompt and the entry that was at index 4 moves to cell 5.
                if (loadCenterCard) {
                    // Add the center card into the card list
                    String centerCard;

                    if (cardMode == 0) {
                        centerCard = PhotoBingoCards.getOfficialCenterCard();
                    } else {
                        centerCard = PhotoBingoCards.getRandomCenterCard();
                    }

                    cards.add(4, centerCard);
                }

                // Fills cells in row-major order and puts each button back on the default
                // background, dropping any photo shown from an earlier card.
                for (int i = 0; i < cellButtons.length; i++) {
                    String cardText = cards.get(i);

                    cellPrompts[i] = cardText;
                    cellButtons[i].setText(cardText);
                    cellButtons[i].setBackgroundDrawable((defaultCellBackground != null ? defaultCellBackground : null));
                }

                // Save the cells
                mapPrefs.setTextValue("BINGO_02", cards.get(0));
                // Each prompt is saved with a cleared photo key, so the new card keeps no photo
                // path from the old one.
                mapPrefs.setTextValue("BINGO_11", null);

                mapPrefs.setTextValue("BINGO_03", cards.get(1));
                mapPrefs.setTextValue("BINGO_12", null);

                mapPrefs.setTextValue("BINGO_04", cards.get(2));
                mapPrefs.setTextValue("BINGO_13", null);

                mapPrefs.setTextValue("BINGO_05", cards.get(3));
                mapPrefs.setTextValue("BINGO_14", null);

                mapPrefs.setTextValue("BINGO_06", cards.get(4));
                mapPrefs.setTextValue("BINGO_15", null);

                mapPrefs.setTextValue("BINGO_07", cards.get(5));
                mapPrefs.setTextValue("BINGO_16", null);

                mapPrefs.setTextValue("BINGO_08", cards.get(6));
                mapPrefs.setTextValue("BINGO_17", null);

                mapPrefs.setTextValue("BINGO_09", cards.get(7));
                mapPrefs.setTextValue("BINGO_18", null);

                mapPrefs.setTextValue("BINGO_10", cards.get(8));
                mapPrefs.setTextValue("BINGO_19", null);

                // Set only after all nine cells are written, so an exception thrown earlier leaves
                // the flag unset and a new card is dealt next time.
                mapPrefs.setFlag("BINGO_01", true);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            // Restores prompts and any stored photos from prefs.
            restoreCells();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cell listeners are attached on every resume rather than in onViewCreated, so cells only
        // respond while the fragment is resumed.
        for (Button cellButton : cellButtons) {
            cellButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Frees the native memory of each decoded photo, skipping empty cells and bitmaps that
        // were already recycled.
        for (Bitmap photo : cellPhotos) {
            if (photo != null && !photo.isRecycled()) {
                photo.recycle();
            }
        }

        System.gc();

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so each menu selection is reported as handled here and is
        // not passed on.
        return true;
    }

    @Override
    public void onClick(View view) {
        // The rules label calls the host; every other view, including the complete button, goes
        // through the cell lookup first and is told apart by its tag and id.
        int id = view.getId();

        if(id == R.id.photo_bingo_official_rules_text) {
            rulesCallback.onRulesClicked();
        } else {
            final Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("start_for_result", true);
            intent.putExtra("AutoSave", true);

            int requestCode = -1;
            int cellIndex = -1;
            String oldPhoto = null;
            final MiscPrefs mapPrefs = PrefsRegistry.getMapPrefs();
            // Cell buttons carry tags "pos1" to "pos9"; the tag picks the request code (1..9), the
            // cell index (0..8) and that cell's photo key, e.g. "pos5" gives request 5, cell 4,
            // key "BINGO_15".
            String posX = (String) view.getTag();

            if ("pos1".equalsIgnoreCase(posX)) {
                requestCode = 1;
                cellIndex = 0;
                oldPhoto = mapPrefs.getTextValue("BINGO_11", null);
            } else if ("pos2".equalsIgnoreCase(posX)) {
                requestCode = 2;
                cellIndex = 1;
                oldPhoto = mapPrefs.getTextValue("BINGO_12", null);
            } else if ("pos3".equalsIgnoreCase(posX)) {
                requestCode = 3;
                cellIndex = 2;
                oldPhoto = mapPrefs.getTextValue("BINGO_13", null);
            } else if ("pos4".equalsIgnoreCase(posX)) {
                requestCode = 4;
                cellIndex = 3;
                oldPhoto = mapPrefs.getTextValue("BINGO_14", null);
            } else if ("pos5".equalsIgnoreCase(posX)) {
                requestCode = 5;
                cellIndex = 4;
                oldPhoto = mapPrefs.getTextValue("BINGO_15", null);
            } else if ("pos6".equalsIgnoreCase(posX)) {
                requestCode = 6;
                cellIndex = 5;
                oldPhoto = mapPrefs.getTextValue("BINGO_16", null);
            } else if ("pos7".equalsIgnoreCase(posX)) {
                requestCode = 7;
                cellIndex = 6;
                oldPhoto = mapPrefs.getTextValue("BINGO_17", null);
            } else if ("pos8".equalsIgnoreCase(posX)) {
                requestCode = 8;
                cellIndex = 7;
                oldPhoto = mapPrefs.getTextValue("BINGO_18", null);
            } else if ("pos9".equalsIgnoreCase(posX)) {
                requestCode = 9;
                cellIndex = 8;
                oldPhoto = mapPrefs.getTextValue("BINGO_19", null);
            }

            // Views whose tag matches no cell leave both values at -1, so no photo dialog is shown
            // for them.
            if (cellIndex != -1 && requestCode != -1) {
                final int finalRequestCode = requestCode;
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_bingo_take_photo_dialog, null);
                TextView prompt = (TextView) dialogView.findViewById(R.id.photo_bingo_prompt);
                prompt.setText(cellPrompts[cellIndex]);
                dialogView.findViewById(R.id.photo_bingo_retake_btn_no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                    }
                });
                dialogView.findViewById(R.id.photo_bingo_retake_btn_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        // The request code comes back in onActivityResult and is how the result is
                        // matched to a cell.
                        startActivityForResult(intent, finalRequestCode);
                    }
                });
                // With a stored photo the dialog offers retake or keep and shows the current cell
                // background as a preview; without one it offers take or cancel and hides the
                // preview.
                if (oldPhoto != null) {
                    ((Button) dialogView.findViewById(R.id.photo_bingo_retake_btn_yes)).setText(R.string.photo_bingo_retake_btn_retake);
                    dialogView.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.VISIBLE);
                    ((Button) dialogView.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_keep);
                    dialogView.findViewById(R.id.photo_bingo_retake_photo).setBackgroundDrawable(cellButtons[cellIndex].getBackground());
                } else {
                    ((Button) dialogView.findViewById(R.id.photo_bingo_retake_btn_yes)).setText(R.string.photo_bingo_retake_btn_take);
                    ((Button) dialogView.findViewById(R.id.photo_bingo_retake_btn_no)).setText(R.string.photo_bingo_retake_btn_cancel);
                    ((TextView) dialogView.findViewById(R.id.photo_bingo_prompt)).setText(cellButtons[cellIndex].getText());
                    dialogView.findViewById(R.id.photo_bingo_retake_photo_holder).setVisibility(View.GONE);
                }
                showDialog(dialogView);
            }

            // The saving check stops a repeat save while one is running; without storage
            // permission a request is made with code 134, which onRequestPermissionsResult handles
            // by calling saveCard again.
            if (id == R.id.complete_btn && !saving) {
                if (PermissionUtils.hasStoragePermission(getActivity())) {
                    saveCard();
                } else {
                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                       134);
                }
            }
        }
    }

    /**
     * Clears the field after dismissing so a later call does nothing and showDialog can always
     * open a new dialog.
     */
    protected final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes any open dialog first, keeping a single dialog in use; the dialog cannot be cancelled
     * with back or outside taps, so its own buttons must dismiss it.
     */
    protected final void showDialog(View view) {
        dismissDialog();
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Builds the finished card off the UI thread: a board sized 480 or 960 px is drawn from a
     * placeholder asset, then each cell photo is scaled into its rect and the result is saved to
     * the gallery. onPostExecute shows either the share dialog or an error alert.
     */
    private void saveCard() {
        AppUtils.executeAsyncTask(new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                saving = true;
                // Refreshes the options menu so it can reflect the saving state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                Uri url = null;
                try {
                    // Pre-Honeycomb devices get the 480 px board and half-size asset, others the
                    // 960 px ones; the rect array is picked from the same size further down.
                    int size = AppUtils.isPreHoneycomb() ? 480 : 960;
                    Bitmap bitmap = Bitmap.createBitmap(size, size, AppUtils.getBitmapConfig());
                    Canvas canvas = new Canvas(bitmap);
                    // The placeholder image is scaled to fill the whole board, so its size need
                    // not match exactly.
                    canvas.drawBitmap(AppUtils.decodeBitmapStream(getResources().getAssets()
                            .open(AppUtils.isPreHoneycomb() ? "photo_card_placeholders_half.jpg"
                                    : "photo_card_placeholders.jpg")), null, new Rect(0, 0, size, size), null);
                    // Empty or recycled cells are skipped, leaving the placeholder visible in
                    // those squares.
                    for (int i = 0; i < cellPhotos.length; i++) {
                        if (cellPhotos[i] != null && !cellPhotos[i].isRecycled()) {
                            canvas.drawBitmap(cellPhotos[i], null, (size == 480 ? SMALL_BOARD_RECTS[i] : LARGE_BOARD_RECTS[i]), null);
                        }
                    }

                    AnalyticsTracker.trackEvent(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_save));

                    String path = AppUtils.saveBitmapToGallery(getActivity(), bitmap);
                    url = Uri.parse(path);
                    bitmap.recycle();
                } catch (OutOfMemoryError e) {
                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                } catch (Exception e) {
                    Log.e("PhotoBingoActivity", "Error in Bingo!", e);
                }

                // Null when any step failed, including running out of memory, which onPostExecute
                // treats as a save error.
                return url;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // If the fragment is no longer attached there is no context for dialogs, so only
                // the saving flag is reset.
                if (getActivity() == null) {
                    saving = false;
                    return;
                }
                final Uri savedUri = (Uri) result;

                if (savedUri != null) {
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_bingo_card_saved_dialog, null);
                    ((TextView) dialogView.findViewById(R.id.photo_bingo_saved_msg)).setText(getString(R.string.photo_bingo_saved_share_msg,
                            getString(R.string.SP_INSTAGRAM_NAME)));
                    dialogView.findViewById(R.id.photo_bingo_saved_btn_no).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                        }
                    });
                    dialogView.findViewById(R.id.photo_bingo_saved_btn_yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the flag and calling onCardReset lets the host rebuild the
                            // view, which then deals a new card because the flag is unset.
                            dismissDialog();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PrefsRegistry.getMapPrefs().setFlag("BINGO_01", false);
                                    rulesCallback.onCardReset();
                                }
                            });
                        }
                    });
                    // Button lookups and listeners for share options are each guarded by a
                    // NoSuchFieldError catch, so a failure in one leaves the remaining dialog
                    // setup to run.
                    try {
                        dialogView.findViewById(R.id.photo_bingo_saved_btn_share).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissDialog();
                                shareCard(savedUri);
                            }
                        });
                    } catch (NoSuchFieldError nsfe) {
                        // Some Flavors do not have this option
                    }
                    try {
                        Button instagramBtn = (Button) dialogView.findViewById(R.id.photo_bingo_saved_btn_instagram);
                        instagramBtn.setText(getString(R.string.photo_bingo_saved_share_btn, getString(R.string.SP_INSTAGRAM_NAME)));
                        instagramBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissDialog();
                                shareToInstagram(savedUri);
                            }
                        });
                    } catch (NoSuchFieldError nsfe) {
                        // Some Flavors do not have this option
                    }
                    showDialog(dialogView);
                } else {
                    // Asks for garbage collection before the error alert, since a common cause of
                    // a null result is running out of memory while drawing.
                    System.gc();
                    (new AlertDialog.Builder(getActivity())).setTitle("Save Error").setMessage("Sorry, the application encountered an error.\nPlease Try Again.")
                            .setNeutralButton("OK", null).create().show();
                }
                // Reset on both success and failure so the complete button works again.
                saving = false;
                getActivity().supportInvalidateOptionsMenu();
            }

        }, new Object[0]);
    }

    /**
     * Sends the saved card as a JPEG share with a message. A resource flag either opens the system
     * chooser over all targets or limits the share to one app package. If that package is not
     * installed, the store listing is opened instead.
     */
    protected final void shareCard(Uri savedUri) {
        AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_share), getString(R.string.analytics_label_social));

        dismissDialog();

        // True means sharing is limited to the single app package used below.
        boolean hasTwitterOnly = PrefsRegistry.getAccountPrefs().getResBoolean(R.bool.AP_PHOTOBINGO_TWITTER_SHARE_ONLY);

        if (!hasTwitterOnly) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.photo_bingo_share_card)));
        } else {
            // Reuses the same share intent but pins it to the package; the chooser then only lists
            // that app's targets.
            if (isAppInstalled("com.twitter.android")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
                shareIntent.setPackage("com.twitter.android");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.photo_bingo_share_card)));
            } else {
                // Tries the store app link first and falls back to the web store page when no
                // activity handles the market scheme.
                try {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.twitter.android"));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException anfe) {
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.twitter.android"));
                    startActivity(rateIntent);
                }
            }
        }
    }

    /**
     * Shares straight to one app package when it is installed, logging the share first; otherwise
     * opens its store page with the same market-then-web fallback as shareCard.
     */
    protected final void shareToInstagram(Uri savedUri) {
        if (isAppInstalled("com.instagram.android")) {
            AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_share), getString(R.string.analytics_label_instagram));

            dismissDialog();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.photo_bingo_share_msg));
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, savedUri);
            shareIntent.setPackage("com.instagram.android");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.photo_bingo_share_card)));
        } else {
            try {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.instagram.android"));
                startActivity(rateIntent);
            } catch (ActivityNotFoundException anfe) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.instagram.android"));
                startActivity(rateIntent);
            }
        }
    }

    /**
     * Reports a package as installed when the package manager can return its info;
     * NameNotFoundException means it is absent.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only accepts successful camera results that carry a data URI; cancelled captures leave
        // the cell unchanged.
        if (data != null && data.getData() != null && resultCode == Activity.RESULT_OK) {
            Runnable saveImage = new Runnable() {
                @Override
                public void run() {
                    // The URI path is stored as a file path, so it must name a local file for
                    // loadPhoto's exists check to pass.
                    String photoPath = data.getData().getPath();
                    MiscPrefs mapPrefs = PrefsRegistry.getMapPrefs();

                    if (requestCode == 1) {
                        mapPrefs.setTextValue("BINGO_11", photoPath);
                        loadPhoto(photoPath, 0);
                    } else if (requestCode == 2) {
                        mapPrefs.setTextValue("BINGO_12", photoPath);
                        loadPhoto(photoPath, 1);
                    } else if (requestCode == 3) {
                        mapPrefs.setTextValue("BINGO_13", photoPath);
                        loadPhoto(photoPath, 2);
                    } else if (requestCode == 4) {
                        mapPrefs.setTextValue("BINGO_14", photoPath);
                        loadPhoto(photoPath, 3);
                    } else if (requestCode == 5) {
                        mapPrefs.setTextValue("BINGO_15", photoPath);
                        loadPhoto(photoPath, 4);
                    } else if (requestCode == 6) {
                        mapPrefs.setTextValue("BINGO_16", photoPath);
                        loadPhoto(photoPath, 5);
                    } else if (requestCode == 7) {
                        mapPrefs.setTextValue("BINGO_17", photoPath);
                        loadPhoto(photoPath, 6);
                    } else if (requestCode == 8) {
                        mapPrefs.setTextValue("BINGO_18", photoPath);
                        loadPhoto(photoPath, 7);
                    } else if (requestCode == 9) {
                        mapPrefs.setTextValue("BINGO_19", photoPath);
                        loadPhoto(photoPath, 8);
                    }
                }
            };
            // Runs on a new thread because loadPhoto decodes the bitmap; loadPhoto posts the
            // button change back to the UI thread.
            new Thread(saveImage).start();
        }
    }

    /**
     * Decodes one photo into cellPhotos and shows it as that cell's background with the text
     * cleared. It is called from the worker thread in onActivityResult and on the UI thread from
     * restoreCells.
     */
    protected final void loadPhoto(final String photoPath, final int cellIndex) {
        // A path that names no existing file does nothing, so a cell without a photo keeps its
        // prompt text.
        boolean fileExists = (new File(photoPath)).exists();
        try {
            if (fileExists) {
                AnalyticsTracker.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_bingo), getString(R.string.analytics_action_picture), cellPrompts[cellIndex]);

                // Running out of memory while decoding is caught here, so the UI update below
                // still runs.
                try {
                    cellPhotos[cellIndex] = BitmapFactory.decodeFile(photoPath, AppUtils.getBitmapOptions());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                // Button changes must happen on the UI thread because this method can be called
                // from a worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Button button = cellButtons[cellIndex];
                        button.setText("");
                        button.setBackgroundDrawable(new BitmapDrawable(cellPhotos[cellIndex]));
                        button.setCompoundDrawables(null, null, null, null);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Adding photo to photo hunt failed", e);
        }
    }

    /**
     * Rebuilds the card from prefs; missing prompt or path keys come back as the given default.
     */
    private void restoreCells() {
        final MiscPrefs mapPrefs = PrefsRegistry.getMapPrefs();

        cellPrompts = new String[] {
            mapPrefs.getTextValue("BINGO_02",""),
                    mapPrefs.getTextValue("BINGO_03",""),
                    mapPrefs.getTextValue("BINGO_04",""),
                    mapPrefs.getTextValue("BINGO_05",""),
                    mapPrefs.getTextValue("BINGO_06",""),
                    mapPrefs.getTextValue("BINGO_07",""),
                    mapPrefs.getTextValue("BINGO_08",""),
                    mapPrefs.getTextValue("BINGO_09",""),
                    mapPrefs.getTextValue("BINGO_10","")
        };

        // Photo paths are read in the same order as the prompts, so index p of each array belongs
        // to cell p.
        String[] cellPhotoPath = new String[] {
            mapPrefs.getTextValue("BINGO_11",""),
                    mapPrefs.getTextValue("BINGO_12",""),
                    mapPrefs.getTextValue("BINGO_13",""),
                    mapPrefs.getTextValue("BINGO_14",""),
                    mapPrefs.getTextValue("BINGO_15",""),
                    mapPrefs.getTextValue("BINGO_16",""),
                    mapPrefs.getTextValue("BINGO_17",""),
                    mapPrefs.getTextValue("BINGO_18",""),
                    mapPrefs.getTextValue("BINGO_19","")
        };

        // Text is set first, then loadPhoto replaces it with the photo when one exists on disk.
        for (int p = 0; p < cellButtons.length; p++) {
            cellButtons[p].setText(cellPrompts[p]);
            loadPhoto(cellPhotoPath[p], p);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 134 matches the storage request made from onClick; a grant retries saveCard, and
        // any other code is passed to the superclass.
        switch(requestCode) {
            case 134: {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCard();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * Implemented by the host activity: onRulesClicked opens the rules, and onCardReset is called
     * after the saved-card flag is cleared so a new card can be shown.
     */
    public interface RulesCallback {
        void onRulesClicked();
        void onCardReset();
    }
}
