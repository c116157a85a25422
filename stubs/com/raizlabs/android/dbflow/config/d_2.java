/*
 * Stand-in for DBFlow's FlowConfig (DBFlow is not served), under the obfuscated names the code calls:
 * d_2 = FlowConfig, d_2.a_2 = FlowConfig.Builder (a() = openDatabasesOnInit, b() = build).
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public final class d_2 {

    final Context context;
    final boolean openDatabasesOnInit;

    d_2(a_2 builder) {
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.openDatabasesOnInit = builder.openDatabasesOnInit;
    }

    public static final class a_2 {
        final Context context;
        boolean openDatabasesOnInit;

        public a_2(Context context) {
            this.context = context;
        }

        /** openDatabasesOnInit(true). */
        public a_2 a() {
            openDatabasesOnInit = true;
            return this;
        }

        /** build(). */
        public d_2 b() {
            return new d_2(this);
        }
    }
}
