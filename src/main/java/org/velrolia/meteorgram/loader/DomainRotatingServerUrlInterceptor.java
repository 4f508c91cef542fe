/*
 * Retries a request against a fixed list of servers, taking the scheme, host and port from each
 * entry, until one answers 200. A Strategy picks the first index and the next one after each
 * failure. At most one attempt per listed server is made before an IOException is thrown.
 */
package org.velrolia.meteorgram.loader;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class DomainRotatingServerUrlInterceptor implements Interceptor {

    Strategy strategy;
    private final String[] hosts;
    private int maxAttempts;

    public DomainRotatingServerUrlInterceptor(String[] domains, Strategy strategy) {
        this.strategy = strategy;
        this.hosts = domains;
        // There is at least one attempt even with no domains: hosts[0] then throws inside
        // proceedRequest, which yields null, and intercept throws IOException without calling
        // nextAttemptIdx.
        this.maxAttempts = Math.max(1, domains.length);
    }

    Request swapRequestHost(Request req, int idxHost) {
        String server = hosts[idxHost];
        HttpUrl domain = HttpUrl.parse(server);
        HttpUrl url = req.url().newBuilder().host(domain.host()).port(domain.port()).scheme(domain.scheme()).build();
        return req.newBuilder().url(url).build();
    }

    /**
     * Every exception becomes null, including one from an unparsable server string, and intercept
     * treats null like a non-200 response.
     */
    private Response proceedRequest(Chain chain, Request req, int idxHost) {
        try {
            return chain.proceed(swapRequestHost(req, idxHost));
        } catch (Exception e) {
            Timber.e(e, "Klara request error");
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origReq = chain.request();
        int idxHost = strategy.firstAttemptIdx();
        Response response = proceedRequest(chain, origReq, idxHost);
        int attempt = 1;
        while (response == null || response.code() != 200) {
            if (response != null) {
                response.close();
            }
            // With FirstHostFirst and three hosts the order is 0, 1, 2, and the exception then
            // reports 3 attempts.
            if (attempt >= maxAttempts) {
                throw new IOException("Connection was not successful after " + attempt + " attempts");
            }
            Timber.e("Request not successfull. Retry...");
            idxHost = strategy.nextAttemptIdx(idxHost, hosts.length);
            response = proceedRequest(chain, origReq, idxHost);
            attempt++;
        }
        return response;
    }

    public static class FirstHostFirst implements Strategy {

        @Override
        public int nextAttemptIdx(int idxHost, int hostsCnt) {
            return (idxHost + 1) % hostsCnt;
        }

        @Override
        public int firstAttemptIdx() {
            return 0;
        }
    }

    interface Strategy {

        int nextAttemptIdx(int lastAttemptHostIdx, int hostsCnt);

        int firstAttemptIdx();

    }


}
