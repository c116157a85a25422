/*
 * Returns the String form of each value cast to CharSequence, using one shared instance; any other
 * input type throws ClassCastException.
 */
package com.bridania.master.lineup.whenwhere;

import io.reactivex.functions.Function;

final class TitleFunction implements Function<Object, Object> {
    private static final TitleFunction INSTANCE = new TitleFunction();

    private TitleFunction() {
    }

    public static Function<Object, Object> getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object text) {
        return ((CharSequence) text).toString();
    }
}
