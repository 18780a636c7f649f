/*
 * A guardian as read from JSON. subguardians nests more Guardian objects of the same shape, and it
 * is null when the JSON has none, so callers must check it before iterating.
 */
package com.calsabex.dbustracker.model;

import java.util.ArrayList;

public class Guardian {
    private String name;
    private String relation;
    private String image_url;
    private String mobile_number;
    private ArrayList<Guardian> subguardians;

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public ArrayList<Guardian> getSubguardians() {
        return subguardians;
    }
}
