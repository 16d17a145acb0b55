/*
 * Contract for an agent that runs calls and maps typed requests to responses.
 */
package com.taldenix.android.nativeapp.commons;

public interface ApiAgentHelper {

    void call() throws Exception;

    <T> ApiResponse<T> requestApi(ApiRequest<T> request);

    int getSize();
}
