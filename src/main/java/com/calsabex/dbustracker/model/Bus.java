/*
 * Holds only the bus id, which LocationService uses as the key of the bus node in Firebase.
 */
package com.calsabex.dbustracker.model;

public class Bus {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
