/*
 * Models one partner entry with its name, two image URLs, display order and link, read from the
 * Partners table. PartnerSchema creates that table, registers parsers for incoming keys and turns
 * cursor rows into Partner instances; the private constructor means fromCursor is the only source
 * of instances.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class Partner extends Model {

    public static final ModelReader SCHEMA = new PartnerSchema();

    private long partnerId;
    /**
     * image and image2x come from the PartnerImage and PartnerImage2 columns.
     */
    private String image;
    public String image2x;
    public String name;
    /**
     * Read from the PartnerOrder INTEGER column.
     */
    public long order;
    public String url;

    private Partner() {
    }

    @Override
    public final long getItemId() {
        return this.partnerId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.PARTNERS;
    }


    private final static class PartnerSchema extends ModelReader {


        @Override
        public final String getIdColumn() {
            return "PartnerId";
        }

        @Override
        public final Collection<String> getColumnNames() {
            // ModelRegistry maps this name to the schema.
            return Arrays.asList("Partners");
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.PARTNERS;
        }

        @Override
        public final String getTableName() {
            return "Partners";
        }

        @Override
        public final Model fromCursor(Cursor cursor) {
            // The cursor must be on a row; images are read from PartnerImage and PartnerImage2,
            // not from the Partner1xImageUrl and Partner2xImageUrl keys registered below.
            Partner partner = new Partner();

            partner.partnerId = getLong(cursor, "PartnerId");
            partner.image = getString(cursor, "PartnerImage");
            partner.image2x = getString(cursor, "PartnerImage2");
            partner.name = getString(cursor, "PartnerName");
            partner.order = getLong(cursor, "PartnerOrder");
            partner.url = getString(cursor, "PartnerUrl");

            return partner;
        }

        private PartnerSchema() {
            registerParser("PartnerId", new LongParser("PartnerId"));
            // The registered key differs from the parser's name here: Partner1xImageUrl is paired
            // with PartnerImage and, next line, Partner2xImageUrl with PartnerImage2, the column
            // names in the table.
            registerParser("Partner1xImageUrl", new StringParser("PartnerImage"));
            registerParser("Partner2xImageUrl", new StringParser("PartnerImage2"));
            registerParser("PartnerName", new StringParser("PartnerName"));
            registerParser("PartnerOrder", new LongParser("PartnerOrder"));
            registerParser("PartnerUrl", new StringParser("PartnerUrl"));
        }

        @Override
        public final String getCreateTableSql() {
            // Column order here need not match fromCursor, which reads each column by name.
            return "CREATE TABLE IF NOT EXISTS Partners" + "("
                    + "PartnerId INTEGER PRIMARY KEY,"
                    + "PartnerImage TEXT,"
                    + "PartnerImage2 TEXT,"
                    + "PartnerOrder INTEGER,"
                    + "PartnerName TEXT,"
                    + "PartnerUrl TEXT"
                    + ")";
        }
    }
}
