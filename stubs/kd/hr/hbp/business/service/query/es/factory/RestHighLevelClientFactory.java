/*
 * Stand-in for the host platform's client factory: one shared high-level client for the hosts
 * named in the system property elasticsearch.server.hr ("host:port", comma-separated for several),
 * created on first use.
 */
package kd.hr.hbp.business.service.query.es.factory;

import java.util.Arrays;

import kd.hr.hbp.business.service.query.es.client.HRMPRestHighLevelClient;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;

public final class RestHighLevelClientFactory {
    private static HRMPRestHighLevelClient client;

    private RestHighLevelClientFactory() {
    }

    public static synchronized HRMPRestHighLevelClient getClient() {
        if (client == null) {
            HttpHost[] hosts = Arrays.stream(System.getProperty("elasticsearch.server.hr").split(","))
                    .map(host -> HttpHost.create(host.trim())).toArray(HttpHost[]::new);
            // Daemon I/O threads, so that the shared client never keeps the JVM from exiting.
            client = new HRMPRestHighLevelClient(RestClient.builder(hosts).setHttpClientConfigCallback(
                    builder -> builder.setThreadFactory(runnable -> {
                        Thread thread = new Thread(runnable, "es-client");
                        thread.setDaemon(true);
                        return thread;
                    })));
        }
        return client;
    }
}
