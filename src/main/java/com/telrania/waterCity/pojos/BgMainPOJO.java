/*
 * Holds a background entry's name and reference code as plain fields, with unchecked getters and
 * setters.
 */
package com.telrania.waterCity.pojos;

public class BgMainPOJO {
    public String getName() {
        return name;
    }

    String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }

    public String getRefcode() {
        return refcode;
    }

    String refcode;

}
