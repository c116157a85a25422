package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.radio.history.RadioHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.MediaRoutes;

import static com.bridania.master.radio.MediaTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Internet radio (menu "Radio"): stream, now-playing feed, notification, history. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobsTest {

    private MediaRoutes routes;
    private RadioActivity radio;

    @Before
    public void setUp() throws Exception {
        routes = MediaTestSupport.setUp(); // the package turns the radio history on
    }

    @After
    public void tearDown() {
        RadioStreamPlayer player = RadioStreamPlayer.getInstance(RuntimeEnvironment.getApplication());
        player.stop();
        player.songHistory.clear();
    }

    private void openRadioAndPlay() throws Exception {
        Intent intent = MediaTestSupport.clickMenu("onClickRadio", null);
        assertEquals(RadioActivity.class.getName(), intent.getComponent().getClassName());
        radio = Robolectric.buildActivity(RadioActivity.class, intent).setup().get();
        radio.findViewById(R.id.radio_playpause).performClick();
        await(() -> routes.song.equals(text(R.id.radio_title)));
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(123);
    }

    @Test
    public void playShowsTheNowPlayingSongInScreenNotificationAndHistory() throws Exception {
        routes.streamDelayMs = 1500;
        openRadioAndPlay();
        assertEquals("THE LANTERNS", text(R.id.radio_artist));
        assertEquals("Harbour Sessions", text(R.id.radio_album));
        assertEquals("Morning Light", String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)));

        assertEquals(android.view.View.VISIBLE, radio.findViewById(R.id.radio_history).getVisibility());
        radio.findViewById(R.id.radio_history).performClick();
        Intent historyIntent = shadowOf(radio).getNextStartedActivity();
        RadioHistoryActivity history = Robolectric.buildActivity(RadioHistoryActivity.class, historyIntent).setup().get();
        ListView list = (ListView) history.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Morning Light", ((RadioStreamPlayer.SongInfo) list.getAdapter().getItem(0)).song);

        // The stream plays on (its notification stays) until it is stopped.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notification());
    }

    @Test
    public void historyKeepsEachSongOnceWithTheNewestFirst() throws Exception {
        openRadioAndPlay();
        RadioStreamPlayer player = RadioStreamPlayer.getInstance(radio);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.songHistory.size());

        routes.song = "Second Song";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> player.songHistory.size() == 2);
        assertEquals("Second Song", player.songHistory.get(0).song);
        assertEquals("Second Song", text(R.id.radio_title));
    }

    @Test
    public void streamDownWithdrawsThePlaybackNotification() throws Exception {
        routes.streamUp = false;
        routes.streamDelayMs = 2500;
        openRadioAndPlay();
        assertEquals("Morning Light", String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT)));
        await(() -> notification() == null);
        assertNull(notification());
    }

    @Test
    public void nowPlayingParsersReadBothFeedFormats() throws Exception {
        RadioStreamPlayer.SongInfo info = new SongXmlParser().parse(stream(
                "<SONG><TITLE>Tide</TITLE><ARTIST>Moor</ARTIST><ALBUM></ALBUM><LABEL>Indie Label</LABEL></SONG>"));
        assertEquals("Tide", info.song);
        assertEquals("Moor", info.artist);
        assertEquals("Indie Label", info.album);

        info = new XmlNowPlayingParser().parse(stream("<nowplaying-info-list><nowplaying-info>"
                + "<property name=\"track_artist_name\">Moor</property><property name=\"cue_title\">Tide</property>"
                + "</nowplaying-info></nowplaying-info-list>"));
        assertEquals("Tide", info.song);
        assertEquals("Moor", info.artist);
    }

    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
