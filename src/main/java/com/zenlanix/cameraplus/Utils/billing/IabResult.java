package com.zenlanix.cameraplus.Utils.billing;

/** Result of a billing operation: a response code and its message. */
public class IabResult {
    private final int response;
    private final String message;

    /**
     * Both values are stored exactly as given, and message may be null.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
