/*
 * Stand-in for the host platform's Elasticsearch error codes: the one code the product raises
 * when a call to the cluster fails.
 */
package kd.hr.hbp.common.model.query;

import kd.bos.exception.ErrorCode;

public final class BosEsErrorCode {
    public static final ErrorCode esException = new ErrorCode("bos.es.exception", "Elasticsearch request failed.");

    private BosEsErrorCode() {
    }
}
