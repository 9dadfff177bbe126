/*
 * Stand-in for the host platform's prompt service of a large model. No model can be run here, so
 * the "model" takes the user's input as the filter text it was asked to produce and answers in the
 * prompt service's shape.
 */
package kd.bos.stub.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiPromptService {
    private static final Log LOGGER = LogFactory.getLog(GaiPromptService.class);

    /**
     * Returns {"errCode": "0", "data": {"llmValue": "```json{\"result\": input}```"}}, the model's
     * answer fenced as a JSON code block the way models write it.
     */
    public Map<String, Object> syncCall(Long promptId, String input, Map<String, String> params) {
        LOGGER.info("syncCall promptId:{}, params:{}", promptId, params);
        Map<String, Object> answer = new HashMap<>(2);
        answer.put("result", input);
        Map<String, Object> data = new HashMap<>(2);
        data.put("llmValue", "```json" + SerializationUtils.toJsonString(answer) + "```");
        Map<String, Object> response = new HashMap<>(4);
        response.put("errCode", "0");
        response.put("data", data);
        return response;
    }
}
