package com.dorvarix;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;

    }

    public static final class id {
        public static final int menu_settings=0x7f070002;
        public static final int menuitem_clear=0x7f070003;
        public static final int menuitem_purchase=0x7f070006;
        public static final int menuitem_sub=0x7f070007;
        public static final int menuitem_track=0x7f070005;
        public static final int menuitem_uninstall=0x7f070004;
        public static final int menuitem_user=0x7f070008;
        public static final int text_1=0x7f070000;
        public static final int text_2=0x7f070001;
    }

    public static final class layout {
        public static final int activity_splash=0x7f030000;
        public static final int log_entry=0x7f030001;
    }

    public static final class menu {
        public static final int activity_splash=0x7f060000;
        public static final int main=0x7f060001;
    }

    public static final class string {
        public static final int activity_name=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int menuitem_clear=0x7f040005;
        public static final int menuitem_uninstall=0x7f040006;
        public static final int title_activity_splash=0x7f040003;
    }

    public static final class style {
        public static final int AppTheme=0x7f050000;
    }
}
