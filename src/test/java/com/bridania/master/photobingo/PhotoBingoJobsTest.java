package com.bridania.master.photobingo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.config.PrefsRegistry;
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
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import standin.MediaRoutes;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo bingo (menu "Photo Bingo"): card from the server's cards file, a photo per cell, saving the card. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBingoJobsTest {

    private static final int[] CELLS = {R.id.btn_pos1, R.id.btn_pos2, R.id.btn_pos3, R.id.btn_pos4, R.id.btn_pos5,
            R.id.btn_pos6, R.id.btn_pos7, R.id.btn_pos8, R.id.btn_pos9};

    private MediaRoutes routes;
    private PhotoBingoActivity bingo;

    @Before
    public void setUp() throws Exception {
        routes = MediaTestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PrefsRegistry.getMapPrefs().setFlag("BINGO_01", false);
        Intent intent = MediaTestSupport.clickMenu("onClickPhotoBingo", null);
        bingo = Robolectric.buildActivity(PhotoBingoActivity.class, intent).setup().get();
        await(() -> PhotoBingoCards.getRandomCenterCard() != null);
    }

    private String cell(int index) {
        return ((Button) bingo.findViewById(CELLS[index])).getText().toString();
    }

    private void choose(int buttonId) {
        bingo.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void officialCardPutsTheCenterCardInTheMiddleAndRandomCardUsesEveryCard() throws Exception {
        choose(R.id.btn_photobingo_use_offical_card);
        assertEquals("Stage", cell(0));
        assertEquals("Hat", cell(3));
        assertEquals("Festival logo", cell(4));
        assertEquals("Selfie", cell(5));
        assertEquals("Crowd", cell(8));

        PrefsRegistry.getMapPrefs().setFlag("BINGO_01", false);
        bingo = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        choose(R.id.btn_photobingo_use_generated_card);
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < 9; i++) shown.add(cell(i));
        List<String> random = Arrays.asList("Guitar", "Drum", "Sign", "Balloon", "Tent", "Light", "Cup", "Map", "Bike");
        assertEquals(new HashSet<>(random), shown);
    }

    @Test
    public void prizesButtonOpensTheListOfPrizes() {
        choose(R.id.btn_photobingo_prizes);
        Intent intent = shadowOf(bingo).getNextStartedActivity();
        assertEquals(PhotoBingoPrizesActivity.class.getName(), intent.getComponent().getClassName());
        PhotoBingoPrizesActivity prizes = Robolectric.buildActivity(PhotoBingoPrizesActivity.class, intent).setup().get();
        android.widget.ListView list = (android.widget.ListView) prizes.findViewById(android.R.id.list);
        assertEquals("[Festival T-shirt, Meet and greet passes]",
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)).toString());
    }

    @Test
    public void photoTakenForACellMarksItAndTheSavedCardCanBeShared() throws Exception {
        choose(R.id.btn_photobingo_use_offical_card);
        bingo.findViewById(R.id.btn_pos5).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Festival logo", ((TextView) prompt.findViewById(R.id.photo_bingo_prompt)).getText().toString());
        prompt.findViewById(R.id.photo_bingo_retake_btn_yes).performClick();
        Intent camera = shadowOf(bingo).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("start_for_result", false));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cell5.jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(bingo).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        await(() -> cell(4).isEmpty());
        assertEquals(photo.getPath(), PrefsRegistry.getMapPrefs().getTextValue("BINGO_15", null));

        // the card and its photo stay when the screen opens again
        bingo = Robolectric.buildActivity(PhotoBingoActivity.class).setup().get();
        await(() -> cell(4).isEmpty());
        assertEquals("Stage", cell(0));

        bingo.findViewById(R.id.complete_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.photo_bingo_saved_msg) != null);
        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.photo_bingo_saved_btn_share).performClick();
        Intent chooser = shadowOf(bingo).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(card);
        assertTrue(new File(card.getPath()).isFile());
    }
}
