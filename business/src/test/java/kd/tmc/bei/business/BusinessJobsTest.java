/*
 * Runs three background jobs on sample data loaded afresh for each test: the batch balance
 * download, the transaction detail download, and entry of pending details by rule. The helpers
 * drive each job the way the platform does, either feeding a bank reply to a service or running
 * validate and then process. The tests check the saved rows, the result object and the log of
 * executed operations.
 */
package kd.tmc.bei.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.bei.business.ebservice.service.detail.BatchBalanceService;
import kd.tmc.bei.business.ebservice.service.detail.DetailQueryService;
import kd.tmc.bei.business.opservice.detailschedule.RecRuleEnterScheduleService;
import kd.tmc.bei.business.opservice.detailschedule.RecRuleEnterScheduleValidate;
import kd.tmc.bei.business.opservice.queryinfo.BalanceQueryInfo;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;

/** The balance download, detail download and rule-based entry jobs on the example's sample data. */
class BusinessJobsTest {

    @BeforeEach
    void sampleData() throws Exception {
        RequestContext.get().setUserId(1L);
        RequestContext.get().setOrgId(100L);
        // A fresh copy of the sample data each time, so rows one test saves never reach another.
        DB.recreate(Files.readString(Path.of("../example/data.sql")));
        // The operation log is static and shared, so it is emptied before each test; tests compare
        // it as a whole.
        TmcOperateServiceHelper.EXECUTED.clear();
    }

    static String balance(String accNo, String date, String current, String available, String lastDay) {
        return "{\"accNo\":\"" + accNo + "\",\"currentBalance\":\"" + current + "\",\"availableBalance\":\"" + available
                + "\",\"lastDayAvailableBalance\":\"" + lastDay + "\",\"balanceDateTime\":\"" + date + "\"}";
    }

    /** The platform's bank channel: the reply, and rollback when handling it throws. */
    static BatchBalanceService downloadBalances(String... balances) {
        BalanceQueryInfo info = new BalanceQueryInfo();
        info.setCurrency(BusinessDataServiceHelper.loadSingle(1L, "bd_currency"));
        info.setBankAccts(List.of("6222000000000001", "6222000000000002"));
        BatchBalanceService service = new BatchBalanceService(info);
        try {
            // An exception while handling leads to rollback with its message; the tests then read
            // that message from the result.
            service.handleResultBody("{\"balances\":[" + String.join(",", balances) + "]}");
        } catch (Exception e) {
            service.rollback(e.getMessage(), e);
        }
        return service;
    }

    static Map<String, String> balances(String field) {
        // Keys each saved balance as account number@date, such as ACC-01@2026-12-10.
        // stripTrailingZeros turns 100.00 into 100, and toMap throws on a second row for the same
        // pair, so one row per pair is checked too.
        return Arrays.stream(BusinessDataServiceHelper.load("bei_bankbalance", "", null)).collect(Collectors.toMap(
                b -> b.getDynamicObject("accountbank").getString("number") + "@" + b.getDate("bizdate").toString(),
                b -> b.getBigDecimal(field).stripTrailingZeros().toPlainString()));
    }

    @Test
    void balanceDownloadSavesEachAccountAndItsPreviousDayThenUpdatesThem() {
        // Each account yields two rows: the balance date with the available balance, 100 for the
        // first account, and the day before with the last-day balance, 98.
        downloadBalances(balance("6222000000000001", "2026-12-10", "105", "100", "98"), balance("6222000000000002", "2026-12-10", "20", "20", "0"));
        assertEquals(Map.of("ACC-01@2026-12-10", "100", "ACC-01@2026-12-09", "98", "ACC-02@2026-12-10", "20", "ACC-02@2026-12-09", "0"),
                balances("valibalance"));
        assertEquals("98", balances("lstbalance").get("ACC-01@2026-12-10"));

        // The same date again updates the rows in place: there are still four rows, and amount now
        // holds the new current balance, 110.
        downloadBalances(balance("6222000000000001", "2026-12-10", "110", "107", "98"), balance("6222000000000002", "2026-12-10", "25", "25", "0"));
        assertEquals(4, balances("amount").size());
        assertEquals("110", balances("amount").get("ACC-01@2026-12-10"));
    }

    @Test
    void previousDayRowIsOverwrittenOnlyWhenItWasLastChangedOnItsOwnDate() {
        String insert = "INSERT INTO T_Bei_BankBalance (FId, FCurrencyId, FAccountBankId, FAmount, FValibalance, FBizDate, FModifyTime) VALUES (?, ?, ?, ?, ?, ?, ?)";
        // The first account's previous-day row was last changed on that very day, the second
        // account's two days later.
        DB.execute(insert, 1L, 1L, 30L, 5, 5, Date.valueOf("2026-12-09"), Timestamp.valueOf("2026-12-09 18:00:00"));
        DB.execute(insert, 2L, 1L, 31L, 7, 7, Date.valueOf("2026-12-09"), Timestamp.valueOf("2026-12-11 08:00:00"));
        downloadBalances(balance("6222000000000001", "2026-12-10", "105", "100", "98"), balance("6222000000000002", "2026-12-10", "20", "20", "19"));
        Map<String, String> amounts = balances("amount");
        // Overwritten with the reply's last-day balance, 98, because its change fell on its own
        // date.
        assertEquals("98", amounts.get("ACC-01@2026-12-09"));
        // Kept at 7, not 19, because it was changed after its date.
        assertEquals("7", amounts.get("ACC-02@2026-12-09"));
    }

    @Test
    void balanceErrorsKeepTheBankTextAndAnUnknownAccountRollsBackTheReply() {
        BatchBalanceService service = downloadBalances(balance("6222000000000001", "2026-12-10", "105", "100", "98"),
                "{\"accNo\":\"6222000000000002\",\"error\":\"account frozen\"}");
        // The bank's text is kept as that account's value, and only the first account's two rows
        // are saved.
        assertEquals("account frozen", service.getEBResult().getBalanceMap().get("6222000000000002"));
        assertEquals(2, balances("amount").size());

        // An account number the sample data lacks fails the whole reply: the message names it, and
        // not even the first account's new rows are saved.
        service = downloadBalances(balance("6222000000000001", "2026-12-11", "1", "1", "1"), balance("9999", "2026-12-11", "1", "1", "1"));
        assertTrue(service.getEBResult().getErrMsg().contains("9999"));
        assertEquals(2, balances("amount").size());
    }

    /**
     * One credit detail of the first sample account; the time is given either as yyyyMMddHHmmss or
     * as a bare date.
     */
    static String detail(String id, String uniqueSeq, String credit, String time) {
        return "{\"id\":\"" + id + "\",\"uniqueSeq\":\"" + uniqueSeq + "\",\"accNo\":\"6222000000000001\",\"currency\":\"CNY\",\"creditAmount\":\""
                + credit + "\",\"explanation\":\"receipt\",\"detailDateTime\":\"" + time + "\",\"oppAccName\":\"Customer\",\"oppBankName\":\"Bank\"}";
    }

    static DetailQueryService downloadPage(int progress, String... details) {
        DetailQueryInfo info = new DetailQueryInfo();
        info.setBankAcct(BusinessDataServiceHelper.loadSingle(30L, "bd_accountbanks"));
        DetailQueryService service = new DetailQueryService(info);
        try {
            service.handleResultBody("{\"lastPage\":false,\"progress\":" + progress + ",\"details\":[" + String.join(",", details) + "]}");
        } catch (Exception e) {
            service.rollback(e.getMessage(), e);
        }
        return service;
    }

    static DynamicObject downloaded(String detailId) {
        return BusinessDataServiceHelper.loadSingle("bei_transdetail_cas", "", new QFilter[]{new QFilter("detailid", "=", detailId)});
    }

    @Test
    void detailDownloadInsertsThenUpdatesAChangedAmountUnderTheSameBillNumber() {
        downloadPage(1, detail("B1", "U1", "80", "20261210093000"), detail("B2", "", "20", "20261210"));
        // A new detail is saved as not yet entered, receredtype 0, with source bank; each one gets
        // its own bill number, and a matchbill operation follows the save.
        DynamicObject first = downloaded("B1");
        assertEquals("0", first.getString("receredtype"));
        assertEquals("bank", first.getString("datasource"));
        assertFalse(first.getString("billno").equals(downloaded("B2").getString("billno")));
        assertTrue(TmcOperateServiceHelper.EXECUTED.get(0).startsWith("matchbill bei_transdetail_cas"));

        TmcOperateServiceHelper.EXECUTED.clear();
        // B1-AGAIN carries B1's unique sequence U1, so it updates the B1 record instead of adding
        // one.
        DetailQueryService second = downloadPage(2, detail("B1-AGAIN", "U1", "85", "20261210093000"), detail("B2", "", "20", "20261210"));
        DynamicObject updated = downloaded("B1");
        // The record keeps its bill number and its detail id B1 and takes the new amount, 85.
        assertEquals(first.getString("billno"), updated.getString("billno"));
        assertEquals(0, new BigDecimal("85").compareTo(updated.getBigDecimal("creditamount")));
        assertNull(downloaded("B1-AGAIN"));
        // The match that follows is told this is an update and gets the new bank id, B1-AGAIN.
        assertTrue(TmcOperateServiceHelper.EXECUTED.get(0).contains("operationType=update"));
        assertTrue(TmcOperateServiceHelper.EXECUTED.get(0).contains("matchBizDetailIds=[\"B1-AGAIN\"]"));
        assertEquals(2, second.getEBResult().getProgress());
    }

    @Test
    void anEmptyPageGivesProgressZeroAndAMalformedTimeSavesNothing() {
        assertEquals(0, downloadPage(0).getEBResult().getProgress());
        // The bad time 11.12.2026 fails the page with a parse error, and the valid B3 is not saved
        // either, so a page is kept whole or not at all.
        DetailQueryService bad = downloadPage(3, detail("B3", "", "10", "20261211"), detail("B4", "", "20", "11.12.2026"));
        assertTrue(bad.getEBResult().getErrMsg().contains("Unparseable"));
        assertNull(downloaded("B3"));
    }

    /** The platform's operation: load, validate, leave out the refused, process the rest. */
    static Map<Object, List<String>> ruleEnter(Long... ids) {
        RecRuleEnterScheduleService service = new RecRuleEnterScheduleService();
        DynamicObject[] rows = BusinessDataServiceHelper.load("bei_intelrec", String.join(",", service.getSelector()),
                new QFilter[]{new QFilter("id", "in", ids)});
        RecRuleEnterScheduleValidate validator = new RecRuleEnterScheduleValidate();
        validator.validate(Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        // Rows are matched to their messages by identity against the rows handed to the validator.
        service.process(Arrays.stream(rows).filter(r -> validator.getMessages().keySet().stream()
                .noneMatch(e -> e.getDataEntity() == r)).toArray(DynamicObject[]::new));
        Map<Object, List<String>> refused = validator.getMessages().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getDataEntity().getPkValue(), Map.Entry::getValue));
        // Errors from processing join the validator's refusals, keyed by pk as a Long, with one
        // message each.
        service.getOperationResult().getAllErrorInfo().forEach(e -> refused.put(Long.valueOf(e.getPkValue().toString()), List.of(e.getMessage())));
        return refused;
    }

    @Test
    void ruleEntryPushesByTheRuleTargetAndRefusesWhatIsNotPendingCredit() {
        Map<Object, List<String>> refused = ruleEnter(801L, 802L, 803L, 804L);
        // 801 is pushed with the fca operation and 802 with the plain one, each alone and in that
        // order; 803 and 804 reach no operation.
        assertEquals(List.of("pushandsavefca bei_intelrec [801] {}", "pushandsave bei_intelrec [802] {}"), TmcOperateServiceHelper.EXECUTED);
        // 803 isn't pending entry and 804 has no positive payment amount, so validation refuses
        // both.
        assertEquals(List.of("只有待入账状态的数据才能进行按规则入账"), refused.get(803L));
        assertEquals(List.of("只有付款金额大于0的数据才能进行付款按规则入账"), refused.get(804L));
    }

    @Test
    void ruleEntryReportsARecordLockedElsewhereAndDoesNotEnterIt() {
        RequestContext.get().setUserId(2L);
        // User 2 locks 802 under another key, so user 1's run must skip it.
        MutexServiceHelper.batchRequest(List.of("802"), "bei_transdetail", "other");
        RequestContext.get().setUserId(1L);
        try {
            Map<Object, List<String>> refused = ruleEnter(801L, 802L);
            assertEquals(List.of("pushandsavefca bei_intelrec [801] {}"), TmcOperateServiceHelper.EXECUTED);
            assertTrue(refused.containsKey(802L));
        } finally {
            // The lock is released by the user that took it, and the user is then set back to 1,
            // so later tests start unlocked.
            RequestContext.get().setUserId(2L);
            MutexServiceHelper.batchRelease(List.of("802"), "bei_transdetail", "other");
            RequestContext.get().setUserId(1L);
        }
    }
}
