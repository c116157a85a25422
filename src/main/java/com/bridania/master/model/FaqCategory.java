/*
 * Maps rows of the FaqCategory table onto FaqCategory objects. Faq.getCategorySortOrder loads
 * these through ModelCore by id to read sortOrder. The nested schema creates the table, pairs its
 * three columns with parsers and builds a model from the cursor's current row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class FaqCategory extends Model {

    public static final ModelReader SCHEMA = new FaqCategorySchema();
    public long faqCategoryId;
    public String categoryName;
    /**
     * Read by Faq.getCategorySortOrder, which narrows it to int.
     */
    public long sortOrder;

    private FaqCategory() {

    }

    @Override
    public ModelType getModelType() {
        return ModelType.FAQ_CATEGORY;
    }

    @Override
    public long getItemId() {
        // This id is the key Faq passes to ModelCore when it looks up its category.
        return this.faqCategoryId;
    }

    private static final class FaqCategorySchema extends ModelReader {

        @Override
        public String getIdColumn() {
            return "FaqCategoryId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FAQ_CATEGORY;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("FaqCategory");
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FaqCategory(FaqCategoryId INTEGER PRIMARY KEY,CategoryName INTEGER,SortOrder INTEGER)";
        }

        private FaqCategorySchema() {
            registerParser("FaqCategoryId", new StringParser("FaqCategoryId"));
            registerParser("CategoryName", new StringParser("CategoryName"));
            registerParser("SortOrder", new StringParser("SortOrder"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            FaqCategory model = new FaqCategory();

            // Columns are read by name from the cursor's current row, so the cursor must be
            // positioned on a row of this table.
            model.faqCategoryId = getLong(c, "FaqCategoryId");
            model.categoryName = getString(c, "CategoryName");
            model.sortOrder = getLong(c, "SortOrder");

            return model;
        }

        @Override
        public String getTableName() {
            return "FaqCategory";
        }
    }
}
