/*
 * Plain data that Gson reads from the API. Every field except guardians is set by Gson. guardians
 * is transient, so Gson neither writes nor reads it. The list is therefore lost on any JSON round
 * trip, such as a student sent back by the API, and must be set again through setGuardians.
 */
package com.calsabex.dbustracker.model;

import java.util.ArrayList;

/**
 * A student of the route. current_location is "BUS" while on the bus; only bus_service_status
 * "ACTIVE" rides. guardians is filled by StudentAdapter from guardian and its sub-guardians.
 */
public class Student {
    private Integer id;
    private String name;
    private String image;
    private String classs;
    private String address;
    private String bus_service_status;
    private String current_location;
    /**
     * The pickup and drop points are held as latitude and longitude strings, exactly as they
     * arrive in the JSON, not as numbers.
     */
    private String pickup_location_lat;
    private String pickup_location_long;
    private String drop_location_lat;
    private String drop_location_long;
    private Guardian guardian;
    private transient ArrayList<Guardian> guardians;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getClasss() {
        return classs;
    }

    public String getAddress() {
        return address;
    }

    public String getBus_service_status() {
        return bus_service_status;
    }

    public String getCurrent_location() {
        return current_location;
    }

    public String getPickup_location_lat() {
        return pickup_location_lat;
    }

    public String getPickup_location_long() {
        return pickup_location_long;
    }

    public String getDrop_location_lat() {
        return drop_location_lat;
    }

    public String getDrop_location_long() {
        return drop_location_long;
    }

    public Guardian getGuardian() {
        return guardian;
    }

    public ArrayList<Guardian> getGuardians() {
        return guardians;
    }

    public void setGuardians(ArrayList<Guardian> guardians) {
        this.guardians = guardians;
    }
}
