/*
 * Maps rows of the two-column FoodTypes table onto FoodType objects. FoodTypeSchema supplies the
 * table name, the FoodTypeId id column, the CREATE TABLE statement and a parser per column. Its
 * fromCursor reads both values from the cursor's current row. The model then reports the id
 * through getItemId.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class FoodType extends Model {

    /**
     * Shared reader; the private constructor leaves its fromCursor as the only code shown that
     * creates FoodType instances.
     */
    public static final ModelReader SCHEMA = new FoodTypeSchema();

    private long foodTypeId;
    private String foodTypeName;

    private FoodType() {

    }

    @Override
    public final long getItemId() {
        // Returns the FoodTypeId primary key read in fromCursor.
        return foodTypeId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FOOD_TYPE;
    }

    private static final class FoodTypeSchema extends ModelReader {
        @Override
        public String getIdColumn() {
            return "FoodTypeId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FOOD_TYPE;
        }

        @Override
        public Collection<String> getColumnNames() {
            return Arrays.asList("FoodTypes");
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FoodTypes(FoodTypeId INTEGER PRIMARY KEY,FoodTypeName TEXT)";
        }

        @Override
        public String getTableName() {
            return "FoodTypes";
        }

        private FoodTypeSchema() {
            registerParser("FoodTypeId", new LongParser("FoodTypeId"));
            registerParser("FoodTypeName", new StringParser("FoodTypeName"));
        }

        @Override
        public Model fromCursor(Cursor c) {
            FoodType model = new FoodType();

            // Both columns are looked up by name on the cursor's current row, so the cursor must
            // already be positioned on a row.
            model.foodTypeId = getLong(c, "FoodTypeId");
            model.foodTypeName = getString(c, "FoodTypeName");

            return model;
        }
    }
}
