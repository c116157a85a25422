package com.bridania.master.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.camera.CropImage;
import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.radio.MediaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera (menu "Camera"): pick or receive a photo, crop it square, filter it and share it. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private Uri photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Runs the crop screen the camera screen started and hands its result back. */
    private Intent crop(CameraActivity camera) {
        Intent cropIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void pickedPhotoIsCroppedSquareFilteredAndShared() throws Exception {
        Database db = DatabaseManager.getActiveAppDatabase();
        ContentValues filter = new ContentValues();
        filter.put("FilterId", 7);
        filter.put("FilterName", "Red");
        filter.put("JsonArrayIndexColumn", 0);
        db.insertRow("Filters", filter);
        ContentValues overlay = new ContentValues();
        overlay.put("FilterId", 7);
        overlay.put("OrderNum", 1);
        overlay.put("BlendModeId", 1);
        overlay.put("R", 255);
        overlay.put("G", 0);
        overlay.put("B", 0);
        overlay.put("A", 1.0);
        db.insertRow("ColorOverlays", overlay);

        Intent intent = MediaTestSupport.clickMenu("onClickCamera", null);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        com.zalrevel.access.AppStart.withOnClick(camera.getWindow().getDecorView(), "onClickPhotos", null).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(300, 200)));

        Intent filterIntent = crop(camera);
        assertEquals(FilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        Bitmap cropped = decode(((Uri) filterIntent.getParcelableExtra("Data")).getPath());
        assertEquals(cropped.getWidth(), cropped.getHeight());

        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        RecyclerView strip = (RecyclerView) filters.findViewById(R.id.recycler_view);
        await(() -> strip.getAdapter() != null);
        assertEquals(2, strip.getAdapter().getItemCount());
        ((FilterAdapter) strip.getAdapter()).filterClickListener.onFilterClick(1);
        ImageView image = (ImageView) filters.findViewById(R.id.image);
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);

        filters.findViewById(R.id.filter_done).performClick();
        MediaTestSupport.await(() -> filters.findViewById(R.id.filter_share) != null);
        filters.findViewById(R.id.filter_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_socialize).performClick();
        Intent chooser = shadowOf(filters).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        int pixel = decode(shared.getPath()).getPixel(5, 5);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void photoSharedFromAnotherAppGoesStraightToTheCropper() throws Exception {
        // The first camera screen of a process: its crop size (kept across screens) is not set yet.
        for (String size : new String[]{"width", "height"}) {
            java.lang.reflect.Field field = CameraActivity.class.getDeclaredField(size);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        Intent shared = new Intent(Intent.ACTION_SEND).setDataAndType(photo(120, 160), "image/jpeg");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shared).setup().get();
        Intent filterIntent = crop(camera);
        assertTrue(filterIntent.getBooleanExtra("OpenedFromOutside", false));
        Bitmap cropped = decode(((Uri) filterIntent.getParcelableExtra("Data")).getPath());
        int side = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(side + "x" + side, cropped.getWidth() + "x" + cropped.getHeight());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void photoSharedWithNoStorageToCopyItToOpensNoCropper() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Intent shared = new Intent(Intent.ACTION_SEND).setDataAndType(photo(120, 160), "image/jpeg");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shared).setup().get();
        assertNull(shadowOf(camera).getNextStartedActivity());
    }
}
