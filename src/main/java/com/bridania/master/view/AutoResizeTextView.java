package com.bridania.master.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that auto adjusts text size to fit within the view.
 * If the text size equals the minimum text size and still does not 
 * fit, append with an ellipsis.
 */
public class AutoResizeTextView extends FestTextView {

    // Minimum text size for this text view
    private float minTextSize;

    // Interface for resize notifications
    private OnResizeListener listener;

    /**
     * Set on any text or size change and cleared only after onLayout has fitted the text, so
     * fitting runs at most once per change.
     */
    private boolean needsResize = false;
    private float maxTextSize = 0;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean addEllipsis = true;
    /**
     * Read during field initialization, so this holds the inherited text size before the subclass
     * constructor body runs.
     */
    private float originalTextSize = getTextSize();

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        minTextSize = 0;
    }

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    /**
     * @param context the view's context
     * @param attrs attribute set defined in XML
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every text change puts the size back to the original, so fitting always shrinks down from
     * the full size and never from an earlier smaller result.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // text changed, needs resize
        needsResize = true;
        // Reset the text size to the original size
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);

            // The cap set through setMaxTextSize is kept; onLayout applies it during fitting.
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        if (w != oldw || h != oldh) {
            // view size changed, needs resize
            needsResize = true;
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }


    /**
     * Both overloads record the new size as the original; onLayout applies the fitted size through
     * the superclass, so the original size stays the base for later fits.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }


    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Has no methods yet; the stored listener is never called.
     */
    public interface OnResizeListener {
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        this.requestLayout();
        this.invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the minimum text size to the given value.  If the text still does not fit at this
     * size, an ellipsis is appended.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Return the current minimum text size.
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set flag to add ellipsis to the text if the text does not fit
     * and the minimum text size has been reached.
     */
    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    /**
     * Return whether an ellipsis is added to text that does not fit.
     */
    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are measured inside the compound padding, so drawables and padding are taken out
        // of the room left for text.
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom()
                    - getCompoundPaddingTop();

            CharSequence text = getText();
            // Empty text, a view with no room, or a zero original size skips fitting, and
            // needsResize stays true.
            if (text != null && text.length() != 0 && heightLimit > 0 && widthLimit > 0 && originalTextSize != 0) {

                // Text is measured as it will be shown, for example with password dots, so the
                // height matches what is drawn.
                if (getTransformationMethod() != null) {
                    text = getTransformationMethod().getTransformation(text, this);
                }

                float targetTextSize = originalTextSize;

                if (maxTextSize > 0) {
                    targetTextSize = Math.min(originalTextSize, maxTextSize);
                }

                int textHeight;

                // Shrinks 2px per pass until the text fits or reaches minTextSize. Example: from
                // 30 with min 25 it tries 30, 28, 26, then 25, because the last step is clamped to
                // the minimum.
                do {
                    TextPaint paintCopy = new TextPaint(getPaint());
                    paintCopy.setTextSize(targetTextSize);

                    StaticLayout staticLayout = new StaticLayout(text, paintCopy, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
                    textHeight = staticLayout.getHeight();

                    // The minimum check ends the loop even when the text still does not fit, so it
                    // cannot run forever.
                    if (textHeight <= heightLimit || targetTextSize <= minTextSize) {
                        break;
                    }

                    targetTextSize = Math.max(targetTextSize - 2, minTextSize);

                } while (true);

                // The ellipsis is added only when the text is at the minimum size and still too
                // tall.
                if (addEllipsis && targetTextSize == minTextSize && textHeight > heightLimit) {
                    // Trim the last visible line until the ellipsis fits.

                    TextPaint paintCopy = new TextPaint(getPaint());
                    paintCopy.setTextSize(targetTextSize);

                    // This layout uses targetTextSize, so line breaks match the fitted layout.
                    StaticLayout staticLayout = new StaticLayout(text, paintCopy, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

                    if (staticLayout.getLineCount() > 0) {
                        // The line under the height limit is cut off, so the line above it is the
                        // last one fully shown; -1 means no line fits at all.
                        int lastLine = staticLayout.getLineForVertical(heightLimit) - 1;

                        if (lastLine < 0) {
                            setText("");
                        } else {
                            int start = staticLayout.getLineStart(lastLine);
                            int end = staticLayout.getLineEnd(lastLine);

                            float lineWidth = staticLayout.getLineWidth(lastLine);
                            float ellipseWidth = paintCopy.measureText("...");

                            // Takes off one character at a time from the end of the last line
                            // until that line plus "..." fits the width.
                            while (widthLimit < lineWidth + ellipseWidth) {
                                lineWidth = paintCopy.measureText(text.subSequence(start, --end + 1).toString());
                            }
                            // Calling setText starts onTextChanged again, which resets the size
                            // and sets needsResize once more.
                            setText(text.subSequence(0, end) + "...");
                        }
                    }
                }

                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);

                // Applies the stored spacing again so it follows the new text size.
                setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                
                needsResize = false;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
