/*
 * Mutable holder for the set of known ads, together with timestamps of the last shown ad, the last
 * start and the last update, and a counter of starts since the last ad. The setters that take no
 * argument record the current time in epoch milliseconds from System.currentTimeMillis.
 */
package org.velrolia.lib.ads;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Keep
public class AdConfig {

    /**
     * Ad defines no equals or hashCode, so this set tells ads apart by object identity, not by id.
     */
    private Set<Ad> ads = new HashSet<>();
    private long shownTimestamp;
    private long startedTimestamp;
    private long lastUpdateDate;
    private int startsFromLastAd = 0;

    public long getShownTimestamp() {
        return shownTimestamp;
    }

    public void setShownTimestamp(long shownTimestamp) {
        this.shownTimestamp = shownTimestamp;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public long getStartedTimestamp() {
        return startedTimestamp;
    }

    public Set<Ad> getAds() {
        return ads;
    }

    public void setAds(Set<Ad> ads) {
        this.ads = ads;
    }

    /**
     * Builds a new map on each call. If two ads share an id, the one iterated last wins, and
     * HashSet iteration order is unspecified.
     */
    public Map<String, Ad> asdAsIdMap() {
        Map<String, Ad> map = new HashMap<>();
        for (Ad ad : ads) {
            map.put(ad.getId(), ad);
        }
        return map;
    }

    public void setNowAsStartedTimestamp() {
        this.startedTimestamp = System.currentTimeMillis();
    }

    public void setLastUpdateDate() {
        this.lastUpdateDate = System.currentTimeMillis();
    }

    public int getStartsFromLastAd() {
        return startsFromLastAd;
    }

    public void incStartsFromLastAd() {
        startsFromLastAd++;
    }

    public void resetStartsFromLastAd() {
        startsFromLastAd = 0;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "shownTimestamp=" + shownTimestamp +
                ", lastUpdateDate=" + lastUpdateDate +
                ", startsFromLastAd=" + startsFromLastAd +
                ", adsCount=" + ads.size() +
                '}';
    }

}
