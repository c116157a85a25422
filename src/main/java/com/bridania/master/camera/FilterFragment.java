package com.bridania.master.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filter.Filter;
import com.bridania.master.util.AppUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the cropped photo with the filter strip; a tapped filter is drawn over the photo, and Done saves the
 * shown image and hands its Uri to the host.
 */
public class FilterFragment extends BaseFragment {

    public interface FilterListener {
        void onCancel();
        void onImageReady(Uri imageUri);
    }

    boolean applyingFilter;
    Bitmap image;
    private Bitmap filtered;
    private ImageView imageView;
    private RecyclerView filterList;
    private FilterListener listener;

    public static FilterFragment newInstance(String source, Uri data, boolean autoSave) {
        return newInstance(source, data, autoSave, -1, -1);
    }

    /** screenWidth is the width the photo is decoded for, regulatorWidth the height of the filter strip (-1: default). */
    public static FilterFragment newInstance(String source, Uri data, boolean autoSave, int screenWidth, int regulatorWidth) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("Source", source);
        args.putParcelable("Data", data);
        args.putBoolean("AutoSave", autoSave);
        args.putInt("ScreenWidth", screenWidth);
        args.putInt("RegulatorWidth", regulatorWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getActivityAs(FilterListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.image);
        filterList = (RecyclerView) view.findViewById(R.id.recycler_view);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        int regulatorWidth = getArguments().getInt("RegulatorWidth", -1);
        if (regulatorWidth != -1) {
            filterList.getLayoutParams().height = regulatorWidth;
        }
        setClickListeners(R.id.filter_cancel, R.id.filter_done);

        Uri data = BundleUtils.getRequired("Data", getArguments());
        int screenWidth = getArguments().getInt("ScreenWidth", -1);
        image = decode(data, screenWidth != -1 ? screenWidth : AppUtils.getScreenWidth(getActivity()));
        filtered = image;
        imageView.setImageBitmap(image);
        new FilterListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.filter_cancel) {
            listener.onCancel();
        } else if (id == R.id.filter_done && !applyingFilter && filtered != null) {
            Uri saved = save(filtered);
            if (saved != null) {
                listener.onImageReady(saved);
            }
        } else {
            super.onClick(view);
        }
    }

    /** Draws the filter over the photo off the main thread; the overlay images are fetched from their URLs first. */
    final void applyFilter(final Filter filter) {
        applyingFilter = true;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Map<String, Bitmap> overlayImages = new HashMap<>();
                for (String url : filter.getImageOverlayUrls()) {
                    InputStream stream = ImageCache.openUrlStream(url);
                    if (stream != null) {
                        overlayImages.put(url, AppUtils.decodeBitmapStream(stream));
                    }
                }
                return filter.apply(image, overlayImages);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                filtered = result;
                if (imageView != null) {
                    imageView.setImageBitmap(result);
                }
                applyingFilter = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap decode(Uri uri, int width) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getActivity().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** With AutoSave the photo goes to the gallery folder; otherwise it is written to the app's cache. */
    private Uri save(Bitmap bitmap) {
        if (getArguments().getBoolean("AutoSave", false)) {
            String path = AppUtils.saveBitmapToGallery(getActivity(), bitmap);
            return path == null ? null : Uri.fromFile(new File(path));
        }
        File file = new File(getActivity().getCacheDir(), "filtered_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Loads the filters from the app database and fills the filter strip. */
    static final class FilterListTask extends AsyncTask<Void, Void, List<Filter>> {
        final FilterFragment fragment;
        private final Context context;

        FilterListTask(FilterFragment fragment) {
            this.fragment = fragment;
            this.context = fragment.getActivity().getApplicationContext();
        }

        @Override
        protected List<Filter> doInBackground(Void... params) {
            return Filter.loadAll(context);
        }

        @Override
        protected void onPostExecute(List<Filter> filters) {
            if (fragment.getActivity() == null) {
                return;
            }
            FilterAdapter adapter = new FilterAdapter(fragment.getActivity(), filters);
            adapter.filterClickListener = new FilterClickListener(this, filters);
            fragment.filterList.setAdapter(adapter);
        }
    }
}
