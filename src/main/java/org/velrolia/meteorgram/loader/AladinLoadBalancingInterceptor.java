/*
 * Sends each request to one domain after another, replacing only the host, until a domain answers
 * 200. The domains come from a DNS lookup whose IPv4 addresses encode subdomain labels and
 * weights, ordered by repeated weighted draws through RandomCollection. Three fixed fallback
 * domains are used when nothing resolves. Lists for tagged requests persist in domainsMap between
 * calls.
 */
package org.velrolia.meteorgram.loader;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AladinLoadBalancingInterceptor implements Interceptor {

    private static final String ANDRO_BALANCING_DOMAIN = "aladin.balancer.forecast-host.example";

    Map<Object, List<String>> domainsMap = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        boolean untagged = tag == null;
        if (untagged) {
            // A fresh random tag keeps untagged requests apart, and because such lists are never
            // stored, every untagged call starts over with a newly resolved list.
            tag = UUID.randomUUID().toString();
            request = request.newBuilder().tag(tag).build();
        }
        // For tagged requests the list is kept per tag and failed domains are removed from it. A later call with the
        // same tag resumes with the remaining domains, and once the list is empty every such call
        // throws at once.
        List<String> domainList = domainsMap.get(tag);
        if (domainList == null) {
            domainList = getDomainList();
            if (!untagged) {
                domainsMap.put(tag, domainList);
            }
        }
        List<String> attemptsList = domainList;
        while (!attemptsList.isEmpty()) {
            String lookup = attemptsList.get(0);
            HttpUrl lookupUrl = HttpUrl.parse(lookup);
            // The original URL keeps its scheme, port, path and query; only the host comes from
            // the candidate.
            HttpUrl replacedUrl = request.url().newBuilder().host(lookupUrl.host()).build();
            try {
                Response response = chain.proceed(request.newBuilder().url(replacedUrl).build());
                // Any status other than 200, redirects and other 2xx codes included, counts as a
                // failure: the response is closed and the next domain is tried.
                if (response.code() == 200) {
                    // The returned response carries the request with the original host, and the
                    // working domain stays at the head of a stored list, so the next call with
                    // that tag tries it first.
                    return response.newBuilder().request(request).build();
                } else {
                    Timber.w("Response from %s was not successful %s", replacedUrl, response);
                    response.close();
                }
            } catch (Exception e) {
                Timber.w(e, "Error requesting %s", replacedUrl);
            }
            attemptsList.remove(0);
        }
        Timber.w("No more domains to test");
        throw new IOException("Error getting successfull response from all domains");
    }

    private List<String> getDomainList() throws IOException {
        List<String> result = new ArrayList<>();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(ANDRO_BALANCING_DOMAIN);
            // For addresses starting with 64, the third byte names the subdomain and the fourth byte is its weight
            Map<Integer, Double> addrMap = new HashMap<>();
            for (InetAddress addr : addresses) {
                byte[] parts = addr.getAddress();
                if (parts[0] == 64) {
                    addrMap.put((int) parts[2], (double) parts[3]);
                }
            }
            RandomCollection<Integer> collection = new RandomCollection<>();
            // This is a weighted draw without replacement: each round rebuilds the collection from
            // the remaining entries, so with weights 3 and 1 the first subdomain comes first with
            // chance 3/4, and the other then follows for certain.
            while (!addrMap.isEmpty()) {
                collection.clear();
                collection.fill(addrMap);
                Integer selected = collection.next();
                // RandomCollection.add skips entries with weight zero or less; once only such
                // entries remain, next returns null and they are left out of the list.
                if (selected == null) {
                    break;
                }
                String selectedDomainName = prefixDomainName(selected.toString(), "https://aladin.forecast-host.example");
                result.add(selectedDomainName);
                addrMap.remove(selected);
            }
        } catch (Exception e) {
            Timber.e("error while resolving aladin domains");
        }
        // This is reached when the lookup throws or yields no usable address, and the fallback
        // order is fixed rather than weighted.
        if (result.isEmpty()) {
            Timber.i("aladin domains not resolved, using fallback list");
            result.add(prefixDomainName("1.fbck", "https://aladin.forecast-host.example"));
            result.add(prefixDomainName("2.fbck", "https://aladin.forecast-host.example"));
            result.add(prefixDomainName("3.fbck", "https://aladin.forecast-host.example"));
        }
        return result;
    }

    private String prefixDomainName(String selected, String baseDomainName) {
        if (baseDomainName.startsWith("https://")) {
            return "https://" + selected + "." + baseDomainName.substring("https://".length());
        } else if (baseDomainName.startsWith("http://")) {
            return "http://" + selected + "." + baseDomainName.substring("http://".length());
        } else {
            return "http://" + selected + "." + baseDomainName;
        }
    }
}
