package com.a.a;

/**
 * Lookup tables that map constants to dense switch case labels starting at 1; a zero entry means
 * no case matches and the switch falls to its default.
 */
final class f$1 {
    static final int[] d;
    static final int[] c;
    static final int[] b;
    static final int[] $SwitchMap$com$a$a$d_2$a_2;

    static {
        // Constants of e.ad.a_2 are used as one-based indexes, so each is reduced by one to land
        // in the array.
        d = new int[e.ad.a_2.a().length];
        // Each entry is guarded on its own so a missing constant only leaves its slot at zero
        // instead of failing the whole class initialisation.
        try {
            d[e.ad.a_2.b - 1] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            d[e.ad.a_2.a - 1] = 2;
        } catch (NoSuchFieldError ignored) {}
        c = new int[e.ad.d_2.a().length];
        try {
            c[e.ad.d_2.a - 1] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            c[e.ad.d_2.b - 1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            c[e.ad.d_2.c - 1] = 3;
        } catch (NoSuchFieldError ignored) {}
        b = new int[e.ad.c_2.a().length];
        try {
            b[e.ad.c_2.a - 1] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            b[e.ad.c_2.b - 1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            b[e.ad.c_2.c - 1] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by enum ordinal, so reordering d_2.a_2 is safe but removing a
        // constant leaves its case unreachable.
        $SwitchMap$com$a$a$d_2$a_2 = new int[d_2.a_2.values().length];
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMidYMin.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMidYMid.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMidYMax.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMaxYMin.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMaxYMid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMaxYMax.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMinYMid.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[d_2.a_2.XMinYMax.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
    }
}
