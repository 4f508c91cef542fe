/*
 * Response payload carrying a version number and a list of ad transfer objects; ads is null until
 * setAds is called.
 */
package org.velrolia.lib.ads;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GetAdsResponse {

    private long version;
    private List<AdTo> ads;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<AdTo> getAds() {
        return ads;
    }

    public void setAds(List<AdTo> ads) {
        this.ads = ads;
    }
}
