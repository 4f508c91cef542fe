/*
 * Declares three remote calls for a geohash lookup, a current-location lookup and report
 * submission, each taking a Kotlin continuation.
 */
package de.pellatec.truth;

public interface GeoApi {
    Object fetchGeo(String geohash, kotlin.coroutines.Continuation continuation);

    Object fetchCurrentGeo(kotlin.coroutines.Continuation continuation);

    Object submitReport(ApiRequest apiRequest, CustomDns.DnsOptions dnsOptions, kotlin.coroutines.Continuation continuation);
}
