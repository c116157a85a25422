package com.caverock.androidsvg;

/**
 * Lookup tables that map constants to dense switch case labels starting at 1; a zero entry means
 * no case matches and the switch falls to its default. (Obfuscated as com.a.a.f$1; it sits in
 * AndroidSVG's package because SVG.Style is reachable only from there.)
 */
final class f$1 {
    static final int[] $SwitchMap$com$caverock$androidsvg$SVG$Style$FillRule;
    static final int[] $SwitchMap$com$caverock$androidsvg$SVG$Style$LineCaps;
    static final int[] $SwitchMap$com$caverock$androidsvg$SVG$Style$LineJoin;
    static final int[] $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment;

    static {
        // Each table is keyed by the AndroidSVG enum ordinal.
        $SwitchMap$com$caverock$androidsvg$SVG$Style$FillRule = new int[SVG.Style.FillRule.values().length];
        // Each entry is guarded on its own so a missing constant only leaves its slot at zero
        // instead of failing the whole class initialisation.
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$FillRule[SVG.Style.FillRule.EvenOdd.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$FillRule[SVG.Style.FillRule.NonZero.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$caverock$androidsvg$SVG$Style$LineCaps = new int[SVG.Style.LineCaps.values().length];
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineCaps[SVG.Style.LineCaps.Butt.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineCaps[SVG.Style.LineCaps.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineCaps[SVG.Style.LineCaps.Square.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$caverock$androidsvg$SVG$Style$LineJoin = new int[SVG.Style.LineJoin.values().length];
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineJoin[SVG.Style.LineJoin.Miter.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineJoin[SVG.Style.LineJoin.Round.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$SVG$Style$LineJoin[SVG.Style.LineJoin.Bevel.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // This table is keyed by enum ordinal, so reordering PreserveAspectRatio.Alignment is safe
        // but removing a constant leaves its case unreachable.
        $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment = new int[PreserveAspectRatio.Alignment.values().length];
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMidYMin.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMidYMid.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMidYMax.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMaxYMin.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMaxYMid.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMaxYMax.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMinYMid.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$caverock$androidsvg$PreserveAspectRatio$Alignment[PreserveAspectRatio.Alignment.XMinYMax.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
    }
}
