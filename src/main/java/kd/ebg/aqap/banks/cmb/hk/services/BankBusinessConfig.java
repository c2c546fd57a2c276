/*
 * Reads the bank parameter textNoEncode as a flag. Only the text true, in any letter case, turns
 * it on, so an unset parameter gives false.
 */
package kd.ebg.aqap.banks.cmb.hk.services;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 招商银行:银行业务配置
 */
public class BankBusinessConfig {
    /**
     * 明文模式:银行参数 textNoEncode 为 true 时报文不签名、不加密
     */
    public static boolean getTextNoEncode() {
        return Boolean.parseBoolean(RequestContextUtils.getBankParameterValue("textNoEncode"));
    }
}
