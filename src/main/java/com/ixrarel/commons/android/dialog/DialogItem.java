/*
 * Holds what one dialog row shows and how it behaves: a key, label text, an icon resource or
 * drawable, text and icon color resources, an optional view factory, a dismiss-on-click flag and a
 * text size resource. DialogBuilder reads these through the getters while binding rows, and treats
 * zero ids and null references as not set.
 */
package com.ixrarel.commons.android.dialog;

import android.graphics.drawable.Drawable;

import com.ixrarel.commons.android.ResourceIds;

public class DialogItem {

    /**
     * Both colors default to the shared item color resource; DialogBuilder skips coloring only
     * when a color is 0.
     */
    private int textColor = ResourceIds.ColorRes.dialogItemDefault;
    private int iconColor = ResourceIds.ColorRes.dialogItemDefault;
    private int iconRes;
    private String title;
    private CharSequence message;
    private Drawable drawable;
    private ViewFactory view;
    /**
     * Null means a click dismisses as usual; FALSE keeps the dialog open after a click.
     */
    private Boolean dismissOnClick;
    private Integer textSize;

    public DialogItem() {
    }

    public DialogItem(String title, Integer iconRes, CharSequence message) {
        this(title, iconRes, message, ResourceIds.ColorRes.dialogItemDefault, ResourceIds.ColorRes.dialogItemDefault);
    }

    public DialogItem(String title, Integer iconRes, CharSequence message, int textColor, int iconColor) {
        this.title = title;
        // A null icon id becomes 0, which DialogBuilder treats as no icon.
        this.iconRes = iconRes != null? iconRes : 0;
        this.message = message;
        this.textColor = textColor;
        this.iconColor = iconColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The key given as first constructor argument (same as getTitle).
     */
    public String getKey() {
        return title;
    }

    public CharSequence getLabel() {
        return message;
    }

    public DialogItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public ViewFactory getView() {
        return view;
    }

    public DialogItem setView(ViewFactory view) {
        this.view = view;
        return this;
    }


    public Boolean getDismissOnClick() {
        return dismissOnClick;
    }

    public Integer getTextSize() {
        return textSize;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public static interface OnItemClickListener {
        void onClick(DialogItem selectedItem);
    }

    public static interface OnCancelListener {
        void onCancel();
    }


}
