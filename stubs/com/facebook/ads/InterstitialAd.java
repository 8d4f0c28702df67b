// Stand-in for the audience network ads SDK: no ad network is served here; the app only keeps and destroys this one.
package com.facebook.ads;

/** Full-screen ad; SubCategoryActivity holds one and destroys it when it closes. */
public class InterstitialAd {

    /**
     * Does nothing here, unlike the SDK, which releases the ad's resources.
     */
    public void destroy() {
    }
}
