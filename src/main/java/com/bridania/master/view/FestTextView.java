/*
 * Text view whose layout attributes pick a tint color, its targets (text, background, compound
 * drawables), a font and upper-casing, all applied once in the constructor. The tint comes from a
 * color string attribute or, if absent, the account's main color. Every text set later still goes
 * through the setText override, which swaps URL spans for clickable, bold, non-underlined spans
 * that open web links in WebActivity and other links with an ACTION_VIEW intent.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.config.PrefsRegistry;
import com.bridania.master.util.FontResource;
import com.bridania.master.web.WebActivity;

/**
 * Text view that applies tint, typeface and link styling from its attributes
 *
 */
public class FestTextView extends TextView {

    /**
     * Blend mode for tinting compound drawables; MULTIPLY scales each drawable channel by the tint
     * color.
     */
    private PorterDuff.Mode colorMode = PorterDuff.Mode.MULTIPLY;

    /**
     * Without an attribute set no tint, font or caps styling is applied.
     */
    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        boolean applyColorToText = false;
        boolean applyColorToBackground = false;
        boolean applyColorToImage = false;
        boolean allCaps = false;
        String tintColor = null;
        // 8 is the id passed to FontResource.fromId when no typeface attribute is set; a null
        // result leaves the current typeface.
        int typeface = 8;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FestTextView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.FestTextView_tintColor) {
                tintColor = a.getString(R.styleable.FestTextView_tintColor);
            } else if (attr == R.styleable.FestTextView_applyColorToText) {
                applyColorToText = a.getBoolean(R.styleable.FestTextView_applyColorToText, false);
            } else if (attr == R.styleable.FestTextView_applyColorToBackground) {
                applyColorToBackground = a.getBoolean(R.styleable.FestTextView_applyColorToBackground, false);
            } else if (attr == R.styleable.FestTextView_typeface) {
                typeface = a.getInt(R.styleable.FestTextView_typeface, 8);
            } else if (attr == R.styleable.FestTextView_applyColorToImage) {
                applyColorToImage = a.getBoolean(R.styleable.FestTextView_applyColorToImage, false);
            } else if (attr == R.styleable.FestTextView_allCaps) {
                allCaps = a.getBoolean(R.styleable.FestTextView_allCaps, false);
            }
        }
        a.recycle();

        int tintColorInt;
        if(tintColor != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for unrecognized text.
            tintColorInt = Color.parseColor(tintColor);
        } else {
            tintColorInt = PrefsRegistry.getAccountPrefs().getMainColor();
        }

        CharSequence text = getText();
        if (allCaps && text instanceof Spanned) {
            // Styled text is upper-cased character by character so its spans keep their ranges.
            char[] chars = new char[text.length()];
            for (int c = 0; c < chars.length; c++) {
                chars[c] = Character.toUpperCase(text.charAt(c));
            }
            SpannableString upper = new SpannableString(new String(chars));
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, upper, 0);
            text = upper;
        } else if (allCaps) {
            // With allCaps set, text that is not Spanned must be a non-null String; any other
            // CharSequence throws ClassCastException.
            text = ((String) text).toUpperCase();
        }

        // Setting the text again sends it through the setText override, so URL spans in the layout
        // text become clickable here.
        if(text!= null) {
            this.setText(text);
        }

        if(applyColorToText) {
            this.setTextColor(tintColorInt);
        }

        if(applyColorToBackground) {
            this.setBackgroundColor(tintColorInt);
        }

        FontResource fontResource = FontResource.fromId(typeface);
        if (fontResource != null) {
            setTypeface(fontResource.getTypeface(context));
        }

        if(applyColorToImage) {
            // getCompoundDrawables returns the left, top, right and bottom slots; empty slots are
            // null and skipped.
            Drawable[] drawables = this.getCompoundDrawables();
            for(int x = 0; x < drawables.length; x++) {
                Drawable drawable = drawables[x];
                if(drawable != null) {
                    drawable.setColorFilter(tintColorInt, colorMode);
                }
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Convert all URLSpans to ClickableSpans and override updateDrawState to prevent them from being underlined.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // Copying into a builder lets spans be replaced without touching the caller's text.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

        if (spans.length > 0) {
            for (final URLSpan span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                // The new span keeps the original range; SPAN_EXCLUSIVE_EXCLUSIVE stops text
                // inserted at either edge from joining the link.
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = span.getURL();
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            widget.getContext().startActivity(WebActivity.createIntent(getContext(), span.getURL(), null));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                            widget.getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super applies the link color before the underline is turned off and bold
                        // is set.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod dispatches taps to ClickableSpan.onClick; without it the
                // links draw but do not respond.
                setMovementMethod(LinkMovementMethod.getInstance());
                // The one-argument setText re-enters this override with a new copy, which converts
                // the remaining URL spans; the recursion ends when a copy has none and reaches
                // super.setText.
                setText(spannable);
            }
        } else {
            super.setText(text, type);
        }
    }

    /**
     * Unlike the typeface attribute path there is no null check, so fontResource must be non-null.
     */
    public void setCustomTypeface(FontResource fontResource) {
        setTypeface(fontResource.getTypeface(getContext()));
    }
}
