/*
 * Signs and encrypts outgoing message text with the Chinese national algorithms. signUser makes an
 * SM2 signature over the UTF-8 bytes with the private key in the bank parameter userPrivateKey.
 * encrypt applies SM4 in ECB mode with PKCS7 padding, using the hex key in sm4Key. Both read their
 * key from the request context on each call and return Base64 text. Any failure, including a
 * missing parameter, is rethrown as a service exception with a localized message.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 招商银行:国密 SM2 签名、SM4 加密
 */
public class SMUtil {
    /**
     * 用客户私钥(银行参数 userPrivateKey,十六进制)对报文做 SM2 签名
     *
     * @param data
     * @return Base64 编码的签名
     */
    public static String signUser(String data) {
        try {
            X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(curve);
            // The key is parsed as base-16 digits. An unset parameter or non-hex text throws here
            // and ends up in the catch below.
            BigInteger privateKey = new BigInteger(RequestContextUtils.getBankParameterValue("userPrivateKey"), 16);
            SM2Signer signer = new SM2Signer();
            // The random source makes each signature different, even for the same text, so
            // receivers must verify it rather than compare bytes.
            signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(privateKey, domain), new SecureRandom()));
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            signer.update(bytes, 0, bytes.length);
            // generateSignature returns the DER encoding of r and s, which is then Base64-encoded.
            return Base64.getEncoder().encodeToString(signer.generateSignature());
        } catch (Exception e) {
            // Every failure, whatever its type, surfaces as the same signing message, with the
            // original exception kept as the cause.
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("报文签名异常", "SMUtil_0", "ebg-aqap-banks-cmb-hk", new Object[0]), e);
        }
    }

    /**
     * 用 SM4 密钥(银行参数 sm4Key,32位十六进制)以 ECB/PKCS7 加密报文
     *
     * @param data
     * @return Base64 编码的密文
     */
    public static String encrypt(String data) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
            // 32 hex characters decode to the 16 bytes SM4 needs. Other lengths or an unset
            // parameter fail here.
            cipher.init(true, new KeyParameter(Hex.decode(RequestContextUtils.getBankParameterValue("sm4Key"))));
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            // PKCS7 always adds padding, so 20 input bytes need 32 output bytes, and 16 input
            // bytes also need 32.
            byte[] out = new byte[cipher.getOutputSize(bytes.length)];
            // processBytes returns how many bytes it wrote, and doFinal writes the padded last
            // block from that offset.
            cipher.doFinal(out, cipher.processBytes(bytes, 0, bytes.length, out, 0));
            // For encryption the padded length equals getOutputSize exactly, so the array is full
            // and needs no trimming.
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("报文加密异常", "SMUtil_1", "ebg-aqap-banks-cmb-hk", new Object[0]), e);
        }
    }
}
