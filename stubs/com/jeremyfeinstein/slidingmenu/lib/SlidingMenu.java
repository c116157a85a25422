/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu:library), which is not served.
 * A FrameLayout that holds a left (behind) menu and a right (secondary) menu over the screen; a menu
 * shows as a plain overlay. The ordering SDK calls toggle, showSecondaryMenu and isMenuShowing under
 * the short names a(), b(boolean) and c().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    private View secondaryMenu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        menu = replace(menu, view);
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = replace(secondaryMenu, view);
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            view.setVisibility(View.GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /** toggle(): closes an open menu, else opens the left menu (the right one in RIGHT mode). */
    public void a() {
        if (c()) {
            show(null);
            if (onCloseListener != null) {
                onCloseListener.onClose();
            }
        } else {
            show(mode == RIGHT ? secondaryMenu : menu);
        }
    }

    /** showSecondaryMenu(animate). */
    public void b(boolean animate) {
        show(secondaryMenu);
    }

    /** isMenuShowing(). */
    public boolean c() {
        return isShown(menu) || isShown(secondaryMenu);
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private void show(View view) {
        if (menu != null) {
            menu.setVisibility(menu == view ? View.VISIBLE : View.GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(secondaryMenu == view ? View.VISIBLE : View.GONE);
        }
    }
}
