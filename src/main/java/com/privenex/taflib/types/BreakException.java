/*
 * Checked exception whose message gets a fixed prefix; built without a message it reads
 * "BreakException : null".
 */
package com.privenex.taflib.types;

public class BreakException extends Exception {
    boolean mRet = false;
    public BreakException() {
        super();

    }
    public BreakException(String message) {
        super(message);

    }

    public String getMessage(){
        return "BreakException : "+super.getMessage();
    }
}
