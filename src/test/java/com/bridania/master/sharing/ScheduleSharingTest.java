package com.bridania.master.sharing;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.bridania.master.lineup.schedule.v2.FriendsScheduleSharingFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.saves.ScheduledEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.SocialRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sharing the schedule with Facebook friends and reading theirs, through the Parse server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSharingTest {

    private SocialRoutes routes;

    @Before
    public void setUp() throws Exception {
        routes = SharingTestSupport.setUp();
        routes.addFriend(SharingTestSupport.TOKEN, "2002", "Bo");
        routes.addFriend(SharingTestSupport.TOKEN, "2003", "Cy");
        routes.saveParseObject("Schedule", JsonParser.parseString("{\"userId\":\"2002\",\"eventIds\":[1001,1003]}").getAsJsonObject());
        SharingTestSupport.logIn();
    }

    @After
    public void tearDown() throws Exception {
        SharingTestSupport.tearDown();
    }

    private JsonObject myPublishedSchedule() {
        for (JsonObject schedule : routes.parseObjects("Schedule")) {
            if (schedule.get("userId").getAsString().equals(SharingTestSupport.ME)) return schedule;
        }
        return null;
    }

    @Test
    public void scheduledEventIsPublishedAndFriendsSchedulesAreRead() throws Exception {
        ScheduleSharing.setEnabled(true);
        ScheduleSharing.setSharing(true);
        ScheduleSharing.register();
        new ScheduledEvent(1002).toggleSchedule();
        SharingTestSupport.await(() -> myPublishedSchedule() != null
                && myPublishedSchedule().get("eventIds").toString().equals("[1002]"));

        assertEquals(Arrays.asList(1002L), ScheduleSharing.loadSchedules());
        List<FacebookFriend> attending = FacebookShareRepository.findFriendsAttending(1001L);
        assertEquals(1, attending.size());
        assertEquals("Bo", attending.get(0).name);
        assertEquals(Arrays.asList(1001L, 1003L), ScheduleSharing.load().getFriendSharing("2002").eventIds);
        assertNull(ScheduleSharing.getFriendSharing("2003"));

        List<Schedule> schedules = ScheduleSharing.buildSchedules(FacebookShareRepository.fetchFriends());
        assertEquals(1, ScheduleSharing.getSchedulesForEvent(1003, schedules).size());
        assertEquals(0, ScheduleSharing.getSchedulesForEvent(1002, schedules).size());
    }

    @Test
    public void changesWaitForALineupScreenAndSharingOffWithdrawsTheSchedule() throws Exception {
        ScheduleSharing.setEnabled(true);
        ScheduleSharing.setSharing(true);
        new ScheduledEvent(1001).toggleSchedule();
        Thread.sleep(300);
        assertNull(myPublishedSchedule());

        ScheduleSharing.register();
        SharingTestSupport.await(() -> myPublishedSchedule() != null);
        ScheduleSharing.unregister();

        ScheduleSharing.setSharing(false);
        ScheduleSharing.persist();
        SharingTestSupport.await(() -> myPublishedSchedule() == null);
    }

    @Test
    public void sharingTurnedOffInTheSettingsPublishesNothing() throws Exception {
        ScheduleSharing.setEnabled(false);
        ScheduleSharing.setSharing(true);
        assertFalse(ScheduleSharing.isSharing());
        assertTrue(ScheduleSharing.loadSchedules().isEmpty());
        ScheduleSharing.register();
        Thread.sleep(300);
        assertNull(myPublishedSchedule());
    }

    @Test
    public void friendsPageOfMyScheduleListsTheFriendsSchedules() throws Exception {
        ScheduleSharing.setSharing(true);
        Activity schedule = AppStart.start(AppStart.clickMenu(SharingTestSupport.firstScreen(), "onClickMySchedule", null));
        final ScheduleSharingFragment pages = (ScheduleSharingFragment) ((FragmentActivity) schedule)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        pages.selectPage(pages.createPages().get(1));
        SharingTestSupport.await(() -> friendsPage(pages) != null && friendsPage(pages).getListAdapter() != null);

        FriendsScheduleSharingFragment friends = friendsPage(pages);
        assertEquals(View.VISIBLE, friends.getView().findViewById(R.id.my_friend_schedule_sharing_me_empty_new).getVisibility());
        assertEquals("None of your friends share a schedule yet",
                ((TextView) friends.getView().findViewById(R.id.my_schedule_friends_text)).getText().toString());
        assertEquals(1, friends.getListAdapter().getCount());
    }

    private static FriendsScheduleSharingFragment friendsPage(ScheduleSharingFragment pages) {
        for (Fragment fragment : pages.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FriendsScheduleSharingFragment && fragment.getView() != null) return (FriendsScheduleSharingFragment) fragment;
        }
        return null;
    }

    @Test
    public void storedSchedulesServeWhenTheServerFails() throws Exception {
        ScheduleSharing.setEnabled(true);
        ScheduleSharing.loadSchedules();
        List<FacebookFriend> friends = FacebookShareRepository.fetchFriends();
        StandInServer.removeRoute(routes);

        List<Schedule> schedules = ScheduleSharing.buildSchedules(friends);
        assertEquals(1, schedules.size());
        assertEquals("2002", schedules.get(0).userId);
        assertTrue(FacebookShareRepository.fetchFriends().isEmpty());
    }
}
