/*
 * Supplies the login device details, read from the bank parameter deviceInfo and parsed as a JSON
 * object.
 */
package kd.ebg.aqap.banks.cmb.hk.services.utils;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 招商银行:登录设备信息
 */
public class DeviceInfo {
    /**
     * 银行参数 deviceInfo 中的设备信息(json对象),未配置时为空对象
     */
    public static JSONObject getDeviceInfo() {
        String deviceInfo = RequestContextUtils.getBankParameterValue("deviceInfo");
        // A null or empty parameter gives a new empty object rather than null.
        if (StringUtils.isEmpty(deviceInfo)) {
            return new JSONObject();
        }
        // Malformed JSON text makes fastjson throw here, and nothing in this method catches it.
        return JSONObject.parseObject(deviceInfo);
    }
}
