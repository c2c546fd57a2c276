/*
 * Checks the final form text that MsgPacker sends. The test decrypts DATA on its own and verifies
 * the SM2 signature inside it, so it proves the sign-then-encrypt path end to end. It also covers
 * plain mode, failure messages, and the small form helpers. Bank parameters are read from system
 * properties, so setup sets them and teardown clears them.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MsgPackerTest {
    /**
     * Fixed hex signing key. The verifying public key is derived from it below.
     */
    private static final String PRIVATE_KEY = "192ef73c9b6a5a7d0cce5ccd4b4bfc2e6890b743b7ae9f0571f0066b12a080ba";
    /**
     * 32 hex characters, giving a 16-byte SM4 key.
     */
    private static final String SM4_KEY = "7c71f24285dd57f475cfde4661f2d7d6";

    private JSONObject envelope;

    @BeforeEach
    void setParameters() {
        System.setProperty("lgnnam", "U001");
        System.setProperty("userPrivateKey", PRIVATE_KEY);
        System.setProperty("sm4Key", SM4_KEY);
        envelope = JsonUtil.getrequest(JsonUtil.getHead("BB1PAYOP", "001"), JSONObject.parseObject("{\"amount\":\"10.00\"}"));
    }

    @AfterEach
    void clearParameters() {
        // Lists every property any test here sets, including charset and textNoEncode, so the next
        // test starts from defaults.
        for (String name : new String[] {"lgnnam", "userPrivateKey", "sm4Key", "charset", "textNoEncode"}) {
            System.clearProperty(name);
        }
    }

    @Test
    void packsSignedAndEncryptedFormFields() throws Exception {
        String form = MsgPacker.getSendMsg(envelope, "BB1PAYOP");

        // Fields are expected in name order. UID comes from lgnnam, and DATA must hold no raw
        // ampersand.
        assertTrue(form.matches("ALG=SM&DATA=[^&]+&FUNCODE=BB1PAYOP&UID=U001"), form);
        // Because the fields are sorted, DATA is always the second field. It is URL-decoded
        // because Base64 can contain plus, slash and equals signs.
        String data = URLDecoder.decode(form.split("&")[1].substring("DATA=".length()), "UTF-8");
        // Decrypts with the JCE provider's SM4/ECB/PKCS7Padding, the same mode and padding
        // SMUtil.encrypt uses, so a mismatch in either would fail here.
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", new BouncyCastleProvider());
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Hex.decode(SM4_KEY), "SM4"));
        JSONObject sent = JSONObject.parseObject(new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8));
        byte[] signature = Base64.getDecoder().decode(sent.getJSONObject("signature").getString("sigdat"));
        // The signed text is rebuilt from the decrypted envelope with the placeholder back in
        // place, which matches what was signed before encryption.
        byte[] signed = JsonUtil.getOrigStr(sent, null).getBytes(StandardCharsets.UTF_8);

        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve);
        SM2Signer verifier = new SM2Signer();
        // The public key is the curve generator multiplied by the private scalar.
        verifier.init(false, new ECPublicKeyParameters(curve.getG().multiply(new BigInteger(PRIVATE_KEY, 16)), domain));
        verifier.update(signed, 0, signed.length);
        // SM2 signatures are randomized, so verification is the only reliable check.
        assertTrue(verifier.verifySignature(signature));
    }

    @Test
    void leavesFunctionCodeOutWhenEmpty() {
        // An empty function code is expected to drop the FUNCODE field entirely.
        assertFalse(MsgPacker.getSendMsg(envelope, "").contains("FUNCODE"));
    }

    @Test
    void throwsWhenSigningOrEncodingFails() {
        System.setProperty("charset", "no-such-charset");
        assertEquals("报文加密异常", assertThrows(RuntimeException.class, () -> MsgPacker.getSendMsg(envelope, "BB1PAYOP")).getMessage());

        System.clearProperty("userPrivateKey");
        // The bad charset is still set here, yet the expected message is the signing one, so
        // signing must fail before the charset is ever used.
        assertEquals("报文签名异常", assertThrows(RuntimeException.class, () -> MsgPacker.getSendMsg(envelope, "BB1PAYOP")).getMessage());
    }

    @Test
    void returnsSortedJsonAsIsInPlainTextMode() {
        // In plain mode neither key is needed, and the sorted JSON is sent with the placeholder
        // left in.
        System.setProperty("textNoEncode", "true");
        System.clearProperty("userPrivateKey");
        System.clearProperty("sm4Key");
        String expected = JsonUtil.serialJsonOrdered(envelope);

        assertEquals(expected, MsgPacker.getSendMsg(envelope, "BB1PAYOP"));
        assertTrue(expected.contains("\"sigdat\":\"__signature_sigdat__\""));
    }

    @Test
    void joinsSortedFormFields() {
        // Keys are inserted out of order, so the expected result proves createLinkString sorts
        // them itself.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("UID", "u");
        params.put("FUNCODE", "x");
        params.put("ALG", "SM");
        assertEquals("ALG=SM&FUNCODE=x&UID=u", MsgPacker.createLinkString(params));
    }

    @Test
    void turnsEmptyStringIntoEmptyText() {
        // null and empty both come back as an empty string, never null.
        assertEquals("", MsgPacker.string(null));
        assertEquals("", MsgPacker.string(""));
        assertEquals("text", MsgPacker.string("text"));
    }

}
