package com.zenlanix.cameraplus.bean;

/** Common part of the content server's answers: status false means the request failed. */
public class BaseResponse {
    /**
     * Defaults to false, so an answer without a status counts as failed.
     */
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
