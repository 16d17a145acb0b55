/*
 * A parsed API result of type T paired with its raw JSON text.
 */
package com.taldenix.android.nativeapp.commons;

public interface ApiResponse<T> {

    T getResponse();

    String getOriginalJsonString();
}
