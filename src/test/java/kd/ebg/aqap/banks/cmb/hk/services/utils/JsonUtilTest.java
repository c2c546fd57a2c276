/*
 * Checks how JsonUtil builds the request envelope, serializes it with keys sorted at every level,
 * and swaps the signature placeholder for a real signature. The request context reads bank
 * parameters from system properties of the same name, so each test sets the properties it needs,
 * and clearing them after each test keeps one test's settings out of the next.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JsonUtilTest {
    @AfterEach
    void clearParameters() {
        System.clearProperty("lgnnam");
        System.clearProperty("deviceInfo");
    }

    @Test
    void buildsEnvelopeWithHeadBodySignatureAndExthdrOnlyWhenConfigured() {
        // lgnnam is expected to appear in the head as userid.
        System.setProperty("lgnnam", "U001");
        JSONObject body = JSONObject.parseObject("{\"amount\":\"10.00\"}");
        JSONObject envelope = JsonUtil.getrequest(JsonUtil.getHead("BB1PAYOP", "001"), body);

        JSONObject head = envelope.getJSONObject("request").getJSONObject("head");
        assertEquals("BB1PAYOP", head.getString("funcode"));
        // reqid is expected as 17 digits followed by the serial suffix passed in, here 001.
        assertTrue(head.getString("reqid").matches("\\d{17}001"));
        assertEquals("U001", head.getString("userid"));
        assertEquals(body, envelope.getJSONObject("request").getJSONObject("body"));
        // Before signing, sigdat holds a fixed placeholder, and sigtim is already present.
        assertEquals("__signature_sigdat__", envelope.getJSONObject("signature").getString("sigdat"));
        assertTrue(envelope.getJSONObject("signature").containsKey("sigtim"));
        // With deviceInfo unset, no exthdr key is added at all, rather than an empty object.
        assertFalse(envelope.getJSONObject("request").containsKey("exthdr"));

        System.setProperty("deviceInfo", "{\"ip\":\"127.0.0.1\",\"mac\":\"00-11-22-33-44-55\"}");
        // The same head is reused, so the only change from the first envelope is the deviceInfo
        // parameter, which now appears as exthdr.
        JSONObject exthdr = JsonUtil.getrequest(head, body).getJSONObject("request").getJSONObject("exthdr");
        assertEquals(JSONObject.parseObject("{\"ip\":\"127.0.0.1\",\"mac\":\"00-11-22-33-44-55\"}"), exthdr);
    }

    @Test
    void serializesWithKeysSortedAtEveryLevel() {
        // Nested objects are sorted too: a comes before b, and inside a, c comes before d.
        assertEquals("{\"a\":{\"c\":true,\"d\":\"x\"},\"b\":1}",
                JsonUtil.serialJsonOrdered(JSONObject.parseObject("{\"b\":1,\"a\":{\"d\":\"x\",\"c\":true}}")));
        // Arrays keep their element order while objects inside them are sorted. Quotes and
        // backslashes in strings stay escaped.
        assertEquals("{\"list\":[{\"a\":1,\"b\":2},3,{\"a\":0}],\"memo\":\"say \\\"hi\\\" C:\\\\x\"}",
                JsonUtil.serialJsonOrdered(JSONObject.parseObject(
                        "{\"memo\":\"say \\\"hi\\\" C:\\\\x\",\"list\":[{\"b\":2,\"a\":1},3,{\"a\":0}]}")));
        assertEquals("{\"acc\":[\"a\",\"b\\\"c\"]}",
                JsonUtil.serialJsonOrdered(JSONObject.parseObject("{\"acc\":[\"a\",\"b\\\"c\"]}")));
    }

    @Test
    void writesSignatureInAndGivesBackTheSignedString() {
        JSONObject envelope = JsonUtil.getrequest(JsonUtil.getHead("BB1PAYOP", "001"), new JSONObject());
        String signed = JsonUtil.serialJsonOrdered(envelope);

        // getFinallyStr is expected to give the sorted text with the placeholder replaced by the
        // signature. getOrigStr gives the text with the placeholder kept, which is the text that
        // gets signed.
        String finallyStr = JsonUtil.getFinallyStr(envelope, "SIG==");
        assertEquals(signed.replace("__signature_sigdat__", "SIG=="), finallyStr);
        assertEquals(signed, JsonUtil.getOrigStr(envelope, "SIG=="));
    }
}
