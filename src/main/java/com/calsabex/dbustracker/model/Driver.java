/*
 * Driver profile filled by Gson from JSON; the route and its bus may be absent from the JSON, and
 * they are then left null.
 */
package com.calsabex.dbustracker.model;

public class Driver {
    private String name;
    private String license;
    private String image_url;
    private Route route;

    public String getName() {
        return name;
    }

    public String getLicense() {
        return license;
    }

    public String getImage_url() {
        return image_url;
    }

    public Route getRoute() {
        return route;
    }
}
