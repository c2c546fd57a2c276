/*
 * Stand-in for the host platform's request context: bank parameters are read from Java system
 * properties of the same name, the charset from charset (UTF-8 when unset).
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    public static String getBankParameterValue(String name) {
        return System.getProperty(name);
    }

    public static String getCharset() {
        return System.getProperty("charset", "UTF-8");
    }
}
