package de.i42.libapi;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int colorAccent = 0x7f06002a;
        public static final int colorPrimary = 0x7f060037;
        public static final int colorPrimaryDark = 0x7f06003a;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher_background = 0x7f0800be;
        public static final int ic_launcher_foreground = 0x7f0800bf;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme = 0x7f100006;
    }
}
