// Stand-in for Google Mobile Ads' video controller (com.google.android.gms.ads.VideoController): no video
// plays, so its events come only from a test calling the callbacks it hands out.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return callbacks;
    }

    /**
     * The SDK's callbacks also include onVideoStart and onVideoMute, which this stub lacks.
     */
    public abstract static class VideoLifecycleCallbacks {
        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }
    }
}
