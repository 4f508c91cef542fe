/*
 * Keeps a process-wide set of partner ids the user has consented to. The set is loaded at
 * construction and stored as one comma-joined string in a private SharedPreferences file. init
 * must run before getInstance, and configure supplies the enabled partners and the re-display
 * interval that the query methods compare against. setGrant and setGrantToAll change the set,
 * write it back, log an analytics event and notify partners. getConsentStatus and
 * shouldWeAskForConsent combine the enabled ids not yet granted with the time since formDisplayed
 * last ran.
 */
package org.velrolia.lib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.velrolia.lib.analytics.Analytics;
import org.velrolia.lib.analytics.CommonEventTypes;
import org.velrolia.lib.partnerproxy.PartnerProxy;

import timber.log.Timber;

public class ConsentManager {

  /**
   * Replaced on every init call; getInstance throws until the first one.
   */
  private static ConsentManager _INSTANCE;
  private final SharedPreferences preferences;
  private final Set<String> grantedPartnerIds;

  /**
   * Until configure runs, this default and an empty partner list apply, so no partner needs
   * consent.
   */
  private int consentHideSec = 999999;
  private List<? extends ConsentPartner> enabledPartners = Collections.emptyList();

  private ConsentManager(Application application) {
    preferences = application.getSharedPreferences("ConsentManager", Context.MODE_PRIVATE);

    var consentIds = preferences.getString("grantedPartnerIds", "");

    grantedPartnerIds = new HashSet<>();

    // A blank stored string means nothing was granted; splitting it would otherwise add one empty
    // id.
    if(!consentIds.trim().isEmpty()){
      grantedPartnerIds.addAll(Arrays.asList(consentIds.trim().split(",")));
    }
  }

  public static void init(Application application) {
    _INSTANCE = new ConsentManager(application);
  }

  public static ConsentManager getInstance() {
    if (_INSTANCE == null) throw new IllegalStateException("init() was not called");
    return _INSTANCE;
  }

  public void configure(
      // number in seconds after which is consent dialog displayed again
      int consentHideSec,
      List<? extends ConsentPartner> enabledPartners
  ) {
    this.consentHideSec = consentHideSec;
    this.enabledPartners = enabledPartners;

    Timber.i("consent manager configured with consentHideSec=%d, enabledPartners=%s", consentHideSec, enabledPartners);
  }

  /**
   * Converts the older boolean-plus-version record into ids by adding every id listed for versions
   * 0 through the stored version. Example: consentVersion 2 with {0:{a}, 2:{b}} adds a and b, and
   * the absent version 1 is skipped. The old keys are then removed, so later calls find
   * consentGiven false and change nothing.
   */
  public void migrate(Map<Integer, Set<String>> allPartnerIdsAvailableInTheseVersions){
    boolean consentGiven = preferences.getBoolean("consentGiven", false);
    var consentVersion = preferences.getInt("consentVersion", 0);

    if(consentGiven){
      for(int v = 0; v <= consentVersion; v++){
        var partnerIdsInThisVersion = allPartnerIdsAvailableInTheseVersions.get(v);
        if(partnerIdsInThisVersion != null){
          grantedPartnerIds.addAll(partnerIdsInThisVersion);
        }
      }

      preferences.edit()
          .putString("grantedPartnerIds", String.join(",", grantedPartnerIds))
          .remove("consentGiven")
          .remove("consentVersion")
          .apply();
    }
  }

  /**
   * Replaces the set without logging or notifying partners, unlike setGrant.
   */
  public void resetGrantedPartnerIds(Set<String> partnerIds){
    grantedPartnerIds.clear();
    grantedPartnerIds.addAll(partnerIds);
    save();
  }

  public void setGrant(Set<String> consentPartnerIds, boolean grant) {
    for(var partnerId: consentPartnerIds){
      if(grant){
        grantedPartnerIds.add(partnerId);
      }
      else{
        grantedPartnerIds.remove(partnerId);
      }
    }

    save();

    // One event per call, whatever the number of ids, and partners hear only about the ids passed
    // in.
    Analytics.logEvent(grant ? CommonEventTypes.consent_given : CommonEventTypes.consent_rejected);

    PartnerProxy.notifyPartners(consentPartnerIds, grant);
  }

  public void setGrantToAll(boolean grant) {
    // Covers only the partners passed to configure; ids granted earlier for other partners are
    // left alone.
    setGrant(getEnabledPartnerIds(), grant);
  }

  public List<PartnerDisplayInfo> getNotGrantedPartnerInfo(Context context) {
    List<PartnerDisplayInfo> result = new ArrayList<>();

    // enabledPartners in configuration, not consented by user before
    for (var partner : enabledPartners) {
      if(!grantedPartnerIds.contains(partner.id)) {
        result.addAll(partner.getDisplayInfo(context));
      }
    }

    // Entries are sorted by name, so one partner's several entries may end up apart.
    Collections.sort(result, (o1, o2) -> o1.name.compareTo(o2.name));

    return result;
  }

  public List<PartnerDisplayInfo> getAllEnabledPartnerInfo(Context context) {
    List<PartnerDisplayInfo> result = new ArrayList<>();

    for (var partner : enabledPartners) {
      result.addAll(partner.getDisplayInfo(context));
    }

    Collections.sort(result, (o1, o2) -> o1.name.compareTo(o2.name));

    return result;
  }

  private Set<String> getEnabledPartnerIds(){
    Set<String> consentPartnerIds = new HashSet<>();
    for(var enabledPartner: enabledPartners){
      consentPartnerIds.add(enabledPartner.id);
    }
    return consentPartnerIds;
  }

  private void save() {
    preferences.edit().putString("grantedPartnerIds", String.join(",", grantedPartnerIds)).apply();
  }

  public boolean isTimeToDisplayFormAgain(){
    var consentFormLastDisplayed = preferences.getLong("consentFormLastDisplayed", 0);
    // Multiplying by 1000L keeps the product in long, so a large interval doesn't overflow int.
    // With no stored timestamp the difference is the full current time, so the form is due. The
    // default 999999 s is 999,999,000 ms, about 11.6 days.
    return System.currentTimeMillis() - consentFormLastDisplayed > consentHideSec * 1000L;
  }

  public void formDisplayed() {
    preferences.edit().putLong("consentFormLastDisplayed", new Date().getTime()).apply();

    Analytics.logEvent(CommonEventTypes.consent_dialog_displayed);
  }

  public boolean isConsentGiven(String partnerId){
    return grantedPartnerIds.contains(partnerId);
  }

  /**
   * FORCE_ALL_PARTNERS asks whenever any partner is enabled, and FORCE whenever an enabled partner
   * is not yet granted. NORMAL additionally waits for the re-display interval.
   */
  public boolean shouldWeAskForConsent(ConsentMode consentMode) {
    if(consentMode == ConsentMode.FORCE_ALL_PARTNERS){
      return !enabledPartners.isEmpty();
    }

    var ids = new HashSet<>(getEnabledPartnerIds());

    ids.removeAll(grantedPartnerIds);

    if(consentMode == ConsentMode.FORCE) return !ids.isEmpty();

    return !ids.isEmpty() && isTimeToDisplayFormAgain();
  }

  public ConsentStatus getConsentStatus(Context context){
    return getConsentStatus(context, ConsentMode.NORMAL);
  }

  public ConsentStatus getConsentStatus(Context context, ConsentMode consentMode) {
    var askPartners = getNotGrantedPartnerInfo(context);

    var enabledIds = new HashSet<>(getEnabledPartnerIds());
    enabledIds.removeAll(grantedPartnerIds);

    // Reports every enabled partner as needing an answer, regardless of earlier grants.
    if(consentMode == ConsentMode.FORCE_ALL_PARTNERS){
      return new ConsentStatus(
          true, false, true,
          getAllEnabledPartnerInfo(context),
          getEnabledPartnerIds(),
          grantedPartnerIds,
          enabledIds
      );
    }

    // onlySomePartnersAreNeeded is true once any grant exists. The granted set is the manager's
    // live field, so later grants show through this status, and askPartnerIds and
    // notGrantedPartnerIds are one shared set.
    return new ConsentStatus(
        !enabledIds.isEmpty(),
        !grantedPartnerIds.isEmpty(),
        consentMode == ConsentMode.FORCE ? true : isTimeToDisplayFormAgain(),
        askPartners,
        enabledIds,
        grantedPartnerIds,
        enabledIds
    );
  }

  public static class ConsentStatus{

    public final boolean consentIsNeeded;

    public final boolean onlySomePartnersAreNeeded;
    public final boolean timeIsRight;

    public final List<PartnerDisplayInfo> askPartners;
    public final Set<String> askPartnerIds;
    public final Set<String> grantedPartnerIds;
    public final Set<String> notGrantedPartnerIds;

    public ConsentStatus(
        boolean consentIsNeeded,
        boolean onlySomePartnersAreNeeded,
        boolean timeIsRight,
        List<PartnerDisplayInfo> askPartners,
        Set<String> askPartnerIds,
        Set<String> grantedPartnerIds,
        Set<String> notGrantedPartnerIds
    ) {
      this.consentIsNeeded = consentIsNeeded;
      this.onlySomePartnersAreNeeded = onlySomePartnersAreNeeded;
      this.timeIsRight = timeIsRight;
      this.askPartners = askPartners;
      this.askPartnerIds = askPartnerIds;
      this.grantedPartnerIds = grantedPartnerIds;
      this.notGrantedPartnerIds = notGrantedPartnerIds;
    }

    public boolean shouldWeAskForConsent() {
      return consentIsNeeded && timeIsRight;
    }

    /**
     * Builds HTML anchors joined by <br>. Example: two partners give <a href="u1">A</a><br><a
     * href="u2">B</a>, and no partners give an empty string.
     */
    public String getAskPartnersJointString(){
      var sb = new StringBuilder();
      for(var askPartner: askPartners){
        if(sb.length() > 0) sb.append("<br>");
        sb.append("<a href=\"");
        sb.append(askPartner.policyUrl);
        sb.append("\">");
        sb.append(askPartner.name);
        sb.append("</a>");
      }
      return sb.toString();
    }
  }

  public static class PartnerDisplayInfo {

    public final String name;
    public final String policyUrl;

    public PartnerDisplayInfo(String name, String policyUrl) {
      this.name = name;
      this.policyUrl = policyUrl;
    }
  }

  public enum ConsentMode{
    NORMAL,
    FORCE,
    FORCE_ALL_PARTNERS;
  }

  /**
   * Subclasses supply one or more display entries per id; only the id is stored and compared
   * against the granted set.
   */
  public static abstract class ConsentPartner {
    public final String id;

    public ConsentPartner(String id) {
      this.id = id;
    }

    abstract public List<PartnerDisplayInfo> getDisplayInfo(Context context);

    @NonNull
    @Override
    public String toString() {
      return id;
    }
  }
}
