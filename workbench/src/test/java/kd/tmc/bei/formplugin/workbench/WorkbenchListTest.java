/*
 * Each test reloads the sample database as user 1, builds a list view with a bill list under
 * "billlistap" and a tab under "recordstatustab", and fires platform events on RecPayBaseList or
 * PassivePayWorkbenchList by hand. Results are read back as strings: query filter text, the lines
 * the view records in shown, the operations logged in TmcOperateServiceHelper.EXECUTED, and the
 * entry state saved on transaction details. The helpers share the view and workbench fields, so
 * each helper call replaces the previous view and assertions read the latest one. A lock held by
 * someone else is simulated by taking a mutex as user 2.
 */
package kd.tmc.bei.formplugin.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

/** The receipt/payment base list and the passive payment workbench, driven as the platform would, on the sample data. */
class WorkbenchListTest {
    /**
     * The view built by the latest listView call; helpers return or read its shown list after each
     * call.
     */
    private IFormView view;
    private PassivePayWorkbenchList workbench;

    /**
     * Every test starts as user 1 on a database rebuilt from the sample SQL file, resolved against
     * the working directory, and with EXECUTED emptied, so push assertions see only this test's
     * operations.
     */
    @BeforeEach
    void sampleData() throws Exception {
        RequestContext.get().setUserId(1L);
        DB.recreate(Files.readString(Path.of("../example/data.sql")));
        TmcOperateServiceHelper.EXECUTED.clear();
    }

    private IFormView listView(String billFormId, Long... selected) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setAppId("bei");
        parameter.setBillFormId(billFormId);
        BillList list = new BillList(billFormId);
        // With no ids given, selected is an empty array and the list starts with nothing selected;
        // exportNeedsASelectedRow relies on that.
        list.setSelectedRows(new ListSelectedRowCollection((Object[]) selected));
        view = new IFormView(parameter);
        // The plugins look these controls up by these keys, and the tests fetch them back by the
        // same keys.
        view.addControl("billlistap", list);
        view.addControl("recordstatustab", new Tab());
        return view;
    }

    /**
     * A null mainOrgs passes no main filter at all, rather than an empty org list.
     */
    private List<QFilter> recPayFilters(List<Long> mainOrgs) {
        RecPayBaseList plugin = new RecPayBaseList();
        plugin.setView(listView("bei_intelpay"));
        SetFilterEvent event = new SetFilterEvent(view.getControl("billlistap"), new ArrayList<>(),
                mainOrgs == null ? null : new QFilter("company", "in", new ArrayList<>(mainOrgs)));
        plugin.setFilter(event);
        return event.getQFilters();
    }

    @Test
    void baseListHidesClearingHouseRowsOfOrgsNotShowingInternalAccounts() {
        // No main-org filter hides row 904, org 100 alone adds no filter, and the 30 orgs 195 to
        // 224 hide 904 again.
        assertEquals("[id not in [904]]", recPayFilters(null).toString());
        assertEquals("[]", recPayFilters(List.of(100L)).toString());
        assertEquals("[id not in [904]]", recPayFilters(LongStream.rangeClosed(195, 224).boxed().collect(Collectors.toList())).toString());

        RecPayBaseList plugin = new RecPayBaseList();
        plugin.setView(listView("bei_intelpay"));
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent("bd_accountbanks");
        plugin.filterContainerBeforeF7Select(f7);
        assertEquals("[org in [100, 200]]", f7.getQfilters().toString());
        // The account numbers are sorted so the comparison does not depend on load order; ACC-05
        // is the one the org filter leaves out.
        assertEquals(List.of("ACC-01", "ACC-02", "ACC-03", "ACC-04", "ACC-06"), Arrays.stream(BusinessDataServiceHelper.load("bd_accountbanks", "number",
                f7.getQfilters().toArray(new QFilter[0]))).map(account -> account.getString("number")).sorted().collect(Collectors.toList()));
    }

    /** The workbench with the rows selected, its listeners registered and the tab selected. */
    private PassivePayWorkbenchList open(String tab, Long... selected) {
        workbench = new PassivePayWorkbenchList();
        workbench.setView(listView("bei_intelpay", selected));
        workbench.registerListener(new EventObject(workbench));
        ((Tab) view.getControl("recordstatustab")).select(tab);
        // Cleared after the tab is selected, so whatever the setup itself showed is not counted by
        // later assertions.
        view.shown.clear();
        return workbench;
    }

    @Test
    void openingOffersTheUsersNormalAccountsAndTheTabPicksTheEntryState() {
        open("norecord");
        // The company column starts with a default value so the assertion below can show that
        // filterContainerInit clears it.
        CommonFilterColumn company = new CommonFilterColumn("company.name", "Company A");
        CommonFilterColumn account = new CommonFilterColumn("accountbank.number", "");
        workbench.filterContainerInit(new FilterContainerInitArgs(List.<FilterColumn>of(company, account)));
        assertEquals("", company.getDefaultValue());
        assertEquals(List.of("30", "31", "32", "33"), account.getComboItems().stream().map(ComboItem::getValue).sorted().collect(Collectors.toList()));

        SetFilterEvent pending = new SetFilterEvent(view.getControl("billlistap"), new ArrayList<>(), null);
        workbench.setFilter(pending);
        // The norecord tab filters on receredtype 0 and stores the tab key in recordbotn;
        // switching to alrecord below gives receredtype 1.
        assertEquals("[receredtype = 0]", pending.getQFilters().toString());
        assertEquals("norecord", workbench.getModel().getDataEntity().get("recordbotn"));
        ((Tab) view.getControl("recordstatustab")).select("alrecord");
        SetFilterEvent accounted = new SetFilterEvent(view.getControl("billlistap"), new ArrayList<>(), null);
        workbench.setFilter(accounted);
        assertEquals("[receredtype = 1]", accounted.getQFilters().toString());
        assertEquals("alrecord", workbench.getModel().getDataEntity().get("recordbotn"));
        // Across the init, both filters and the tab switch, the view showed exactly one line, a
        // refresh.
        assertEquals(List.of("invoke operation refresh {}"), view.shown);
    }

    private List<String> link(Long... selected) {
        // The link is clicked on the alrecord tab, on the recedbillnumber column.
        open("alrecord", selected).billListHyperLinkClick(new HyperLinkClickArgs("recedbillnumber"));
        return view.shown;
    }

    @Test
    void linkOpensTheSynonymBillTheLinkedBillOrTracksDown() {
        // Row 905 opens the synonym pay bill form at pk 1003, row 906 the pay bill at pk 1004, row
        // 903 runs trackdown, and two selected rows give an error instead.
        assertTrue(link(905L).get(0).startsWith("show form cas_paybill_synonym MainNewTabPage {} pk=1003"));
        assertTrue(link(906L).get(0).startsWith("show form cas_paybill MainNewTabPage {} pk=1004"));
        assertEquals("invoke operation trackdown {botp_track_edit_status=true}", link(903L).get(0));
        assertEquals("error: 请选择一条数据进行操作。", link(905L, 906L).get(0));
    }

    /** An operation on the selected rows: before, then after with a succeeded or failed result; what the view showed. */
    private List<String> operate(String key, boolean success, String tab, Long... selected) {
        open(tab, selected);
        FormOperate operate = new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        workbench.beforeDoOperation(before);
        // A cancelled before records "cancelled" and skips afterDoOperation, so an assertion
        // counting shown lines also proves whether the operation went ahead.
        if (before.isCancel()) {
            view.shown.add("cancelled");
        } else {
            OperationResult result = new OperationResult();
            // The success flag set here is what afterDoOperation sees; dorule with false shows
            // only a refresh.
            result.setSuccess(success);
            workbench.afterDoOperation(new AfterDoOperationEventArgs(operate, result));
        }
        return view.shown;
    }

    private static void assertShown(List<String> shown, String... starts) {
        // The count is checked exactly, so calling with no prefixes asserts that nothing at all
        // was shown.
        assertEquals(starts.length, shown.size(), shown.toString());
        for (int i = 0; i < starts.length; i++) {
            assertTrue(shown.get(i).startsWith(starts[i]), shown.get(i));
        }
    }

    /**
     * Gives "receredtype/receredway", for example "1/confirm" for 903 after confirmation, or "0/"
     * when the way is empty.
     */
    private static String entryState(long id) {
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(id, "bei_transdetail_cas");
        return detail.getString("receredtype") + "/" + detail.getString("receredway");
    }

    @Test
    void exportNeedsASelectedRow() {
        // Without a selected row export shows a tip and is cancelled; with row 901 nothing is
        // shown.
        assertShown(operate("exportlistbyselectfields", true, "norecord"), "tip: 请选择需要引出的数据", "cancelled");
        assertShown(operate("exportlistbyselectfields", true, "norecord", 901L));
    }

    @Test
    void autoMatchShowsTheResultsOfItsOwnRunAndABillIsMatchedOnce() {
        assertShown(operate("automatch", true, "norecord", 901L, 903L), "show form cas_automatchresult Modal callback=cas_automatchresult {\"thisOpnumber\"");
        // Only one auto-calculation result was saved, and the second run on 901 alone then reports
        // no match.
        assertEquals(1, BusinessDataServiceHelper.load("cas_autocalresult", "", null).length);
        assertShown(operate("automatch", true, "norecord", 901L), "tip: 无自动匹配结果");
    }

    @Test
    void ruleEntryPushesUnderALockAndSendsMatchesToConfirmation() {
        assertShown(operate("dorule", true, "norecord", 903L), "invoke operation refresh", "success: 按规则入账成功!");
        // Only 903 was pushed, once, in a single pushandsave.
        assertEquals(List.of("pushandsave bei_intelpay [903] {}"), TmcOperateServiceHelper.EXECUTED);
        assertShown(operate("dorule", true, "norecord", 901L, 902L, 903L), "invoke operation refresh",
                "show form cas_enterconfirm Modal callback=cas_enterconfirm {\"opflag\":\"rule\"");
        // Of the three rows one succeeded, none failed and one was already entered.
        assertTrue(view.shown.get(1).contains("\"selectedSize\":\"3\",\"successIds\":\"1\",\"failIds\":\"0\",\"type\":\"pay\",\"alreadyEntered\":\"1\""));
        assertShown(operate("dorule", false, "norecord", 903L), "invoke operation refresh");

        // User 2 takes the lock on 903 under the tag "other", and EXECUTED is cleared so only the
        // next run's pushes are counted.
        RequestContext.get().setUserId(2L);
        MutexServiceHelper.batchRequest(List.of("903"), "bei_intelpay", "other");
        RequestContext.get().setUserId(1L);
        TmcOperateServiceHelper.EXECUTED.clear();
        assertShown(operate("dorule", true, "norecord", 903L, 908L), "show form bos_operationresult", "invoke operation refresh");
        // The locked 903 is left out and only 908 is pushed, giving two bills with one success and
        // one failure.
        assertEquals(List.of("pushandsave bei_intelpay [908] {}"), TmcOperateServiceHelper.EXECUTED);
        assertTrue(view.shown.get(0).contains("共2张单据，入账成功1张，失败1张"));
        assertFalse(view.shown.get(0).contains("903 is locked by another user"), "the held detail was pushed");
        // Released as user 2, the holder, before the test ends.
        RequestContext.get().setUserId(2L);
        MutexServiceHelper.batchRelease(List.of("903"), "bei_intelpay", "other");
        RequestContext.get().setUserId(1L);
    }

    @Test
    void confirmEntryFollowsTheOrgsHandLinkParameter() {
        assertShown(operate("recered", true, "norecord", 908L),
                "show form cas_handselectbill Modal callback=paycallback {\"type\":\"pay\",\"selectId\":[908],\"accountbank\":32,\"orgId\":200,\"currency\":1,\"totalamount\":300");
        assertShown(operate("recered", true, "norecord", 901L, 903L), "show form cas_operationconfirm Modal callback=confirm",
                "invoke operation refresh");
        assertTrue(view.shown.get(0).contains("\"alreadyEntered\":\"1\""));
        // Confirmation sets 903 to entered with way confirm and leaves 901 at state 0 with an
        // empty way.
        assertEquals("1/confirm", entryState(903));
        assertEquals("0/", entryState(901));
        assertShown(operate("recered", true, "norecord", 804L), "invoke operation refresh", "success: 确认入账成功!", "invoke operation refresh");
        // Rows of different orgs, and then rows whose account or currency differ, are refused with
        // a tip before anything opens.
        assertShown(operate("recered", true, "norecord", 901L, 908L), "tip: 所选数据组织不一致");
        assertShown(operate("recered", true, "norecord", 904L, 908L), "tip: 所选交易明细的银行账户或币别不一致");
    }

    @Test
    void entryOperationsOpenTheirFormsAndAreRefusedOnTheAccountedTab() {
        assertShown(operate("dohand", true, "norecord", 901L), "show form cas_paybizinfo Modal callback=cas_paybizinfo {\"call\":\"cas_paybizinfo\"}");
        assertShown(operate("handmerge", true, "norecord", 901L), "show form cas_paybizinfo Modal callback=cas_paybizinfomerge");
        for (String key : List.of("automatch", "dorule", "recered", "dohand", "handmerge")) {
            // One line is expected, so on the accounted tab each of the five entry operations
            // shows only the refusal tip, without a cancel and without anything from
            // afterDoOperation.
            assertShown(operate(key, true, "alrecord", 905L), "tip: 只有“待入账”状态的交易明细才能进行入账操作。");
        }
        assertShown(operate("cancelmatch", true, "norecord", 901L), "invoke operation refresh", "success: 取消匹配成功!");
        // Cancelling a match also clears the list's selection.
        assertTrue(((BillList) view.getControl("billlistap")).getSelectedRows().isEmpty());
        assertShown(operate("matchrulesetting", true, "norecord"), "show form list of cas_smartmatch");
        assertShown(operate("rulesetting", true, "norecord"), "show form list of cas_recpayrule");
        assertShown(operate("cancelrecered", true, "alrecord", 905L), "invoke operation refresh", "success: 取消入账成功!");
    }

    private List<String> closed(String actionId, String returnData, Long... selected) {
        // The return data is parsed from JSON into a HashMap, so each test can write it inline as
        // text.
        open("norecord", selected).closedCallBack(new ClosedCallBackEvent(actionId, new HashMap<>(JSON.parseObject(returnData))));
        return view.shown;
    }

    @Test
    void handEntryMatchesDownBillsOrPayBillsAndPushesTheRest() {
        // With downbill, 907 is not pushed and 903 is pushed hand-wise with the return data under
        // returnDataByOpHand, then the confirmation form opens.
        assertShown(closed("cas_paybizinfo", "{\"handleBill\":\"downbill\"}", 907L, 903L), "invoke operation refresh",
                "show form cas_enterconfirm Modal callback=cas_enterconfirm {\"opflag\":\"hand\"");
        assertEquals(List.of("pushandsavehand bei_intelpay [903] {returnDataByOpHand={\"handleBill\":\"downbill\"}}"), TmcOperateServiceHelper.EXECUTED);
        assertShown(closed("cas_paybizinfo", "{\"handleBill\":\"downbill\"}", 901L), "invoke operation refresh", "success: 手工入账成功!");
        assertShown(closed("cas_paybizinfo", "{\"handleBill\":\"paybill\"}", 901L), "invoke operation refresh", "show form cas_enterconfirm");
        // Empty return data makes the callback show nothing.
        assertShown(closed("cas_paybizinfo", "{}", 901L));
    }

    @Test
    void mergeEntryPushesOneMergePerGroupAndShowsAFailedGroup() {
        assertShown(closed("cas_paybizinfomerge", "{\"remark\":\"merge\"}", 901L, 902L, 903L), "success: 手工合并入账成功!", "invoke operation refresh");
        // The three rows are pushed in two merges, one of them holding 901 and 902, and 902 is
        // marked as merged.
        assertEquals(2, TmcOperateServiceHelper.EXECUTED.size());
        assertTrue(TmcOperateServiceHelper.EXECUTED.contains("pushandsavemerge bei_intelpay [901, 902] {returnDataByOpHandMerge={\"remark\":\"merge\"}}"));
        assertEquals("0/handmerge", entryState(902));

        RequestContext.get().setUserId(2L);
        MutexServiceHelper.batchRequest(List.of("907"), "bei_intelpay", "other");
        RequestContext.get().setUserId(1L);
        // With 907 locked by user 2, one of the two bills fails and 907 is not marked as merged.
        assertShown(closed("cas_paybizinfomerge", "{\"remark\":\"merge\"}", 907L, 904L), "show form bos_operationresult", "invoke operation refresh");
        assertTrue(view.shown.get(0).contains("共2张单据，入账成功1张，失败1张"));
        assertFalse(entryState(907).endsWith("handmerge"));
        RequestContext.get().setUserId(2L);
        MutexServiceHelper.batchRelease(List.of("907"), "bei_intelpay", "other");
        RequestContext.get().setUserId(1L);
    }

    @Test
    void mergeEntryWithoutTheConversionRulePushesAllRowsInOneMerge() {
        // Removing this conversion rule takes away the grouping, so the three rows go into one
        // merge.
        DB.execute("DELETE FROM T_BOTP_ConvertRule WHERE FId = ?", 1057251497840214016L);
        assertShown(closed("cas_paybizinfomerge", "{\"remark\":\"merge\"}", 901L, 902L, 903L), "success: 手工合并入账成功!", "invoke operation refresh");
        assertEquals(List.of("pushandsavemerge bei_intelpay [901, 902, 903] {returnDataByOpHandMerge={\"remark\":\"merge\"}}"), TmcOperateServiceHelper.EXECUTED);
    }

    @Test
    void confirmationCallbacksRefreshAndReport() {
        // The enter-confirm callback refreshes, reports success and lists the failures after the
        // totals, joined by " | ".
        assertShown(closed("cas_enterconfirm", "{\"successPkIds\":[901],\"operateResultMap\":{\"totalCount\":2,\"successCount\":1,"
                + "\"allErrorInfoList\":[\"903 failed\"]}}"), "invoke operation refresh", "success: 入账成功!已对剩余记录生成付款单。",
                "message: 共2张单据，入账成功1张，失败1张 | 903 failed");
        assertShown(closed("confirm", "{\"successPkIds\":[901]}"), "invoke operation refresh", "success: 入账成功!已对剩余记录确认已入账。");
        assertShown(closed("paycallback", "{\"flag\":\"1\"}"), "invoke operation refresh", "success: 手工关联入账成功!");
        // The auto-match result callback only refreshes.
        assertShown(closed("cas_automatchresult", "{}"), "invoke operation refresh");
    }
}
