// Stand-in for the audience network ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void loadAd();

    void destroy();
}
