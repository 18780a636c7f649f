/*
 * Links a driver's route to its bus; bus is null when the JSON has none.
 */
package com.calsabex.dbustracker.model;

public class Route {
    private Bus bus;

    public Bus getBus() {
        return bus;
    }
}
