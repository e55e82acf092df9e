/*
 * Builds the JSON body of a transaction detail request from a detail query, carrying the single
 * account's number and any account list.
 */
package kd.tmc.bei.business.ebservice.request;

import com.alibaba.fastjson.JSONObject;

import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;

/**
 * 交易明细查询请求：查询的账号
 */
public class DownTransDetailBuilder implements IEBRequestBuilder {
    private final DetailQueryInfo queryInfo;

    public DownTransDetailBuilder(DetailQueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    @Override
    public String getRequestBody() {
        JSONObject body = new JSONObject();
        // With no single account this is null, and fastjson's default output leaves a null value
        // out of the body.
        body.put("accNo", queryInfo.getBankAcct() != null ? queryInfo.getBankAcct().getString("bankaccountnumber") : null);
        body.put("accNos", queryInfo.getBankAccts());
        return body.toJSONString();
    }
}
