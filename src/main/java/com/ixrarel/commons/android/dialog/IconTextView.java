/*
 * A RelativeLayout row built in code with an optional start icon, a text and an optional end icon,
 * sharing one color for text and icons. The constructor lays out the three children and hides both
 * icons; setDrawableStart and setDrawableEnd show an icon when given a drawable and hide it on
 * null. A color of 0 means no tint, and setColor recolors the text, makes it bold and tints any
 * stored drawables.
 */
package com.ixrarel.commons.android.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IconTextView extends RelativeLayout {
    private ImageView startIcon;
    private ImageView endIcon;
    private TextView textView;
    private int color;
    private CharSequence text;
    private Drawable startDrawable;
    private Drawable endDrawable;

    protected IconTextView(Context context) {
        super(context);
        // One row: start icon, text, end icon; an icon shows once a drawable is set.
        startIcon = new ImageView(context);
        // Generated ids let the text's layout rules refer to the icons.
        startIcon.setId(View.generateViewId());
        endIcon = new ImageView(context);
        endIcon.setId(View.generateViewId());
        textView = new TextView(context);
        // The text sits between the two icons, and the end icon is pinned to the parent's end.
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(END_OF, startIcon.getId());
        textParams.addRule(START_OF, endIcon.getId());
        LayoutParams endParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        endParams.addRule(ALIGN_PARENT_END);
        addView(startIcon);
        addView(textView, textParams);
        addView(endIcon, endParams);
        setDrawableStart(null);
        setDrawableEnd(null);
    }

    public void setColor(int color) {
        this.color = color;
        applyColor();
    }

    private void applyColor() {
        if(textView!=null) {
            textView.setTextColor(color);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if(startDrawable!=null) {
            // setColor tints the drawables themselves, while the setters below tint the ImageView;
            // when the color is set before a drawable, only the ImageView filter is applied.
            startDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if(endDrawable!=null) {
            endDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setDrawableEnd(Drawable drawable) {
        this.endDrawable = drawable;
        if(drawable!=null) {
            this.endIcon.setVisibility(View.VISIBLE);
            this.endIcon.setImageDrawable(drawable);
            if(color!=0) {
                this.endIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            endIcon.setVisibility(View.GONE);
        }
    }

    public void setDrawableStart(Drawable drawable) {
        this.startDrawable = drawable;
        if(drawable!=null) {
            this.startIcon.setVisibility(View.VISIBLE);
            this.startIcon.setImageDrawable(drawable);
            if(color!=0) {
                this.startIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            startIcon.setVisibility(View.GONE);
        }
    }

    public void setText(String text) {
        this.text = text;
        this.textView.setText(text);
    }
}
