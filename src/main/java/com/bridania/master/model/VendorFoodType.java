/*
 * Models one link between a vendor and a food type, each row pairing a VendorId with a FoodTypeId
 * under its own VendorFoodTypeId key. The nested reader defines the VendorFoodTypes table and
 * turns each cursor row into an instance through fromCursor, and the private constructor leaves
 * that as the route shown for creating one. All three ids are private with no getters here, so
 * outside code sees only the item id and the model type.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelReader;

import java.util.Arrays;
import java.util.Collection;

public final class VendorFoodType extends Model {
    public final static ModelReader schema = new VendorFoodType.VendorFoodTypeTable();

    private long vendorFoodTypeId;
    private long vendorId;
    private long foodTypeId;

    private VendorFoodType() {}

    @Override
    public final long getItemId() {
        return vendorFoodTypeId;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.VENDOR_FOOD_TYPE;
    }

    private static final class VendorFoodTypeTable extends ModelReader {
        /**
         * Public on a private nested class, so it is still reachable only from inside
         * VendorFoodType.
         */
        public VendorFoodTypeTable() {
            registerParser("VendorFoodTypeId", new LongParser("VendorFoodTypeId"));
            registerParser("VendorId", new LongParser("VendorId"));
            registerParser("FoodTypeId", new LongParser("FoodTypeId"));
        }

        @Override
        public final String getIdColumn() {
            return "VendorFoodTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.VENDOR_FOOD_TYPE;
        }

        @Override
        public final Collection<String> getColumnNames() {
            return Arrays.asList("VendorFoodTypes");
        }

        @Override
        public final String getTableName() {
            return "VendorFoodTypes";
        }

        @Override
        public final String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS VendorFoodTypes(VendorFoodTypeId INTEGER PRIMARY KEY,VendorId INTEGER,FoodTypeId INTEGER)";
        }

        @Override
        public final Model fromCursor(final Cursor c) {
            VendorFoodType vendorFoodType = new VendorFoodType();
            vendorFoodType.vendorFoodTypeId = getLong(c, "VendorFoodTypeId");
            vendorFoodType.vendorId = getLong(c, "VendorId");
            vendorFoodType.foodTypeId = getLong(c, "FoodTypeId");
            return vendorFoodType;
        }
    }
}
