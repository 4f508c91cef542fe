/*
 * Serializable client-side record of one ad: the server-supplied fields plus local tracking of
 * load date, lifecycle state and content load count. State takes the values DIRTY, ACTIVE and
 * SHOWN. shouldDownloadContent and canDeleteContent combine that state with the validTo expiry
 * check to decide whether content is fetched or may be removed.
 */
package org.velrolia.lib.ads;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@Keep
public class Ad implements Serializable {


    @Keep
    public enum AdState {DIRTY, ACTIVE, SHOWN}

    private String id;
    private Date validFrom;
    private Date validTo;
    private Date dateLoaded;
    /**
     * New instances start DIRTY, the only state in which shouldDownloadContent can return true.
     */
    private AdState state = AdState.DIRTY;
    private String zipUrl;
    private Integer waitSeconds;
    private Integer waitExecutions;
    private Integer hash;
    /**
     * Starts at 0 and only grows through incContentLoadCount; nothing here resets it.
     */
    private int contentLoadCount = 0;
    private Set<String> dontShowIfAppsInstaled;
    private boolean recurent;
    /**
     * Defaults to 0, but setPriority can store null.
     */
    private Integer priority = 0;

    /**
     * Example: an ad valid until tomorrow in state DIRTY returns true. The same ad once ACTIVE
     * returns false, and being unexpired and not SHOWN, it is not deletable either.
     */
    public boolean shouldDownloadContent() {
        return !isExpired() && state == AdState.DIRTY;
    }

    public boolean canDeleteContent() {
        return isExpired() || state == AdState.SHOWN;
    }

    /**
     * validTo must be set, since a null value makes this throw NullPointerException. The
     * comparison uses the device clock and is strict, so an ad whose validTo equals now is not yet
     * expired.
     */
    public boolean isExpired() {
        return validTo.before(new Date());
    }

    public Integer getHash() {
        return hash;
    }

    public void setHash(Integer hash) {
        this.hash = hash;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public Date getDateLoaded() {
        return dateLoaded;
    }

    public void setDateLoaded(Date dateLoaded) {
        this.dateLoaded = dateLoaded;
    }

    public AdState getState() {
        return state;
    }

    public void setState(AdState state) {
        this.state = state;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public Integer getWaitSeconds() {
        return waitSeconds;
    }

    public void setWaitSeconds(Integer waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public Integer getWaitExecutions() {
        return waitExecutions;
    }

    public void setWaitExecutions(Integer waitExecutions) {
        this.waitExecutions = waitExecutions;
    }

    public void incContentLoadCount() {
        contentLoadCount++;
    }

    public int getContentLoadCount() {
        return contentLoadCount;
    }

    public Set<String> getDontShowIfAppsInstaled() {
        return dontShowIfAppsInstaled;
    }

    public void setDontShowIfAppsInstaled(Set<String> dontShowIfAppsInstaled) {
        this.dontShowIfAppsInstaled = dontShowIfAppsInstaled;
    }

    public boolean isRecurent() {
        return recurent;
    }

    public void setRecurent(boolean recurent) {
        this.recurent = recurent;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "Ad{" +
                "id='" + id + '\'' +
                ", validFrom=" + validFrom +
                ", validTo=" + validTo +
                ", dateLoaded=" + dateLoaded +
                ", state=" + state +
                ", zipUrl='" + zipUrl + '\'' +
                ", waitSeconds=" + waitSeconds +
                ", waitExecutions=" + waitExecutions +
                ", hash=" + hash +
                ", contentLoadCount=" + contentLoadCount +
                ", dontShowIfAppsInstaled=" + dontShowIfAppsInstaled +
                ", recurent=" + recurent +
                ", priority=" + priority +
                '}';
    }
}
