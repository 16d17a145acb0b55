/*
 * Checked exception that carries only a message, with no extra state.
 */
package com.taldenix.android.nativeapp.exception;

public class HttpUnauthorizedException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpUnauthorizedException(final String msg) {
        super(msg);
    }
}
