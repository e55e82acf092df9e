/*
 * Pairs selected transaction details with open pay bills and saves each pair as an auto-match
 * result. It loads the details, the pay bills of the given business types in status C, and the
 * bill ids held in every saved result's entries. It then walks the details in load order and gives
 * each one the first free bill that fits. A bill handed out joins the held set at once, so no
 * later detail in the same run can take it.
 */
package kd.tmc.bei.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.MatchBizTypeEnum;

/**
 * 交易明细自动匹配业务单据
 */
public class AutoMatchHelper {
    /**
     * Matches each selected detail against the open pay bills of the business types whose bank account, currency and
     * amount equal the detail's and that no other match holds; each match is saved as a cas_autocalresult numbered with
     * the op number. Returns whether any was saved.
     */
    public static boolean autoMatch(ListSelectedRowCollection selectedRows, List<MatchBizTypeEnum> bizTypes, String opNumber) {
        // Only the primary keys of the selection are used; a detail's debit amount is what gets
        // compared to a bill's paid amount.
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "id,accountbank,currency,debitamount",
                new QFilter[]{new QFilter("id", "in", selectedRows.getPrimaryKeyValues())});
        DynamicObject[] bills = BusinessDataServiceHelper.load("cas_paybill", "id,billno,accountbank,currency,actpayamount",
                new QFilter[]{new QFilter("biztype", "in", bizTypes.stream().map(MatchBizTypeEnum::getValue).collect(Collectors.toList())),
                        new QFilter("billstatus", "=", "C")});
        Set<Long> held = new HashSet<>();
        // No filter: a bill id in the entries of any saved result, whatever its number, counts as
        // held.
        for (DynamicObject result : BusinessDataServiceHelper.load("cas_autocalresult", "entryentity.matchbillid", null)) {
            result.getDynamicObjectCollection("entryentity").forEach(entry -> held.add(entry.getLong("matchbillid")));
        }
        List<DynamicObject> results = new ArrayList<>();
        for (DynamicObject detail : details) {
            // compareTo ignores scale, so a debit of 100.00 matches a paid amount of 100.
            DynamicObject bill = Arrays.stream(bills).filter(b -> !held.contains((Long) b.getPkValue())
                    && Objects.equals(b.get("accountbank.id"), detail.get("accountbank.id"))
                    && Objects.equals(b.get("currency.id"), detail.get("currency.id"))
                    && b.getBigDecimal("actpayamount").compareTo(detail.getBigDecimal("debitamount")) == 0).findFirst().orElse(null);
            if (bill != null) {
                held.add((Long) bill.getPkValue());
                DynamicObject result = BusinessDataServiceHelper.newDynamicObject("cas_autocalresult");
                result.set("number", opNumber);
                result.set("name", bill.getString("billno"));
                DynamicObject entry = result.getDynamicObjectCollection("entryentity").addNew();
                entry.set("billid", String.valueOf(detail.getPkValue()));
                entry.set("matchbillid", bill.getPkValue());
                results.add(result);
            }
        }
        // Reached even when nothing matched; the boolean then reports false.
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
        return !results.isEmpty();
    }
}
