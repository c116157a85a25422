/*
 * Defines the sponsor model and its shared reader. The reader declares the Sponsors table,
 * registers parsers for its six columns and builds Sponsor instances from cursor rows. Name, 2x
 * image and url are public fields that callers read directly. Id, 1x image and order stay private,
 * and id is exposed through getItemId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Sponsor extends Model{

    public static final ModelReader TABLE = new SponsorTable();

    private long id;
    private String image;
    public String image2x;
    public String name;
    private long order;
    public String url;




    /**
     * Private so instances are created only by SponsorTable.fromCursor.
     */
    private Sponsor() {}

    @Override
    public long getItemId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    private static final class SponsorTable extends ModelReader {

        private SponsorTable() {
            registerParser("SponsorId", new LongParser("SponsorId"));
            // Here the registration key differs from the column the parser is built with.
            // Sponsor1xImageUrl maps to SponsorImage, and the next line maps Sponsor2xImageUrl to
            // SponsorImage2x. These column names are the ones used by getCreateTableSql and
            // fromCursor.
            registerParser("Sponsor1xImageUrl", new StringParser("SponsorImage"));
            registerParser("Sponsor2xImageUrl", new StringParser("SponsorImage2x"));
            registerParser("SponsorName", new StringParser("SponsorName"));
            registerParser("SponsorOrder", new LongParser("SponsorOrder"));
            registerParser("SponsorUrl", new StringParser("SponsorUrl"));

        }

        @Override
        public String getIdColumn() {
            return "SponsorId";
        }

        @Override
        public String getCreateTableSql() {
            // The column order in this statement differs from the parser registration order.
            // Because fromCursor looks columns up by name, that order has no effect on reading.
            String sql = "CREATE TABLE IF NOT EXISTS Sponsors(SponsorId INTEGER PRIMARY KEY,SponsorImage TEXT,SponsorImage2x TEXT,SponsorOrder INTEGER,SponsorName TEXT,SponsorUrl TEXT)";
            return sql;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public String getTableName() {
            return "Sponsors";
        }

        @Override
        public Model fromCursor(Cursor cursor) {
            Sponsor model = new Sponsor();
            model.id = getLong(cursor, "SponsorId");
            model.image = getString(cursor, "SponsorImage"); // 1x Image
            model.image2x = getString(cursor, "SponsorImage2x");
            model.name = getString(cursor, "SponsorName");
            // The sort position is read as a long into the private order field.
            model.order = getLong(cursor, "SponsorOrder");
            model.url = getString(cursor, "SponsorUrl");
            return model;
        }

    }
}
