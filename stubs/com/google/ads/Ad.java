// Stand-in for the com.google.ads interstitial SDK, which no registry serves: an ad.
package com.google.ads;

public interface Ad {
}
