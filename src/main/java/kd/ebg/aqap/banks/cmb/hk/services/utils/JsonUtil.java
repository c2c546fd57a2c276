/*
 * Builds the JSON request envelope for the bank, with its head, body, optional exthdr and
 * signature nodes, and turns it into a key-sorted string for signing and sending. getHead and a
 * caller-built body go into getrequest, which adds a signature node whose sigdat holds a fixed
 * marker string. The sorted string of that envelope is what gets signed. getFinallyStr then writes
 * the real signature into the same object and serializes it again. getOrigStr puts the marker
 * back, so the string that was signed can be produced again.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.DateUtil;

/**
 * 招商银行:获取个体json
 */

public class JsonUtil {
    /**
     * 构建 head
     *
     * @param code
     * -业务码
     * @param seq
     * -流水号
     * @return
     */
    public static JSONObject getHead(String code, String seq) {
        JSONObject head = new JSONObject();
        head.put("funcode", code);
        String datestr = DateTimeUtils.format(new Date(), "yyyyMMddHHmmssSSS");
        // reqid is the 17-digit millisecond timestamp followed by seq, so seq "001" gives a
        // 20-character id; two calls in the same millisecond with the same seq produce the same
        // reqid.
        head.put("reqid", datestr + seq);
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        head.put("userid", loginName);
        return head;

    }

    public static JSONObject getSignature() {
        JSONObject signature = new JSONObject();
        // sigdat starts as the marker so the whole request can be serialized and signed before any
        // signature exists; sigtim is fixed when the request is built, not when it is sent.
        signature.put("sigdat", "__signature_sigdat__");
        signature.put("sigtim", DateUtil.formatDateTime(new Date()));
        return signature;
    }

    /**
     * 构建request节点
     *
     * @param head
     * @param body
     * @return
     */
    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        JSONObject requestNode = new JSONObject();
        // exthdr is added only when device info is non-empty, so the key is left out entirely
        // rather than sent empty.
        if (!DeviceInfo.getDeviceInfo().isEmpty()) {
            requestNode.put("exthdr", DeviceInfo.getDeviceInfo());
        }
        requestNode.put("body", body);
        // The order in which keys are put does not matter, because serialJsonOrdered sorts keys at
        // every level.
        requestNode.put("head", head);
        request.put("request", requestNode);
        request.put("signature", getSignature());
        return request;
    }

    /**
     * Overwrites sigdat on the caller's own object instead of a copy. The request must contain a
     * "signature" object, otherwise fastjson's getJSONObject returns null and the put fails.
     */
    public static String getFinallyStr(JSONObject request, String data) {
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat", data);
        return serialJsonOrdered(request);
    }

    /**
     * 将 sigdat 置为占位值后的 json串
     */
    public static String getOrigStr(JSONObject request, String data) {
        JSONObject signature = request.getJSONObject("signature");
        signature.put("sigdat", "__signature_sigdat__");
        return serialJsonOrdered(request);
    }

    /**
     * Writes compact JSON with keys sorted at every nesting level, so the same content always
     * gives the same string for signing. For example {"b":1,"a":{"d":"x","c":true}} becomes
     * {"a":{"c":true,"d":"x"},"b":1}.
     */
    public static String serialJsonOrdered(JSONObject json) {
        StringBuilder appender = new StringBuilder();
        appender.append("{");
        List<Map.Entry<String, Object>> entries = new ArrayList<>(json.entrySet());
        entries.sort(Map.Entry.comparingByKey());
        boolean isFirstEle = true;
        for (Map.Entry<String, Object> entry : entries) {
            if (!isFirstEle) {
                appender.append(',');
            }
            String key = entry.getKey();
            Object val = entry.getValue();
            if (val instanceof JSONObject) {
                appender.append("\"").append(key).append("\":");
                appender.append(serialJsonOrdered((JSONObject) val));
            } else if (val instanceof JSONArray) {
                JSONArray jarray = (JSONArray) val;
                appender.append("\"").append(key).append("\":[");
                boolean isFirstArrEle = true;
                for (int i = 0; i < jarray.size(); i++) {
                    if (!isFirstArrEle) {
                        appender.append(',');
                    }
                    Object obj = jarray.get(i);
                    // Objects inside arrays are sorted recursively, but the order of array
                    // elements is kept.
                    if (obj instanceof JSONObject) {
                        appender.append(serialJsonOrdered((JSONObject) obj));
                    } else if (obj instanceof String || obj instanceof JSONArray) {
                        appender.append(JSON.toJSONString(obj, SerializerFeature.MapSortField));
                    } else {
                        appender.append(String.valueOf(obj).replaceAll("\"","\\\\\""));
                    }
                    isFirstArrEle = false;
                }
                appender.append("]");
            } else {
                String value = "null";
                if (val instanceof String) {
                    // Only String values are quoted, and escaped as JSON requires.
                    value = JSON.toJSONString(val);
                } else if (null != val) {
                    value = val.toString().replaceAll("\"","\\\\\"");
                }
                appender.append("\"").append(key).append("\":").append(value);
            }
            isFirstEle = false;
        }

        appender.append("}");

        return appender.toString();

    }


}
