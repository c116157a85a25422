package com.bridania.master.modelcore;

import android.database.Cursor;

import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseManager;
import com.bridania.master.model.DatabaseQueries;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.zalrevel.access.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Importing a festival package: ModelCore streams it through ModelRegistry's readers into the app database. */
@RunWith(RobolectricTestRunner.class)
public class PackageImportTest {

    private Database db;

    @Before
    public void setUp() throws Exception {
        AppStart.resetProcess(); // the app's start set up its services; its databases start empty
        db = DatabaseManager.getAppDatabase(PrefsRegistry.getConfig().getAppId());
    }

    static InputStream seed() throws IOException {
        return new FileInputStream("src/main/assets/pkgs/_en1001/package.json");
    }

    private int count(String table) {
        return AppStart.count(db, table);
    }

    @Test
    public void seedPackageFillsTablesAndReadsBack() throws Exception {
        ModelCore.getInstance().update(seed(), db, false);

        assertEquals(3, count("Artists"));
        assertEquals(5, count("Events"));
        assertEquals(2, count("Stages"));
        assertEquals(3, count("EventTypes"));
        assertEquals(2, count("MapPinTypes"));
        assertEquals(3, count("POI"));
        assertEquals(2, count("Faq"));
        assertEquals(3, count("News"));
        assertEquals(1, count("Partners"));
        assertEquals(1, count("Sponsors"));

        assertEquals(5, DatabaseQueries.getAllEventIds(db).size());
        assertEquals("Main Stage", DatabaseQueries.getStageName(db, 1));
        assertEquals(2, DatabaseQueries.getMapPinIdsByTypeName(db, "Food").size());
        Event event = (Event) ModelCore.getInstance().getModel(Model.ModelType.EVENT, 1003, false);
        assertEquals(2, event.getStageId());
        Stage stage = (Stage) ModelCore.getInstance().getModel(Model.ModelType.STAGE, 2, false);
        assertEquals("Tent Stage", stage.name);
        // The package's Settings part goes into the prefs.
        assertEquals("Lakeside Festival", PrefsRegistry.getAccountPrefs().getFestivalName());
    }

    @Test
    public void secondImportReplacesRowsAndHonoursRemovals() throws Exception {
        ModelCore.getInstance().update(seed(), db, false);
        // Sections after a Settings part with AppSpecific values still import; reviews come from the reviews download only.
        String update = "{\"Package\":[{\"Settings\":{\"AppSpecific\":{\"WelcomeText\":\"Hi\"}}},"
                + "{\"EventReviews\":[{\"EventId\":1001,\"Rating\":5,\"ReviewTitle\":\"Wow\"}]},"
                + "{\"Artists\":[{\"ArtistId\":102,\"ArtistName\":\"Mira Sol Trio\"},"
                + "{\"ArtistId\":103,\"IsRemoved\":true}]}]}";
        ModelCore.getInstance().update(seed(), db, false);
        ModelCore.getInstance().update(new ByteArrayInputStream(update.getBytes(StandardCharsets.UTF_8)), db, false);
        ModelCore.getInstance().update(new ByteArrayInputStream(update.getBytes(StandardCharsets.UTF_8)), db, false);

        assertEquals(5, count("Events"));
        assertEquals(2, count("Artists"));
        assertEquals(0, count("EventReviews"));
        Cursor c = db.rawQuery("SELECT ArtistName FROM Artists WHERE ArtistId = 102");
        try {
            assertTrue(c.moveToFirst());
            assertEquals("Mira Sol Trio", c.getString(0));
        } finally {
            c.close();
        }
    }

    @Test
    public void malformedPackageLeavesDatabaseUsable() throws Exception {
        ModelCore.getInstance().update(seed(), db, false);
        String broken = "{\"Package\":[{\"Events\":[{\"EventId\":1004,\"Title\":\"Late\"},{\"EventId\":";
        ModelCore.getInstance().update(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)), db, false);
        ModelCore.getInstance().update(new ByteArrayInputStream("{\"Package\":\"none\"}".getBytes(StandardCharsets.UTF_8)), db, false);

        // The broken subpackage is rolled back whole; the rest stays and the database still takes imports.
        assertEquals(5, count("Events"));
        ModelCore.getInstance().update(seed(), db, false);
        assertEquals(5, DatabaseQueries.getAllEventIds(db).size());
    }
}
