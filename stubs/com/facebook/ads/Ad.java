/* Stand-in for Audience Network, an ad service that is not rebuilt here: no ad ever loads. */
package com.facebook.ads;

public interface Ad {
}
