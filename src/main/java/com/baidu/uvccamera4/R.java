package com.baidu.uvccamera4;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837536;
    }
    public static final class string {
        public static final int app_name = 2131230720;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
