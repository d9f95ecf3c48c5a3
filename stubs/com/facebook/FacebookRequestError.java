// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook): why a GraphRequest failed.
package com.facebook;

/**
 * Unlike the SDK's class, it has no getErrorMessage; the text appears only in toString.
 */
public class FacebookRequestError {
    public static final int NO_ACCESS_TOKEN = 1;
    public static final int UNKNOWN_PATH = 2;

    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "FacebookRequestError " + errorCode + ": " + errorMessage;
    }
}
