/*
 * Maps RecordedRule objects to and from the RecordedRuleObject table. Values go out in two ways:
 * by position for the insert statement returned by c(), which leaves out id, and as ContentValues
 * keyed by the RecordedRuleColumns names, which do include recordId. Rows come back through the
 * cursor reader, and after an insert the new id is copied into recordId. The rule type travels as
 * its enum constant name in both directions.
 */
package com.bridania.master.developer;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.b_2;
import com.raizlabs.android.dbflow.d.a.e;
import com.raizlabs.android.dbflow.d.a.k;
import com.raizlabs.android.dbflow.d.a.o;
import com.raizlabs.android.dbflow.e.g;
import com.raizlabs.android.dbflow.e.h;

public final class RecordedRuleModelAdapter extends h {

    public RecordedRuleModelAdapter(b_2 db) {
        super(db);
    }

    @Override
    public final Class<RecordedRule> a() {
        return RecordedRule.class;
    }

    @Override
    public final String b() {
        return "`RecordedRuleObject`";
    }

    @Override
    public final void a(com.raizlabs.android.dbflow.e.a.f wrapper, g model) {
        RecordedRule m = (RecordedRule) model;
        // Positions 1 to 4 follow the four placeholders of the insert statement: ruleId, name,
        // type, timestamp. The one-argument call is used when the name or type is null.
        wrapper.a(1, m.ruleId);
        if (m.ruleName != null) {
            wrapper.a(2, m.ruleName);
        } else {
            wrapper.a(2);
        }
        String type;
        if (m.ruleType != null) {
            // name() is stored rather than the label, so geo is written as geo and not Geofence,
            // which matches the valueOf used when reading.
            type = m.ruleType.name();
        } else {
            type = null;
        }
        if (type != null) {
            wrapper.a(3, type);
        } else {
            wrapper.a(3);
        }
        wrapper.a(4, m.timestamp);
    }

    @Override
    public final void a(ContentValues contentValues, g model) {
        RecordedRule m = (RecordedRule) model;
        contentValues.put(RecordedRuleColumns.idColumn.c(), m.recordId);
        contentValues.put(RecordedRuleColumns.ruleIdColumn.c(), m.ruleId);
        if (m.ruleName != null) {
            contentValues.put(RecordedRuleColumns.nameColumn.c(), m.ruleName);
        } else {
            contentValues.putNull(RecordedRuleColumns.nameColumn.c());
        }
        String type;
        if (m.ruleType != null) {
            type = m.ruleType.name();
        } else {
            type = null;
        }
        if (type != null) {
            contentValues.put(RecordedRuleColumns.typeColumn.c(), type);
        } else {
            contentValues.putNull(RecordedRuleColumns.typeColumn.c());
        }
        contentValues.put(RecordedRuleColumns.timestampColumn.c(), m.timestamp);
    }

    @Override
    public final void a(Cursor cursor, g object) {
        RecordedRule modle = (RecordedRule) object;
        // getColumnIndex returns -1 for an absent column. An absent or NULL value resets the field
        // to 0 or null, so nothing is left over from an earlier row.
        int col_id = cursor.getColumnIndex("id");
        if (col_id != -1 && !cursor.isNull(col_id)) {
            modle.recordId = cursor.getLong(col_id);
        } else {
            modle.recordId = 0L;
        }
        int col_ruleId = cursor.getColumnIndex("ruleId");
        if (col_ruleId != -1 && !cursor.isNull(col_ruleId)) {
            modle.ruleId = cursor.getLong(col_ruleId);
        } else {
            modle.ruleId = 0L;
        }
        int col_name = cursor.getColumnIndex("name");
        if (col_name != -1 && !cursor.isNull(col_name)) {
            modle.ruleName = cursor.getString(col_name);
        } else {
            modle.ruleName = null;
        }
        int col_type = cursor.getColumnIndex("type");
        if (col_type != -1 && !cursor.isNull(col_type)) {
            // valueOf needs the exact constant name, such as geo; any other text throws
            // IllegalArgumentException.
            modle.ruleType = RecordedRule.RuleType.valueOf(cursor.getString(col_type));
        } else {
            modle.ruleType = null;
        }
        int col_timestamp = cursor.getColumnIndex("timestamp");
        if (col_timestamp != -1 && !cursor.isNull(col_timestamp)) {
            modle.timestamp = cursor.getLong(col_timestamp);
        } else {
            modle.timestamp = 0L;
        }
    }

    @Override
    public final String c() {
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public final String d() {
        // id is an AUTOINCREMENT primary key assigned by the database. That is why the insert
        // statement leaves it out and why recordId is set afterwards from the insert id.
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`ruleId` INTEGER,`name` TEXT,`type` null,`timestamp` INTEGER);";
    }

    /**
     * Shared by a(g) and the existence check, so both identify a row by recordId alone.
     */
    private static e primaryKeyCondition(RecordedRule model) {
        e clause = e.h();
        clause.a(RecordedRuleColumns.idColumn.b(model.recordId));
        return clause;
    }

    @Override
    public final e a(g model) {
        RecordedRule modle = (RecordedRule) model;
        return primaryKeyCondition(modle);
    }

    @Override
    public final void a(g model, Number insertId) {
        ((RecordedRule) model).recordId = insertId.longValue();
    }

    @Override
    public final boolean a(g model, com.raizlabs.android.dbflow.e.a.g db) {
        RecordedRule modle = (RecordedRule) model;
        // A recordId of 0, the default on a new object, short-circuits to false with no query.
        // Otherwise the result depends on the key query's value being above zero.
        if (modle.recordId > 0 && new o(k.a()).a(RecordedRule.class).a(primaryKeyCondition(modle)).a(db) > 0L) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final g e() {
        return new RecordedRule();
    }
}
