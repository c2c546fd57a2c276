/*
 * Stand-in for the host platform's context of the current bank call.
 */
package kd.ebg.egf.common.context;

public class EBContext {
    private static final EBContext CONTEXT = new EBContext();

    private String type;

    public static EBContext getContext() {
        return CONTEXT;
    }

    public void setType(String type) {
        this.type = type;
    }
}
