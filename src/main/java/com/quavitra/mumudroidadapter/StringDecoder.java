/*
 * Wraps the given text in a new StringBuilder unchanged; a null text makes the constructor throw
 * NullPointerException.
 */
package com.quavitra.mumudroidadapter;

/**
 * Its callers pass plain text: it is returned as it is, ready to append to.
 */
public final class StringDecoder {
    public static StringBuilder decode(String text) {
        return new StringBuilder(text);
    }
}
