package com.bridania.master.social;

/**
 * Where a share message goes; each kind has its own message template.
 */
public final class ShareType {
    public static final int GENERIC = 0;
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int SMS = 3;

    private ShareType() {
    }
}
