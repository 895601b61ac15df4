/*
 * Drawable that draws a CharSequence through one StaticLayout as wide as the text's desired width,
 * so its intrinsic size follows the text. The constructor reads text size, typeface, style and
 * color from the theme's textAppearance. If they are missing it falls back to 15 px, black, and
 * the default typeface. Setters change the shared TextPaint and call updateLayout, which rebuilds
 * the layout and bounds and then invalidates. The text color is a ColorStateList resolved against
 * the drawable state in applyState.
 */
package com.fenrazo.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * 绘制文本的 Drawable
 */
public class TextLayoutDrawable extends Drawable {
    /**
     * Looked up in the theme to find the textAppearance style resource.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
            android.R.attr.textAppearance
    };

    /**
     * The order matters: the indices returned by the TypedArray are positions in this array. So 0
     * is size, 1 is typeface, 2 is style and 3 is color, matching the switch cases below.
     */
    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor,
    };

    private Resources resources;
    private Rect bounds;
    private Layout.Alignment alignment;
    private TextPaint paint;
    private Path path;
    private StaticLayout layout;
    private CharSequence text;
    private ColorStateList colorStates;

    /**
     * Creates a new text layout drawable.
     *
     * @param context The parent's context.
     */
    public TextLayoutDrawable(Context context) {
        alignment = Layout.Alignment.ALIGN_NORMAL;
        text = "";
        resources = context.getResources();
        bounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Apply defaults
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);
        TypedArray a;
        TypedArray appearance = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // Gives -1 when the theme has no textAppearance, which leaves every default in place.
        int resId = appearance.getResourceId(0, -1);
        appearance.recycle();
        if (resId != -1) {
            a = context.obtainStyledAttributes(resId, TEXT_ATTRS);
        } else {
            a = null;
        }
        ColorStateList textColor = null;
        // This value is in pixels, because it goes straight to setTextSizePx.
        int textSize = 15;
        // -1 marks "not set". setTypefaceStyle treats any style of 0 or less as no styling.
        int textStyle = -1;
        int typefaceStyle = -1;
        if (a != null) {
            for (int index = 0; index < a.getIndexCount(); index++) {
                int attr = a.getIndex(index);
                switch (attr) {
                    case 0: {
                        textSize = a.getDimensionPixelSize(attr, textSize);
                        break;
                    }
                    case 1: {
                        typefaceStyle = a.getInt(attr, typefaceStyle);
                        break;
                    }
                    case 2: {
                        textStyle = a.getInt(attr, textStyle);
                        break;
                    }
                    case 3: {
                        textColor = a.getColorStateList(attr);
                        break;
                    }
                }
            }
            a.recycle();
        }
        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        setTextColorList(textColor);
        setTextSizePx(textSize);
        Typeface tf;
        // Maps the typeface enum values 1, 2 and 3 to sans-serif, serif and monospace. Any other
        // value leaves a null typeface, which means the default.
        switch (typefaceStyle) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;
            case 2:
                tf = Typeface.SERIF;
                break;
            case 3:
                tf = Typeface.MONOSPACE;
                break;
            default:
                tf = null;
                break;
        }
        setTypefaceStyle(tf, textStyle);
    }

    /**
     * Sets the text.
     *
     * @param text The new text.
     */
    public void setText(CharSequence text) {
        // Null becomes the empty string, so StaticLayout and getDesiredWidth always receive text.
        this.text = text == null ? "" : text;
        updateLayout();
    }

    /**
     * Sets the text size.
     *
     * @param unit The unit in which {@code size} is interpreted (e.g. {@link
     *             TypedValue#COMPLEX_UNIT_DIP}).
     * @param size The new text size.
     */
    public void setTextSize(int unit, float size) {
        // For example, 14 sp on a display with a scaled density of 2 becomes 28 px.
        float sizePx = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
        setTextSizePx(sizePx);
    }

    private void setTextSizePx(float sizePx) {
        // The layout is rebuilt only when the size actually changes.
        if (sizePx != paint.getTextSize()) {
            paint.setTextSize(sizePx);
            updateLayout();
        }
    }

    /**
     * Sets the font typeface.
     *
     * @param typeface The new font typeface.
     */
    public void setTypeface(Typeface typeface) {
        // Compares by reference, so an equal but distinct Typeface object still triggers a
        // rebuild.
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * Sets the font typeface style.
     *
     * @param typeface The new font typeface.
     * @param style    The new font typeface style.
     */
    public void setTypefaceStyle(Typeface typeface, int style) {
        // With a style, a typeface is derived for that style. Any bold or italic the typeface
        // lacks is faked. Example: style 3 (bold italic) on a typeface whose style is 1 (bold)
        // gives need = 3 & ~1 = 2, so only the -0.25 skew is applied.
        if (style > 0) {
            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(typeface, style);
            }
            setTypeface(typeface);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = typeface != null ? typeface.getStyle() : 0;
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            // With no style, leftover fake bold and skew are cleared before the typeface is set.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(typeface);
        }
    }

    /**
     * Sets the text color.
     *
     * @param color The new text color.
     */
    public void setTextColor(int color) {
        setTextColorList(ColorStateList.valueOf(color));
    }

    /**
     * Sets the text color.
     *
     * @param color The new text color list.
     */
    public void setTextColorList(ColorStateList color) {
        colorStates = color;
        // Resolves the new colors against the current state right away, not at the next state
        // change.
        applyState(getState());
    }

    private void updateLayout() {
        // When path is non-null, no layout is built and the bounds are emptied, so the intrinsic
        // size reports -1.
        if (path != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            // The width is rounded up so the text is not wrapped. For example, 52.3 px becomes 53.
            // The layout uses line spacing 1, extra spacing 0, and no font padding.
            float textWidth = Layout.getDesiredWidth(text, paint);
            int width = (int) Math.ceil(textWidth);
            layout = new StaticLayout(text, paint, width, alignment, 1, 0, false);
            // The bounds start at the origin with the layout's size. The intrinsic width and
            // height are read from these.
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    private boolean applyState(int[] state) {
        // Falls back to -1, which is opaque white as an ARGB int, when no state in the list
        // matches.
        int color = colorStates.getColorForState(state, -1);
        if (paint.getColor() != color) {
            paint.setColor(color);
            // Returning true tells the framework a redraw is needed.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the field that the intrinsic size reads. After setBounds, getIntrinsicWidth
        // and getIntrinsicHeight report the assigned bounds until updateLayout runs again.
        this.bounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        return colorStates.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return applyState(state);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 signals no intrinsic size.
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        // Shifts the origin so the layout draws at the top-left of the bounds. restoreToCount
        // undoes the shift.
        canvas.translate(bounds.left, bounds.top);
        if (path == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), path, 0, 0, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        // Text covers only part of the bounds, so the drawable is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }
}
