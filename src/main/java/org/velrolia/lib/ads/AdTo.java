/*
 * Serializable transfer form of an ad: the same descriptive fields as Ad, without the locally
 * tracked load date, state and content load count.
 */
package org.velrolia.lib.ads;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@Keep
public class AdTo implements Serializable {


    private String id;
    private Date validFrom;
    private Date validTo;
    private String zipUrl;
    private Integer waitSeconds;
    private Integer waitExecutions;
    /**
     * An Integer, so it stays null when the value is absent.
     */
    private Integer hash;
    private Set<String> dontShowIfAppsInstaled;
    /**
     * A primitive, so it reads false when never set.
     */
    private boolean recurent;
    /**
     * Unlike Ad.priority there is no default, so this stays null when not set.
     */
    private Integer priority;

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
}
