/*
 * Local database for proximity rules, reactions, groups and time windows, built on the shared
 * Database base class. A new database gets all seven tables at once. One older than version 4 is
 * brought forward by adding a column to rules.
 */
package com.bridania.master.proximity;

import android.content.Context;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.database.Database;
import com.bridania.master.proximity.model.Group;
import com.bridania.master.proximity.model.GroupReaction;
import com.bridania.master.proximity.model.Reaction;
import com.bridania.master.proximity.model.ReactionsGroup;
import com.bridania.master.proximity.model.Rule;
import com.bridania.master.proximity.model.RuleGroup;
import com.bridania.master.proximity.model.TimeWindow;

public class ProximityDatabase extends Database {
	
	private static final String TAG = ProximityDatabase.class.getSimpleName();

	public ProximityDatabase(Context context, int versionAdjustment) {
		// The name joins a string resource prefix and versionAdjustment with a hyphen, so each
		// adjustment value opens a separate database.
		this(context, PrefsRegistry.getConfig().getResString(R.string.GP_DB_NAME_PREFIX_PROX) + "-" + versionAdjustment);
	}

    private ProximityDatabase(Context context, String dbName) {
        super(context, dbName);
    }
	
	@Override
	protected final void onCreate() {
		
		execSql(Reaction.createTableSql());
		execSql(Group.createTableSql());
		execSql(Rule.createTableSql());
		execSql(TimeWindow.createTableSql());
		execSql(RuleGroup.createTableSql());
		execSql(GroupReaction.createTableSql());
		execSql(ReactionsGroup.createTableSql());

	}

	@Override
	protected final int onUpgrade(int oldVersion, int newVersion) {
        if (oldVersion < 4){
            // A failed ALTER is logged and swallowed, and newVersion is returned either way.
            try{
                execSql("ALTER TABLE rules ADD COLUMN tone_id TEXT");
            }catch (Exception e){
                Log.e(TAG, "Global upgrade to version 4 failed", e);
            }
        }

		return newVersion;
	}
	
	@Override
	public final int getVersion() {
		// Raising this number needs a matching branch in onUpgrade for databases created at the
		// older version.
		return 4;
	}

}
