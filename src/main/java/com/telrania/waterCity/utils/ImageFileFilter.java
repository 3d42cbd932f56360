/*
 * Accepts files whose names end in jpg, png or jpeg, ignoring case, for use with File.listFiles.
 */
package com.telrania.waterCity.utils;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {
    private final String[] okFileExtensions =  new String[] {"jpg","png","jpeg"};
    private File file;


    public ImageFileFilter(File file) {
        this.file = file;
    }

    @Override
    public boolean accept(File pathname) {
            for (String extension : okFileExtensions)
            {
                // Lowercasing makes "A.JPG" match, and directories are judged by their name like
                // any other file.
                if (pathname.getName().toLowerCase().endsWith(extension))
                {
                    return true;
                }
            }
            return false;
    }

}
