package com.calsabex.dbustracker.model;

/**
 * Body of the bus status update: PICKUP, DROP or IDLE.
 */
public class BusUpdateRequest {
    private String current_location;

    public BusUpdateRequest(String current_location) {
        this.current_location = current_location;
    }

    public String getCurrent_location() {
        return current_location;
    }
}
