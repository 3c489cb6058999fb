/*
 * Stand-in for the com.denzcoskun.imageslider library (ImageSlider), written for this project.
 * It holds only the members the app calls.
 */
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

/** One slide: either a drawable resource id or an image URL. */
public class SlideModel {
    private final int imagePath;
    private final String imageUrl;
    private final ScaleTypes scaleType;

    public SlideModel(int imagePath, ScaleTypes scaleType) {
        this.imagePath = imagePath;
        this.imageUrl = null;
        this.scaleType = scaleType;
    }

    public SlideModel(String imageUrl, ScaleTypes scaleType) {
        this.imagePath = 0;
        this.imageUrl = imageUrl;
        this.scaleType = scaleType;
    }

    /** Drawable resource id, or 0 when the slide is a URL. */
    public int getImagePath() {
        return imagePath;
    }

    /** Image URL, or null when the slide is a drawable. */
    public String getImageUrl() {
        return imageUrl;
    }

    public ScaleTypes getScaleType() {
        return scaleType;
    }
}
