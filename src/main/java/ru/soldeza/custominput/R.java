package ru.soldeza.custominput;

public final class R {

    private R() {
    }

    public static final class id {

        public static final int textArea = 2131231106;

        private id() {
        }

    }

    public static final class layout {

        public static final int input = 2131361877;

        private layout() {
        }

    }

    public static final class string {

        public static final int app_name = 2131558471;

        private string() {
        }

    }

}
