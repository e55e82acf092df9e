// Stand-in of the platform's close callback: the action id the opening plug-in is called back with.
package kd.bos.form;

public class CloseCallBack {
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        // The plug-in is not kept here, unlike the platform, which calls it back on close.
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
