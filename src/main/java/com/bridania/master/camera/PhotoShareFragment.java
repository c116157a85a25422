/*
 * Shows one image, given by URI in the fragment arguments, as a square as wide as the screen. Its
 * share and cancel buttons are forwarded to the hosting activity as FilterShareListener calls.
 * onAttach takes the listener from the activity. onViewCreated reads the URI, loads it into the
 * image view and registers the two button ids. A one-shot global-layout listener sizes the image
 * after the first layout pass. Build it with newInstance, since onViewCreated reads the
 * "image_uri" argument that newInstance stores.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleUtils;

public class PhotoShareFragment extends BaseFragment {
    private static final String TAG = PhotoShareFragment.class.getSimpleName();
    private ImageView imageView;
    private Uri imageUri;
    /**
     * Set in onAttach from the hosting activity and used by onClick for the two buttons.
     */
    private FilterShareListener listener;

    public interface FilterShareListener {
        public void onCancel();
        public void onShare();
    }

    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();
        Bundle args = new Bundle();
        {
            // The key must match the one read with BundleUtils.getRequired in onViewCreated.
            args.putParcelable("image_uri", imageUri);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getActivityAs(FilterShareListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener runs after layout, and it reads imageView only when it fires, after
        // onViewCreated has assigned it below. It removes itself first so the resize happens once
        // rather than on every later layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public final void onGlobalLayout() {
                ViewTreeObserver obs = getView().getViewTreeObserver();

                // removeGlobalOnLayoutListener is the name used before API 16.
                // removeOnGlobalLayoutListener exists only from 16 on, which is why the method
                // carries @TargetApi(16).
                if (Build.VERSION.SDK_INT < 16) {
                    obs.removeGlobalOnLayoutListener(this);
                } else {
                    obs.removeOnGlobalLayoutListener(this);
                }

                // make the image a square as wide as the screen
                int screenWidth;
                Display display = getActivity().getWindowManager().getDefaultDisplay();

                // Display.getSize exists from API 13; older versions fall back to getWidth.
                if (Build.VERSION.SDK_INT >= 13) {
                    Point size = new Point();
                    display.getSize(size);
                    screenWidth = size.x;
                } else {
                    screenWidth = display.getWidth();
                }

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                {
                    params.width = screenWidth;
                    // Height copies the width, so a 1080-pixel-wide screen gives a 1080 by 1080
                    // image view.
                    params.height = params.width;
                }
                imageView.setLayoutParams(params);
            }
        });

        imageUri = (Uri) BundleUtils.getRequired("image_uri", new Bundle[]{getArguments()});

        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageURI(imageUri);

        setClickListeners(new int[]{R.id.filter_share, R.id.filter_cancel});
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the two ids registered in onViewCreated are handled here; any other view's click is
        // passed on to BaseFragment.onClick.
        if (id == R.id.filter_share) {
            listener.onShare();
        } else if (id == R.id.filter_cancel) {
            listener.onCancel();
        } else {
            super.onClick(view);
        }
    }
}
