// Stand-in for the esafirm image picker's picked image (com.esafirm.imagepicker.model.Image),
// which is not served: the file path of one picked image.
package com.esafirm.imagepicker.model;

public class Image {

    /**
     * Only the path; the library's Image also carries an id and a name.
     */
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
