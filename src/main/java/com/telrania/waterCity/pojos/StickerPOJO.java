/*
 * Holds a sticker's image, name, package id and reference code as plain strings, with unchecked
 * getters and setters.
 */
package com.telrania.waterCity.pojos;

    public class StickerPOJO {

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getPackageid() {
            return packageid;
        }

        /**
         * The reference code is kept in the field id, which both this getter and setRefcode use.
         */
        public String getRefcode() {
            return id;
        }


        String image;

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }

        String name;

        public void setPackageid(String packageid) {
            this.packageid = packageid;
        }

        public void setRefcode(String id) {
            this.id= id;
        }

        String id;

        String packageid;
}
