package com.zenlanix.cameraplus.Utils.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IABException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call getResult().
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    /**
     * Never reassigned after construction; every constructor funnels into the (IabResult,
     * Exception) one, which sets it from its argument.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so a null result fails here before the
        // field is set.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }


    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
