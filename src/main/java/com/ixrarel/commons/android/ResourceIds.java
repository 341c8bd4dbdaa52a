/*
 * Groups the ids by resource type in nested classes; DialogBuilder and DialogItem read them from
 * here.
 */
package com.ixrarel.commons.android;

/**
 * Resource ids of the shared library's dialogs, under the names its code uses.
 */
public final class ResourceIds {

    public static final class StringRes {
        public static final int cancel = R.string.cancel;
    }

    public static final class DimenRes {
        public static final int separatorMargin = R.dimen.separator_margin;
    }

    public static final class LayoutRes {
        /**
         * DialogBuilder casts the root of dialogLayout to LinearLayout, and inflates itemLayout
         * for each new list row.
         */
        public static final int dialogLayout = R.layout.dialog_list;
        public static final int itemLayout = R.layout.dialog_list_item;
    }

    public static final class IdRes {
        /**
         * iconView, iconContainer and textView are looked up inside item rows; listView and
         * titleView inside the dialog layout.
         */
        public static final int iconView = R.id.iconView;
        public static final int iconContainer = R.id.iconContainer;
        public static final int listView = R.id.listView;
        public static final int textView = R.id.textView;
        public static final int titleView = R.id.titleView;
    }


    public static final class ColorRes {
        public static final int dialogItemDefault = R.color.dialog_item_default;
    }

}
