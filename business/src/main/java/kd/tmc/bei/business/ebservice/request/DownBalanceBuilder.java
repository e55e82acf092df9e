/*
 * Builds the JSON body of a batch balance request from a balance query: the account numbers go out
 * as accNos and the currency as its number.
 */
package kd.tmc.bei.business.ebservice.request;

import com.alibaba.fastjson.JSONObject;

import kd.tmc.bei.business.opservice.queryinfo.BalanceQueryInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;

/**
 * 余额批量查询请求：账号列表与币别
 */
public class DownBalanceBuilder implements IEBRequestBuilder {
    private final BalanceQueryInfo queryInfo;

    public DownBalanceBuilder(BalanceQueryInfo queryInfo) {
        this.queryInfo = queryInfo;
    }

    @Override
    public String getRequestBody() {
        JSONObject body = new JSONObject();
        body.put("accNos", queryInfo.getBankAccts());
        // The currency must be set, or this line throws.
        body.put("currency", queryInfo.getCurrency().getString("number"));
        return body.toJSONString();
    }
}
