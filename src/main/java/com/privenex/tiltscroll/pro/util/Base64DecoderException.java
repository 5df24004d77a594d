package com.privenex.tiltscroll.pro.util;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */
@SuppressWarnings("serial")
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
        super();
    }

    public Base64DecoderException(String s) {
        super(s);
    }
}
