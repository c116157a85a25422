/*
 * Maps rows of the Faq table onto Faq objects and lets a FAQ be ordered by its category. FaqSchema
 * creates the table, pairs columns with parsers and fills a Faq from the cursor's current row.
 * getCategorySortOrder then uses categoryId to fetch the matching FaqCategory through the
 * ModelCore singleton and returns that category's sort order.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public class Faq extends Model {

    private static final String TAG = Faq.class.getSimpleName();

    public static final ModelReader SCHEMA = new FaqSchema();
    private long faqId;
    public String description;
    public String title;
    public long categoryId;
    private boolean isRemoved;
    public long sortOrder;

    private Faq() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ;
    }

    /**
     * Looks up the FaqCategory whose id equals categoryId through ModelCore, passing true as the
     * third argument, and narrows its long sortOrder to int. If the lookup throws, the error is
     * logged with the id and a fixed 999 is returned instead of propagating the exception.
     */
    public int getCategorySortOrder(){
        long id = categoryId;
        FaqCategory faqCategory = null;

        try {
            faqCategory = (FaqCategory) ModelCore.getInstance().getModel(ModelType.FAQ_CATEGORY, id, true);
        } catch (Exception e) {
            Log.e(TAG, "Null FaqCategory returned from id" + id, e);
            return 999;
        }

        return (int) faqCategory.sortOrder;
    }

    @Override
    public long getItemId() {
        return this.faqId;
    }

    private static final class FaqSchema extends ModelReader {

        @Override
        public String getIdColumn() {
            return "FaqId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("Faq");
        }

        @Override
        public String getCreateTableSql() {
            // FaqId is the primary key returned by getIdColumn; FaqCategoryId holds the id that
            // getCategorySortOrder looks up among FaqCategory rows.
            return "CREATE TABLE IF NOT EXISTS Faq(FaqId INTEGER PRIMARY KEY,FaqCategoryId INTEGER,FaqDescription TEXT,FaqTitle TEXT,IsRemoved BOOLEAN,SortOrder INTEGER)";
        }

        private FaqSchema() {
            registerParser("FaqCategoryId", new LongParser("FaqCategoryId"));
            registerParser("FaqDescription", new StringParser("FaqDescription"));
            registerParser("FaqId", new LongParser("FaqId"));
            registerParser("FaqTitle", new StringParser("FaqTitle"));
            registerParser("IsRemoved", new BooleanParser("IsRemoved"));
            registerParser("SortOrder", new StringParser("SortOrder"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            Faq model = new Faq();

            // Values come from the cursor's current row by column name; each name must match the
            // CREATE TABLE statement in getCreateTableSql.
            model.faqId = getLong(c, "FaqId");
            model.description = getString(c, "FaqDescription");
            model.title = getString(c, "FaqTitle");
            model.categoryId = getLong(c, "FaqCategoryId");
            model.isRemoved = getBoolean(c, "IsRemoved");
            model.sortOrder = getLong(c, "SortOrder");

            return model;
        }

        @Override
        public String getTableName() {
            return "Faq";
        }
    }

}
