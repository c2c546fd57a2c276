/*
 * Turns a request envelope into the form string posted to the bank. getSendMsg serializes the
 * envelope with sorted keys and, unless the plain-text setting is on, signs that string. It then
 * writes the signature into the envelope, encrypts the re-serialized result through SMUtil, and
 * wraps the ciphertext as URL-encoded form fields. The envelope must already hold a signature
 * node, as built by JsonUtil.getrequest, and it is changed in place.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.hk.services.BankBusinessConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class MsgPacker {


    public static String getSendMsg(JSONObject object, String bizCode) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(MsgPacker.class);


        EBContext.getContext().setType("request");

        String original = JsonUtil.serialJsonOrdered(object);
        logger.info("加密前报文=={}", original);
        // When the setting is on, the sorted JSON is returned as is: no signing, no encryption and
        // no form fields.
        if (BankBusinessConfig.getTextNoEncode()) {
            return original;
        }
        // 对原报文签名
        String signstr = SMUtil.signUser(original);


        String content = JsonUtil.getFinallyStr(object, signstr);
        // 加密带签名的报文
        String result = SMUtil.encrypt(content);
        return getFormParam(result, bizCode);

    }

    /**
     * 获取表单中参数
     *
     * @param param
     * @param bizCode
     * @return
     */
    private static String getFormParam(String param, String bizCode) {
        // FUNCODE is left out when bizCode is empty. Only DATA is URL-encoded, using the request
        // charset; UID is added raw.
        Map<String, String> map = new HashMap<>(16);
        String encoding = RequestContextUtils.getCharset();
        String loginName = RequestContextUtils.getBankParameterValue("lgnnam");
        map.put("UID", loginName);
        // ALG固定值为SM
        map.put("ALG", "SM");
        if (StringUtils.isNotEmpty(bizCode)) {
            map.put("FUNCODE", bizCode);
        }
        try {
            map.put("DATA", URLEncoder.encode(param, encoding));
        } catch (Exception e) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("报文加密异常","MsgPacker_0", "ebg-aqap-banks-cmb-hk", new Object[0]), e);
        }
        return createLinkString(map);

    }

    /**
     * key1=value1&key2=value2
     * @param params
     * @return
     */
    public static String createLinkString(Map<String, String> params) {

        List<Map.Entry<String, String>> entries = new ArrayList<>(params.entrySet());
        // Sorting makes the output order fixed: ALG, DATA, FUNCODE, UID gives
        // "ALG=SM&DATA=...&FUNCODE=x&UID=u".
        entries.sort(Map.Entry.comparingByKey());

        StringBuilder prestr = new StringBuilder();

        for (int i = 0; i < entries.size(); i++) {
            Map.Entry<String, String> entry = entries.get(i);
            if (i > 0) {
                prestr.append('&');
            }
            prestr.append(entry.getKey()).append('=').append(entry.getValue());
        }

        return prestr.toString();
    }
    
    /**
     * Turns null or empty input into "", so callers can concatenate without checking.
     */
    public static String string(String s) {
    	return StringUtils.isEmpty(s)?"":s;
    }
}
