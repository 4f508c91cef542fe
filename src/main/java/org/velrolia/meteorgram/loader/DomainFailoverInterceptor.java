/*
 * Tries a list of alternative hosts in turn until one answers HTTP 200, rewriting only the host of
 * each request. resolveDomains builds the list from a DNS lookup in weighted random order, or
 * falls back to fixed hosts; intercept drops each host that fails and throws when none remain.
 * Tagged requests share one list through hostsByTag, so a dropped host stays dropped for later
 * calls with that tag.
 */
package org.velrolia.meteorgram.loader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DomainFailoverInterceptor implements Interceptor {
    /**
     * Guarded by synchronizing on the map itself; each stored list is also synchronized on itself.
     */
    Map hostsByTag = new HashMap();

    private List resolveDomains() {
        List domainList = new ArrayList();
        // With -Dmeteorgram.forecastUrl set, its host is the only one (README)
        String forecastUrl = System.getProperty("meteorgram.forecastUrl");
        if (forecastUrl != null) {
            domainList.add(forecastUrl);
            return domainList;
        }
        try {
            InetAddress[] inetAddresses = InetAddress.getAllByName("lb.weather.example");
            Map hosts = new HashMap();
            for (InetAddress inetAddress : inetAddresses) {
                byte[] addressBytes = inetAddress.getAddress();
                // 64.x.host.weight: third byte names the host, fourth byte is its weight
                if (addressBytes[0] == 64) {
                    // Java bytes are signed, so a fourth byte above 127 gives a negative weight,
                    // which WeightedRandom.add skips; a repeated third byte keeps the last weight
                    // seen.
                    hosts.put((int)addressBytes[2], (double)addressBytes[3]);
                }
            }
            WeightedRandom wr = new WeightedRandom();
            // Draws without replacement to order the hosts: with weights {1: 30, 2: 10}, host 1
            // comes first three times in four. next() returns null once only non-positive weights
            // remain, and those hosts are left out.
            while(!hosts.isEmpty()) {
                wr.clear();
                wr.addAll(hosts);
                Integer resultDomain = (Integer) wr.next();
                if (resultDomain == null) break;
                domainList.add(buildDomainUrl(resultDomain.toString(), "https://weather.example"));
                hosts.remove(resultDomain);
            }
        } catch (Exception ignored) {
        }
        if (domainList.isEmpty()) {
            /* Fallback hosts when the balancer lookup yields nothing. */
            domainList.add(buildDomainUrl("1.fbck", "https://weather.example"));
            domainList.add(buildDomainUrl("2.fbck", "https://weather.example"));
            domainList.add(buildDomainUrl("3.fbck", "https://weather.example"));
        }
        return domainList;
    }

    /**
     * Inserts domain as the first label of the base host, keeping the base's scheme or defaulting
     * to http; "1.fbck" before an https base gives an https URL whose host starts with "1.fbck.".
     */
    private String buildDomainUrl(String domain, String baseUrl) {
        if (baseUrl.startsWith("https://")) {
            return "https://" + domain + "." + baseUrl.substring(8);
        } else if (baseUrl.startsWith("http://")) {
            return "http://" + domain + "." + baseUrl.substring(7);
        } else {
            return "http://" + domain + "." + baseUrl;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Object tag = originalRequest.tag();
        boolean untagged = tag == null;
        // An untagged request gets a fresh random tag, so it resolves its own list, which is never
        // stored in hostsByTag.
        if (untagged) {
            tag = UUID.randomUUID().toString();
            originalRequest = originalRequest.newBuilder().tag(tag).build();
        }
        List hosts = null;
        if (!untagged) {
            synchronized (hostsByTag) {
                hosts = (List) hostsByTag.get(tag);
            }
        }
        if (hosts == null) {
            hosts = Collections.synchronizedList(resolveDomains());
            if (!untagged) {
                // Second lookup under the lock: if another call stored a list for this tag
                // meanwhile, that list wins and this one is dropped.
                synchronized (hostsByTag) {
                    List existing = (List) hostsByTag.get(tag);
                    if (existing != null) {
                        hosts = existing;
                    } else {
                        hostsByTag.put(tag, hosts);
                    }
                }
            }
        }
        while (true) {
            String hostUrl;
            synchronized (hosts) {
                if (hosts.isEmpty()) break;
                hostUrl = (String) hosts.get(0);
            }
            HttpUrl host = HttpUrl.parse(hostUrl);
            HttpUrl newUrl = originalRequest.url().newBuilder()
                    .host(host.host())
                    .build();
            Request newRequest = originalRequest.newBuilder()
                    .url(newUrl)
                    .build();
            try {
                Response response = chain.proceed(newRequest);
                if (response.code() == 200) {
                    // Scheme, port, path and query stay those of the original URL; the original
                    // request is put back on the response so callers see the URL they asked for.
                    return response.newBuilder().request(originalRequest).build();
                }
                // Any other status closes the body to release the connection and, like an
                // exception, drops the host.
                response.close();
            } catch (Exception ignored) {
            }
            hosts.remove(hostUrl);
        }
        throw new IOException("Error getting successfull response from all domains");
    }
}
