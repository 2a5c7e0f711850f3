package com.garralia.vue.core.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose font can be named as "Family-Style", e.g. "Roboto-Bold".
 */
public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies the named font; the part after the last '-' picks the style (Bold, Italic,
     * BoldItalic), anything else is the regular style.
     */
    public void setCustomTypeface(String name) {
        setTypeface(typefaceFor(name));
    }

    static Typeface typefaceFor(String name) {
        if (name == null) {
            return Typeface.DEFAULT;
        }
        String family = name;
        String style = "";
        int dash = name.lastIndexOf('-');
        if (dash > 0) {
            family = name.substring(0, dash);
            style = name.substring(dash + 1).toLowerCase();
        }
        int styleFlag = Typeface.NORMAL;
        if (style.contains("bold") && style.contains("italic")) {
            styleFlag = Typeface.BOLD_ITALIC;
        } else if (style.contains("bold")) {
            styleFlag = Typeface.BOLD;
        } else if (style.contains("italic")) {
            styleFlag = Typeface.ITALIC;
        }
        return Typeface.create(family.toLowerCase(), styleFlag);
    }
}
