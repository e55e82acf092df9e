// Stand-in of the platform's app parameter query.
package kd.bos.entity.param;

public class AppParam {
    private String appId;

    public void setViewType(String viewType) {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
