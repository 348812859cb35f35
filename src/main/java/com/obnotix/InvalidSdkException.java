package com.obnotix;

/** The SdkInfo given to CrashHandler.init is missing or has no name. */
public final class InvalidSdkException extends Exception {
    public InvalidSdkException(String message) {
        super(message);
    }
}
