package com.zenlanix.cameraplus.bean;

/** An ad offer in the store data: the ad supplier and its ad unit id. */
public class AdContent {
    /**
     * There are no setters, so both values are filled when the answer is parsed.
     */
    private String supplier;
    private String gg_id;

    public String getSupplier() {
        return supplier;
    }

    public String getGg_id() {
        return gg_id;
    }

    @Override
    public String toString() {
        return "AdContent{supplier='" + supplier + "', gg_id='" + gg_id + "'}";
    }
}
