/*
 * Stand-in for the host platform's Elasticsearch helper: the main version of the cluster a client
 * talks to, read from the cluster info.
 */
package kd.hr.hbp.business.service.query.es;

import java.io.IOException;

import kd.bos.exception.KDException;
import kd.hr.hbp.common.model.query.BosEsErrorCode;

import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;

public final class ESUtil {

    private ESUtil() {
    }

    /**
     * The number before the first dot of the cluster version, e.g. 7 for "7.2.1".
     */
    public static Integer getESMainVersion(RestHighLevelClient client) {
        try {
            String number = client.info(RequestOptions.DEFAULT).getVersion().getNumber();
            return Integer.valueOf(number.substring(0, number.indexOf('.')));
        } catch (IOException e) {
            throw new KDException(e, BosEsErrorCode.esException);
        }
    }
}
