/*
 * Second stage of the photo flow: shows a FilterFragment on the cropped image. When the fragment
 * reports the finished image through onImageReady, the activity either swaps in a
 * PhotoShareFragment or finishes. imageUri holds that finished image: it is saved across
 * recreation, attached by each share action and returned to the caller on finish. The share dialog
 * offers email to a configured address, plain email, a general chooser and Instagram. Only one
 * dialog is tracked at a time, through the dialog field and dismissDialog.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.FontResource;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ReflectionUtils;
import com.bridania.master.util.TypefaceSpan;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.TintedDrawable;

public class FilterActivity extends BaseActivity implements FilterFragment.FilterListener, PhotoShareFragment.FilterShareListener {

    /**
     * Share text read from the Twitter handle pref in onCreate. It is prefixed with "#" unless it
     * already contains one anywhere, so "fest" becomes "#fest" while "#fest" stays as is. Being
     * static, it holds the value from the last created instance.
     */
    private static String hashtag;

    /**
     * The target class is loaded by name from the launch_filter_activity string resource through
     * ReflectionUtils. The extras match the keys read in onCreate, with ShowShare always true.
     */
    public static Intent newIntent(Context context, Uri uri, boolean autoSave, boolean fromCamera) {
        Intent intent = new Intent(context, ReflectionUtils.loadClass(context, context.getString(R.string.launch_filter_activity)));
        intent.putExtra("Data", uri);
        intent.putExtra("Source", "CroppedImage");
        intent.putExtra("AutoSave", autoSave);
        intent.putExtra("ShowShare", true);
        intent.putExtra("OpenedFromOutside", fromCamera);
        return intent;
    }

    /**
     * The finished image, set by onImageReady or restored from saved state. It is null until then.
     */
    protected Uri imageUri;
    protected boolean showShare;
    protected Dialog dialog;
    protected boolean openedFromOutside = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setTitle(R.string.camera_edit_photo);
        hashtag = PrefsRegistry.getSocialPrefs().getTwitterHandle();
        if(!hashtag.contains("#")) {
            hashtag = "#" + hashtag;
        }
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and only the flags and the result URI are reloaded.
        if (savedInstanceState == null) {
            final Bundle extra = getIntent().getExtras();
            final String source = BundleUtils.getRequired("Source", extra);
            final Uri data = BundleUtils.getRequired("Data", extra);
            final boolean autoSave = BundleUtils.getOrDefault("AutoSave", false, extra);
            final int screenWidth = BundleUtils.getOrDefault("ScreenWidth", -1, extra);
            final int regulatorWidth = BundleUtils.getOrDefault("RegulatorWidth", -1, extra);
            showShare = BundleUtils.getOrDefault("ShowShare", true, extra);
            openedFromOutside = BundleUtils.getOrDefault("OpenedFromOutside",false,extra);

            final FilterFragment filterFragment;
            // Both widths at -1, the default when the extras are missing, selects the short
            // factory. If either one is given, both are passed, even when the other is still -1.
            if (screenWidth == -1 && regulatorWidth == -1) {
                filterFragment = FilterFragment.newInstance(source, data, autoSave);
            } else {
                filterFragment = FilterFragment.newInstance(source, data, autoSave, screenWidth, regulatorWidth);
            }

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, filterFragment);
            transaction.commit();
        } else {
            final Bundle extra = getIntent().getExtras();
            showShare = BundleUtils.getOrDefault("ShowShare", true, extra);
            openedFromOutside = BundleUtils.getOrDefault("OpenedFromOutside",false,extra);
            final String imageStr = savedInstanceState.getString("ImageUri");
            if (imageStr != null) {
                imageUri = Uri.parse(imageStr);
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Finds the platform "up" view by its resource name and tints its arrow white with
        // SRC_ATOP. The null checks cover a missing view or drawable.
        final ImageView up = (ImageView)findViewById(Resources.getSystem().getIdentifier("up", "id", "android"));
        if (up != null) {
            Drawable upArrow = up.getDrawable();
            if (upArrow != null) {
                final int color = getResources().getColor(R.color.white);
                upArrow = new TintedDrawable(new Drawable[] {upArrow}, color, color, PorterDuff.Mode.SRC_ATOP);
                up.setImageDrawable(upArrow);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 ends this activity whatever the result code.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void setTitle(final int textResId) {

        SpannableString s = new SpannableString(getString(textResId));
        s.setSpan(new TypefaceSpan(this, FontResource.ROBOTO_BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setTitle(textResId);
    }

    @Override
    public void finish() {
        // The result is set only once a finished image exists. Finishing earlier leaves the
        // default result.
        if (this.imageUri != null) {
            Intent returnData = new Intent();
            returnData.putExtra(Intent.EXTRA_STREAM, imageUri);
            returnData.setData(imageUri);
            setResult(Activity.RESULT_OK, returnData);
        }
        // When not opened from outside, CameraActivity is passed to startClassClosingDrawer before
        // this activity ends.
        if(!openedFromOutside) {
            startClassClosingDrawer(this, CameraActivity.class);
        }

        super.finish();
    }

    @Override
    public final void onCancel() {
        finish();
    }

    @Override
    public final void onImageReady(final Uri imageUri) {
        // Stored first so that finish and the share actions have the URI. With showShare false the
        // activity ends at once and returns it.
        this.imageUri = imageUri;
        if (showShare) {
            setTitle(R.string.camera_share_photo);
            final PhotoShareFragment shareFragment = PhotoShareFragment.newInstance(this.imageUri);

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, shareFragment);
            transaction.commit();
        } else {
            finish();
        }
    }

    /**
     * Shows a dialog whose OK button emails imageUri to the camera address from the account prefs.
     * Any open dialog is dismissed first, so the field holds only the new one.
     */
    protected final void showEmailDialog() {
        final View customView = LayoutInflater.from(this).inflate(R.layout.camera_fest_email_dialog, null);

        FestButton okBtn = (FestButton) customView.findViewById(R.id.camera_fest_email_dialog_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] recipients = new String[] { PrefsRegistry.getAccountPrefs().getCameraEmail() };
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.camera_fest_email_subject));

                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.camera_fest_email_body));

                emailIntent.setType("message/rfc822");

                //add Uri to extra stream
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, "Email Photo!"));

            }
        });

        dismissDialog();
        dialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Presents a share dialog to the user.
     */
    @Override
    public final void onShare() {
        final View customView = LayoutInflater.from(this).inflate(R.layout.camera_share_dialog, null);

        Button emailBtn = (Button) customView.findViewById(R.id.camera_share_btn_fest_email);
        // The button for the app's own email address is shown and wired up only when its title
        // string is non-empty.
        if (!TextUtils.isEmpty(getString(R.string.camera_fest_email_btn_title))) {
            emailBtn.setVisibility(View.VISIBLE);
            emailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismissDialog();
                    showEmailDialog();
                }
            });
        }

        Button no = (Button) customView.findViewById(R.id.camera_share_btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                dismissDialog();
            }
        });

        Button email = (Button) customView.findViewById(R.id.camera_share_btn_email);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                dismissDialog();

                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                     getResources().getString(R.string.camera_share_email_subject));

                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, getString(R.string.camera_share_email_title)));
            }
        });

        Button share = (Button) customView.findViewById(R.id.camera_share_btn_socialize);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                dismissDialog();

                Intent commonShare = new Intent(Intent.ACTION_SEND);
                commonShare.putExtra(Intent.EXTRA_TEXT, hashtag);

                commonShare.setType("image/jpeg");
                commonShare.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(commonShare, getString(R.string.camera_share)));
            }
        });

        Button instagram = (Button) customView.findViewById(R.id.camera_share_btn_instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // With Instagram installed, the share is aimed at its package. Otherwise the store
                // page opens, first through the market scheme and, if no app handles that, through
                // the web URL; in that case the dialog stays open.
                if (isPackageInstalled("com.instagram.android")) {
                    dismissDialog();
                    Intent iIntent = new Intent(Intent.ACTION_SEND);
                    iIntent.putExtra(Intent.EXTRA_TEXT, hashtag);
                    iIntent.setType("image/jpeg");
                    iIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    iIntent.setPackage("com.instagram.android");

                    startActivity(Intent.createChooser(iIntent, getString(R.string.camera_share)));
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                    }
                }

            }
        });

        dismissDialog();
        dialog = new Dialog(this, R.style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(customView);
        // Back press does not close this dialog; its buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Dismisses the dialog currently shown, if any.
     */
    protected final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes repeated calls no-ops.
            dialog = null;
        }
    }

    /**
     * Checks whether the given package is installed or not.
     * @param packageName the package name to check.
     * @return True if the package is installed, false otherwise.
     */
    protected final boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Read back as "ImageUri" in onCreate when the activity is recreated.
        if (imageUri != null) {
            outState.putString("ImageUri", imageUri.toString());
        }

        super.onSaveInstanceState(outState);
    }
}
