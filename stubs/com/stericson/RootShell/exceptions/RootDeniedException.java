/*
 * Stand-in for the root library: a small working replacement written from the app's callers, not
 * the library itself.
 */
package com.stericson.RootShell.exceptions;

/**
 * Thrown when a root shell is asked for and cannot be had.
 */
public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
