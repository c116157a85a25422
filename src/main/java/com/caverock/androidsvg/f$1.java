package com.caverock.androidsvg;

/**
 * Lookup tables that map constants to dense switch case labels starting at 1; a zero entry means
 * no case matches and the switch falls to its default. (Obfuscated as com.a.a.f$1; it sits in
 * AndroidSVG's package because SVG.Style is reachable only from there.)
 */
final class f$1 {
    static final int[] d;
    static final int[] c;
    static final int[] b;
    static final int[] $SwitchMap$com$a$a$d_2$a_2;

    static {
        // Each table is keyed by the AndroidSVG enum ordinal.
        d = new int[SVG.Style.FillRule.values().length];
        // Each entry is guarded on its own so a missing constant only leaves its slot at zero
        // instead of failing the whole class initialisation.
        try {
            d[SVG.Style.FillRule.EvenOdd.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            d[SVG.Style.FillRule.NonZero.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        c = new int[SVG.Style.LineCaps.values().length];
        try {
            c[SVG.Style.LineCaps.Butt.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            c[SVG.Style.LineCaps.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            c[SVG.Style.LineCaps.Square.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        b = new int[SVG.Style.LineJoin.values().length];
        try {
            b[SVG.Style.LineJoin.Miter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            b[SVG.Style.LineJoin.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            b[SVG.Style.LineJoin.Bevel.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by enum ordinal, so reordering PreserveAspectRatio.Alignment is safe
        // but removing a constant leaves its case unreachable.
        $SwitchMap$com$a$a$d_2$a_2 = new int[PreserveAspectRatio.Alignment.values().length];
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMidYMin.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMidYMid.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMidYMax.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMaxYMin.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMaxYMid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMaxYMax.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMinYMid.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$a$a$d_2$a_2[PreserveAspectRatio.Alignment.XMinYMax.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
    }
}
