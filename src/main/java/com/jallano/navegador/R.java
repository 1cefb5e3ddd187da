package com.jallano.navegador;

public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int orientacio_entries = 2130903040;
        public static int orientacio_values  = 2130903041;
    }

    public static final class color {
        private color() {}
        public static int black        = 2131099681;
        public static int dark_gray    = 2131099695;
        public static int purple_200   = 2131099828;
        public static int purple_500   = 2131099829;
        public static int purple_700   = 2131099830;
        public static int teal_200     = 2131099843;
        public static int teal_700     = 2131099844;
        public static int white        = 2131099849;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher       = 2131230834;
        public static int ic_launcher_white = 2131230835;
    }

    public static final class id {
        private id() {}
        public static int myWebView = 2131296439;
        public static int settings  = 2131296491;
        public static int tabLayout = 2131296517;
        public static int viewPager = 2131296557;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main    = 2131492892;
        public static int activity_multi   = 2131492893;
        public static int settings_activity = 2131492965;
    }

    public static final class raw {
        private raw() {}
        public static int jallano_ca = 2131623936;
    }

    public static final class string {
        private string() {}
        public static int app_name            = 2131689499;
        public static int auth_password       = 2131689502;
        public static int auth_title          = 2131689503;
        public static int auth_user           = 2131689504;
        public static int close_tab           = 2131689511;
        public static int configuracio        = 2131689512;
        public static int configuracio_accio  = 2131689513;
        public static int multi               = 2131689566;
        public static int multi_detall        = 2131689567;
        public static int new_tab             = 2131689568;
        public static int no_url_hint         = 2131689569;
        public static int no_url_title        = 2131689570;
        public static int open_settings       = 2131689572;
        public static int options             = 2131689573;
        public static int orientacio          = 2131689574;
        public static int password            = 2131689575;
        public static int password_defecte    = 2131689576;
        public static int password_incorrecte = 2131689577;
        public static int password_titol      = 2131689578;
        public static int tornar              = 2131689588;
        public static int tornar_detall       = 2131689589;
        public static int url                 = 2131689590;
    }

    public static final class style {
        private style() {}
        public static int CompactTabLayout = 2131755227;
        public static int CompactTabText   = 2131755228;
        public static int Theme_Webview    = 2131755489;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886080;
        public static int network_security_config = 2131886081;
        public static int root_preferences = 2131886082;
    }
}
