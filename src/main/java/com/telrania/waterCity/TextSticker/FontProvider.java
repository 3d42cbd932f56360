/*
 * The name list is filled only by the constructor, and the same list is handed out by
 * getFontNames. The typeface map starts empty and grows as getTypeface is asked for new names,
 * with each name as given as its key.
 */
package com.telrania.waterCity.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts are the asset files {@code <name>.ttf} at the top of the assets; names are sorted and
 * each typeface is loaded once.
 */
public class FontProvider {

    private static final String EXTENSION = ".ttf";

    private final Resources resources;
    private final List<String> fontNames = new ArrayList<>();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
        try {
            // Only the top level of the assets is listed, so fonts in subfolders are not found.
            String[] files = resources.getAssets().list("");
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(EXTENSION)) {
                        // Matching is case-sensitive, so a file ending in .TTF is skipped. A file
                        // named Serif.ttf becomes Serif, and getTypeface adds the extension back.
                        fontNames.add(file.substring(0, file.length() - EXTENSION.length()));
                    }
                }
            }
        } catch (IOException e) {
            // If listing fails, no names are added and the provider carries on with an empty font
            // list.
            e.printStackTrace();
        }
        Collections.sort(fontNames);
    }

    public List<String> getFontNames() {
        return fontNames;
    }

    public Typeface getTypeface(String name) {
        // A name missing from the list is not rejected; createFromAsset is still tried with that
        // name plus the extension.
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(resources.getAssets(), name + EXTENSION);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
