// Replacement of the treasury framework's bank reply bean: one page of transaction details.
package kd.tmc.fbp.webapi.ebentity.biz.detail;

import java.util.List;

public class DetailResponseBody {
    private boolean lastPage;
    private Integer progress;
    private List<Detail> details;

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }
}
