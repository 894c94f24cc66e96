package com.ellazo.utils.errors;

public class Util {
    /**
     * Packs the four fields into one code, a byte each, type highest: type, event, a, b.
     */
    public static int make(int type, int event, int a, int b) {
        return (type & 0xff) << 24 | (event & 0xff) << 16 | (a & 0xff) << 8 | (b & 0xff);
    }
}
