package com.bridania.master.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.TagModel;
import com.bridania.master.util.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.FestRoutes;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push tag selection: the server's tags with the festival prefix, chosen and saved to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTagSelectionTest {

    private FestRoutes fest;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        DatabaseManager.init2(app);
        PrefsRegistry.init(app);
        StandInServer.start();
        fest = new FestRoutes();
        StandInServer.addRoute(fest);
    }

    @After
    public void tearDown() {
        StandInServer.removeRoute(fest);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void prefixedTagsAreListedAndTheChosenOneIsRegisteredOnSave() throws Exception {
        PrefsRegistry.getLoginPrefs().setRegistrationId("device-token");
        fest.tags.put("1001", Arrays.asList("fest_News", "fest_Lineup", "other_News"));
        fest.devices.put("device-token", new JSONObject().put("Tags", new JSONArray()));

        PushTagSelectionActivity screen = Robolectric.buildActivity(PushTagSelectionActivity.class,
                new Intent().putExtra("on_site_mode", false)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.push_tag_list_view);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).performClick();
        screen.findViewById(R.id.push_tag_save_btn).performClick();
        waitUntil(() -> fest.devices.get("device-token").getJSONArray("Tags").length() > 0);
        JSONArray registered = fest.devices.get("device-token").getJSONArray("Tags");
        assertEquals(1, registered.length());
        assertEquals(((TagModel) list.getAdapter().getItem(1)).name, registered.getString(0));
    }
}
