/*
 * Fixes every table-facing method of ModelReader to throw UnsupportedOperationException, so a
 * preference reader can still parse JSON through readValues and its registered parsers but cannot
 * name, create or read a table. The methods are final, so subclasses supply only getColumnNames
 * and their parsers and cannot restore table access.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;

/**
 * Model reader for preference models, which do not support table operations.
 */

public abstract class PreferenceModelReader extends ModelReader {

    @Override
    public final String getTableName() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public final Model.ModelType getModelType() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public final String getIdColumn() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public final String getCreateTableSql() {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

    @Override
    public final Model fromCursor(Cursor cursor) {
        throw new UnsupportedOperationException("Preference model loaders do not support table operations.");
    }

}
