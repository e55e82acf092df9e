/*
 * Holds one page of a transaction detail download: the details, their ids, the progress, and an
 * error message when the page failed.
 */
package kd.tmc.bei.business.opservice.result;

import java.util.List;

import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;

/**
 * 交易明细查询结果：本页的明细与进度
 */
public class TransDetailResult {
    private String errMsg;
    private List<String> detailIds;
    private List<Detail> details;
    /**
     * The progress value the bank's page reply carried, handed on unchanged; an empty page with
     * progress 0 gives 0.
     */
    private Integer progress;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public List<String> getDetailIds() {
        return detailIds;
    }

    public void setDetailIds(List<String> detailIds) {
        this.detailIds = detailIds;
    }

    public List<Detail> getDetails() {
        return details;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }
}
