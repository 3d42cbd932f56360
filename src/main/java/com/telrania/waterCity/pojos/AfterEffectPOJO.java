/*
 * Holds one image string with plain get and set access.
 */
package com.telrania.waterCity.pojos;

public class AfterEffectPOJO {
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    String image;
}
