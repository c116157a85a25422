package com.bridania.master;

/**
 * The resources the code reads under these names, each the id aapt gives it in R. StyleRes holds the
 * styleables and StyleableRes the styles. Written by tools/gen_app_resources.py.
 */
public final class AppResources {

    public static final class IdRes {
        public static final int container = R.id.container;
        public static final int image = R.id.image;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int title = R.id.title;
    }

    private AppResources() { }
}
