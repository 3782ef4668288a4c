// Stand-in for Google Mobile Ads (play-services-ads 17, not on Maven Central): the reward a watched video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
