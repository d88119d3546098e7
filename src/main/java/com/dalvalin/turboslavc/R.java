package com.dalvalin.turboslavc;

/** Application resource IDs. */
public final class R {
    private R() {
    }

    public static final class color {
        public static int verd_ink = 0x7f02000f;
        public static int verd_mint = 0x7f020010;
        public static int verd_paper = 0x7f020011;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040015;
        public static int ic_launcher_foreground = 0x7f040016;
        public static int turboslavc_icon_3d = 0x7f040023;
        public static int dalvalin_logo_vector = 0x7f040024;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f090000;
        public static int hud = 0x7f090013;
        public static int location_permission_explanation = 0x7f090014;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Turboslavc = 0x7f0a0005;

        private style() {
        }
    }
}
