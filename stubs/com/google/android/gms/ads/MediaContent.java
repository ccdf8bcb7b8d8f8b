// Stand-in for Google Mobile Ads' native media (com.google.android.gms.ads.MediaContent): a test builds one
// for a native ad it serves.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * The SDK's MediaContent is an interface with a duration and a playback time; this class has
 * neither.
 */
public class MediaContent {
    private final float aspectRatio;
    private final Drawable mainImage;
    private final boolean hasVideoContent;
    private final VideoController videoController = new VideoController();

    public MediaContent(float aspectRatio, Drawable mainImage, boolean hasVideoContent) {
        this.aspectRatio = aspectRatio;
        this.mainImage = mainImage;
        this.hasVideoContent = hasVideoContent;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public Drawable getMainImage() {
        return mainImage;
    }

    public boolean hasVideoContent() {
        return hasVideoContent;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
