package com.taldenix.android.nativeapp.commons;

import com.taldenix.android.nativeapp.constant.Response;
import com.taldenix.android.nativeapp.exception.HttpBadRequestException;
import com.taldenix.android.nativeapp.exception.HttpForbiddenException;
import com.taldenix.android.nativeapp.exception.HttpInternalErrorException;
import com.taldenix.android.nativeapp.exception.HttpNotFoundException;
import com.taldenix.android.nativeapp.exception.HttpUnauthorizedException;
import com.taldenix.android.nativeapp.exception.PositionNotLocatedException;

import org.json.JSONException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The outcome of a server call: a Response code, and for HTTP errors the message the server
 * sent in its error body (null when it sent none, so the caller shows its own text).
 */
public class ResponseMessage {

    private final Response response;

    private final String errorMessage;

    /**
     * Private so that instances come only from the two factories.
     */
    private ResponseMessage(Response response, String errorMessage) {
        this.response = response;
        this.errorMessage = errorMessage;
    }

    public static ResponseMessage getSuccessResponseMessage() {
        return new ResponseMessage(Response.SUCCESS, null);
    }

    /**
     * Maps the exception a call threw to its code. HttpUtil throws the HTTP exceptions with the
     * error body as their message; its "error" object's message becomes the error message.
     */
    public static ResponseMessage getErrorResponseMessage(Exception e) {
        // The first matching type wins; any exception not listed becomes UNKNOWN_ERROR.
        Response response;
        if (e instanceof HttpBadRequestException) {
            response = Response.HTTP_BAD_REQUEST;
        } else if (e instanceof HttpUnauthorizedException) {
            response = Response.HTTP_UNAUTHORIZED;
        } else if (e instanceof HttpForbiddenException) {
            response = Response.HTTP_FORBIDDEN;
        } else if (e instanceof HttpNotFoundException) {
            response = Response.HTTP_NOT_FOUND;
        } else if (e instanceof HttpInternalErrorException) {
            response = Response.HTTP_INTERNAL_ERROR;
        } else if (e instanceof UnknownHostException) {
            response = Response.UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            response = Response.SOCKET_TIMEOUT;
        } else if (e instanceof JSONException) {
            response = Response.JSON_ERROR;
        } else if (e instanceof PositionNotLocatedException) {
            response = Response.POSITION_NOT_LOCATED;
        } else {
            response = Response.UNKNOWN_ERROR;
        }

        String errorMessage = null;
        // Only codes from 400 to 500, both included, carry a server error body worth reading; all
        // other codes keep a null message.
        if (response.getCode() >= 400 && response.getCode() <= 500) {
            try {
                // Anything thrown here leaves errorMessage null, so the caller falls back to its
                // own text.
                errorMessage = JsonUtil.toErrorMessage(e.getMessage()).getMessage();
            } catch (Exception ex) {
                // the body was not the server's error JSON
            }
        }
        return new ResponseMessage(response, errorMessage);
    }

    public boolean isSuccess() {
        // Identity comparison is enough for enum constants.
        return response == Response.SUCCESS;
    }

    public Response getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
