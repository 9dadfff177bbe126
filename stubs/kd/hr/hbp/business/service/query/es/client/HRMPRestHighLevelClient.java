/*
 * Stand-in for the host platform's Elasticsearch high-level client: the library's client that
 * also hands out the low-level REST client it runs on.
 */
package kd.hr.hbp.business.service.query.es.client;

import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;

public class HRMPRestHighLevelClient extends RestHighLevelClient {

    public HRMPRestHighLevelClient(RestClientBuilder restClientBuilder) {
        super(restClientBuilder);
    }

    public RestClient getRestClient() {
        return getLowLevelClient();
    }
}
