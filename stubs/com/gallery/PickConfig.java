package com.gallery;

/**
 * Small replacement for the photo-picker library's pick settings, written from the app's calls:
 * the gallery screens only ever ask for multiple picks.
 */
public class PickConfig {
    public static final int MODE_MULTIP_PICK = 2;
}
