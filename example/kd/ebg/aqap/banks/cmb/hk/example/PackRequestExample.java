/*
 * Builds a request envelope from three command-line arguments (function code, serial suffix, body
 * as JSON text), then prints the packed message ready to send.
 */
package kd.ebg.aqap.banks.cmb.hk.example;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.banks.cmb.hk.services.utils.JsonUtil;
import kd.ebg.aqap.banks.cmb.hk.services.utils.MsgPacker;

/**
 * 示例:按 业务码 流水号 报文体json 组装请求并打印待发送的报文
 */
public class PackRequestExample {
    public static void main(String[] args) {
        String funcode = args[0];
        JSONObject request = JsonUtil.getrequest(JsonUtil.getHead(funcode, args[1]), JSONObject.parseObject(args[2]));
        System.out.println(MsgPacker.getSendMsg(request, funcode));
    }
}
