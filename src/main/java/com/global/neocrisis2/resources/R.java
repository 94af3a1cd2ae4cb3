package com.global.neocrisis2.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558471;

        private string() {
        }
    }

    public static final class raw {
        public static final int boing = 2131492864;
        public static final int notify_back = 2131492865;
        public static final int notify_battle = 2131492866;
        public static final int notify_info = 2131492867;

        private raw() {
        }
    }

    public static final class layout {
        public static final int remoteview_notification = 2131361904;

        private layout() {
        }
    }

    public static final class id {
        public static final int notif_content = 2131231018;
        public static final int notif_small = 2131231019;
        public static final int notif_title = 2131231020;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notify = 2131165528;
        public static final int notify_icon_big = 2131165529;
        public static final int notify_icon_small = 2131165530;

        private drawable() {
        }
    }
}
