/*
 * Stand-in for the com.denzcoskun.imageslider library (ImageSlider), written for this project.
 * It holds only the members the app calls.
 */
package com.denzcoskun.imageslider.constants;

import android.widget.ImageView;

public enum ScaleTypes {
    FIT(ImageView.ScaleType.FIT_XY);

    private final ImageView.ScaleType scaleType;

    ScaleTypes(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /** The ImageView scale type a slide of this kind is drawn with. */
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
