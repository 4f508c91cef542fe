package de.pellatec.truth

/**
 * DNS choices for a report (GeoApi.submitReport). No caller sets or reads a member, so a report
 * goes through the system resolver.
 */
class CustomDns {
    class DnsOptions
}
