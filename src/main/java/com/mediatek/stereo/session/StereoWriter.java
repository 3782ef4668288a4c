package com.mediatek.stereo.session;

/**
 * Callers call write() before serialize(), so the result holds the written data.
 */
public interface StereoWriter {

    /**
     * Write metadata.
     */
    void write();

    /**
     * Create StereoResult.
     * @return a StereoResult
     */
    StereoResult serialize();
}
