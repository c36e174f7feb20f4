package com.example.lib_cache;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820613;

        private string() {
        }
    }
}
