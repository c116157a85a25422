package com.bridania.master.sharing;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.facebook.sharing.FacebookShareRepository;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrevel.access.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlayServicesLocation;
import standin.SocialRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the last location with Facebook friends and showing theirs, through the Parse server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationSharingTest.PlayServicesInstalled.class)
public class LocationSharingTest {

    /** Play services is installed: its check that the package is signed by Google can't pass here. */
    @Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
    public static class PlayServicesInstalled {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    private SocialRoutes routes;

    @Before
    public void setUp() throws Exception {
        // Play services' location service is what the app's GoogleApiClient binds to.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayServicesLocation.intent(), null,
                PlayServicesLocation.broker(app));
        routes = SharingTestSupport.setUp();
        routes.addFriend(SharingTestSupport.TOKEN, "2002", "Bo");
        routes.saveParseObject("LocationShare", JsonParser.parseString("{\"userId\":\"2002\",\"latitude\":52.5,"
                + "\"longitude\":13.4,\"timestamp\":{\"__type\":\"Date\",\"iso\":\"2027-06-01T12:00:00.000Z\"}}").getAsJsonObject());
        SharingTestSupport.logIn();
        LocationSharing.enable();
    }

    @After
    public void tearDown() throws Exception {
        SharingTestSupport.tearDown();
    }

    private JsonObject myPublishedLocation() {
        for (JsonObject share : routes.parseObjects("LocationShare")) {
            if (share.get("userId").getAsString().equals(SharingTestSupport.ME)) return share;
        }
        return null;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1814018400000L);
        return location;
    }

    /** A location fix arrives on the device. */
    private static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location(latitude, longitude));
    }

    @Test
    public void sharedLocationIsPublishedAndFriendsLocationsAreRead() throws Exception {
        LocationSharing.setSharing(true);
        LocationSharing.updateLocation(location(51.0, 7.0));
        SharingTestSupport.await(() -> myPublishedLocation() != null);
        assertEquals(51.0, myPublishedLocation().get("latitude").getAsDouble(), 0);

        List<LocationShare> shares = LocationSharing.getFriendShares(FacebookShareRepository.fetchFriends());
        assertEquals(1, shares.size());
        assertEquals("Bo", shares.get(0).getFriend().name);
        assertEquals(13.4, shares.get(0).longitude, 0);
        assertNotNull(LocationSharing.getFriendSharing("2002"));

        final AtomicReference<LocationShare> mine = new AtomicReference<>();
        LocationSharing.fetchLocationShare(SharingTestSupport.ME, new LocationSharing.Callback() {
            @Override
            public void onLocationShareLoaded(LocationShare locationShare) {
                mine.set(locationShare);
            }

            @Override
            public void onError() {
            }
        });
        SharingTestSupport.await(() -> mine.get() != null);
        assertEquals(7.0, mine.get().longitude, 0);
        assertEquals(1814018400000L, mine.get().timestamp.getTime());
    }

    @Test
    public void notSharingPublishesNothingAndStoppingWithdraws() throws Exception {
        LocationSharing.updateLocation(location(51.0, 7.0));
        Thread.sleep(300);
        assertNull(myPublishedLocation());

        LocationSharing.setSharing(true);
        LocationSharing.updateLocation(location(51.0, 7.0));
        SharingTestSupport.await(() -> myPublishedLocation() != null);
        LocationSharing.setSharing(false);
        SharingTestSupport.await(() -> myPublishedLocation() == null);
        assertTrue(routes.parseObjects("LocationShare").size() == 1);
    }

    @Test
    public void appStartPublishesTheDeviceLocation() throws Exception {
        LocationSharing.setSharing(true);
        locate(51.0, 7.0);
        AppStart.toFirstScreen();
        SharingTestSupport.await(() -> myPublishedLocation() != null);
        assertEquals(51.0, myPublishedLocation().get("latitude").getAsDouble(), 0);
        assertEquals(7.0, myPublishedLocation().get("longitude").getAsDouble(), 0);
    }

    @Test
    public void signedOutAppStartOnlySavesTheDeviceLocation() throws Exception {
        LocationSharing.setSharing(true);
        AccessToken.setCurrentAccessToken(null);
        locate(51.0, 7.0);
        AppStart.toFirstScreen();
        SharingTestSupport.await(() -> PrefsRegistry.getConfig().getSavedLongitude() == 7.0);
        Thread.sleep(300);
        assertNull(myPublishedLocation());
    }
}
