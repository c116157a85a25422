package com.bridania.master.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span that hands its clicks to a View.OnClickListener.
 */
public class ListenerSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public ListenerSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }
}
