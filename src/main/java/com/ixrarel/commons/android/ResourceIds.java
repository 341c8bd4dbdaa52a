package com.ixrarel.commons.android;

/**
 * Resource ids held as plain int constants. Each must equal the id the build assigns to that
 * resource, or inflation and lookups get a different resource.
 */
public final class ResourceIds {

    public static final class ThemeRes {
        public static final int dialogTheme = 2131820609;
    }

    public static final class DimenRes {
        public static final int dimension = 2131165336;
    }

    public static final class LayoutRes {
        public static final int dialogLayout = 2131492919;
        public static final int itemLayout = 2131492948;
    }

    public static final class IdRes {
        public static final int iconView = 2131296475;
        public static final int iconContainer = 2131296491;
        public static final int listView = 2131296517;
        public static final int textView = 2131296736;
        public static final int titleView = 2131296737;
    }


    public static final class ColorRes {
        /**
         * Default text and icon color of every DialogItem.
         */
        public static final int defaultColor = 2131099681;
    }

}
