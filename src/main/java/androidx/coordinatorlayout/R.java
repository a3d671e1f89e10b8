package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 0x7f1404b7;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {0x7f0402b6, 0x7f04047b};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {0x10100b3, 0x7f0402c3, 0x7f0402c4, 0x7f0402c5, 0x7f0402f6, 0x7f040300, 0x7f040301};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }

    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7f04014d;
        public static final int keylines = 0x7f0402b6;
        public static final int layout_anchor = 0x7f0402c3;
        public static final int layout_anchorGravity = 0x7f0402c4;
        public static final int layout_behavior = 0x7f0402c5;
        public static final int layout_dodgeInsetEdges = 0x7f0402f6;
        public static final int layout_insetEdge = 0x7f040300;
        public static final int layout_keyline = 0x7f040301;
        public static final int statusBarBackground = 0x7f04047b;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 0x7f0a00bc;
        public static final int end = 0x7f0a01d8;
        public static final int left = 0x7f0a02a1;
        public static final int none = 0x7f0a0383;
        public static final int right = 0x7f0a0430;
        public static final int start = 0x7f0a04b1;
        public static final int top = 0x7f0a050a;

        private id() {
        }
    }
}
