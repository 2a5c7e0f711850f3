/*
 * A button that sets its font from a name, using the text view's shared lookup so both widgets
 * read a family-and-style name the same way.
 */
package com.garralia.vue.core.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A Button whose font can be named as TypefaceTextView's is.
 */
public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context) {
        super(context);
    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null name gives the default typeface.
     */
    public void setCustomTypeface(String name) {
        setTypeface(TypefaceTextView.typefaceFor(name));
    }
}
