package com.bridania.master.lineup.whenwhere;

import b.b.d.g;

/**
 * Stateless shared function: its argument must be a CharSequence, or a ClassCastException is
 * thrown.
 */
final class TitleFunction implements g {
    private static final TitleFunction INSTANCE = new TitleFunction();

    private TitleFunction() {
    }

    public static g getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(Object text) {
        return TourWhenFragment.access$5000((CharSequence) text);
    }
}
