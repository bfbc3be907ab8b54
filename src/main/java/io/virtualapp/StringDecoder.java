package io.virtualapp;

public class StringDecoder {
    // The app's strings stay hidden: no decoding is done here.
    public static String decode(String encoded) {
        // The result is the argument itself, so null gives null.
        return encoded;
    }
}
