// Stand-in of the platform's import context: the app of the form that started the import, and the entity imported.
package kd.bos.form.plugin.impt;

public class ImportContext {
    private final String appId;
    private final String billFormId;

    public ImportContext(String appId, String billFormId) {
        this.appId = appId;
        this.billFormId = billFormId;
    }

    public String getFormShowParameterAppId() {
        return appId;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
