/*
 * Imports offline transaction detail rows through the import plug-in on freshly loaded sample
 * data. The tests check which rows save, with what defaults, and which fail with which message.
 * Each row is handled on its own: a failing row is reported under its position while the others
 * still save.
 */
package kd.tmc.bei.opplugin.detail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The offline detail import on the example's sample data and import rows. */
class TransDetailImportNewOpTest {

    @BeforeEach
    void sampleData() throws Exception {
        RequestContext.get().setUserId(1L);
        // Fresh sample data for each test, because some tests change the permission and account
        // rows.
        DB.recreate(Files.readString(Path.of("../example/data.sql")));
    }

    /** The platform's import form: rows from the file, through the plug-in; gives the failed rows' messages. */
    static Map<Integer, String> importRows(JSONArray array) {
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            // Row numbers start at 1, so failure keys are positions in the file, not list indexes.
            rows.add(new ImportBillData(array.getJSONObject(i), i + 1));
        }
        TransDetailImportNewOp plugin = new TransDetailImportNewOp();
        plugin.setContext(new ImportContext("bei", "bei_betransdetail_imp"));
        ImportLogger logger = new ImportLogger();
        plugin.importData(rows, logger);
        return logger.getFailures();
    }

    static JSONArray sampleRows() throws Exception {
        return JSON.parseArray(Files.readString(Path.of("../example/import-rows.json")));
    }

    static DynamicObject imported(String billno) {
        return BusinessDataServiceHelper.loadSingle("bei_transdetail_cas", "", new QFilter[]{new QFilter("billno", "=", billno)});
    }

    @Test
    void goodRowsAreSavedWithDefaultsAndTheirRuleName() throws Exception {
        JSONArray rows = sampleRows();
        importRows(new JSONArray(List.of(rows.get(0), rows.get(1))));
        // The first sample row has a detail id. Company and bank are filled in, the creator comes
        // from user 1, the source is import, and a bare date becomes midnight.
        DynamicObject withId = imported("IMP-BILL-001");
        assertEquals("IMP-001", withId.getString("detailid"));
        assertEquals("ORG-A", withId.getDynamicObject("company").getString("number"));
        assertEquals("BANK-1", withId.getDynamicObject("bank").getString("number"));
        assertEquals("admin", withId.getDynamicObject("creator").getString("number"));
        assertEquals("import", withId.getString("datasource"));
        assertTrue(withId.getBoolean("isdataimport"));
        assertEquals("2026-12-05 00:00:00.0", withId.getDate("biztime").toString());
        // A rule name is looked up for each saved row.
        assertEquals("Loan receipts", withId.getString("rulename"));

        DynamicObject generated = imported("IMP-BILL-002");
        // A row without a detail id takes its own pk as one.
        assertEquals(String.valueOf(generated.getPkValue()), generated.getString("detailid"));
        assertEquals("2026-12-05", generated.getDate("bizdate").toString());
        assertEquals("Supplier payments", generated.getString("rulename"));
    }

    @Test
    void eachFailedCheckFailsItsRowWhileTheOthersSave() throws Exception {
        Map<Integer, String> failures = importRows(sampleRows());
        // Rows 3 and 4 share a detail id, so both fail. Rows 5 to 11 each fail one check: unknown
        // account, currency not on the account, virtual bank, settlement-center bank on either
        // side (8 and 9), missing org permission, and a detail already on a statement.
        assertTrue(failures.get(3).contains("IMP-DUP") && failures.get(4).contains("IMP-DUP"));
        assertEquals("系统不存在bankaccountnumber为6222999999999999的银行账户", failures.get(5));
        assertEquals("填写的币别在对应银行账户中不存在，请先维护对应币别再引入。", failures.get(6));
        assertEquals("银行账户【B virtual account】的银行类别是虚拟银行，不能导入！", failures.get(7));
        assertEquals("引入的交易明细的付款账户或收款账户任何一方的开户行都不能是已启用的结算中心", failures.get(8));
        assertEquals(failures.get(8), failures.get(9));
        assertEquals("您没有Company C组织的离线明细引入权限。", failures.get(10));
        assertEquals("交易明细已被下载到对账单，不允许更新数据", failures.get(11));
        // Nine failures in all; the rest, the first row among them, still save.
        assertEquals(9, failures.size());
        assertNotNull(imported("IMP-BILL-001"));
        assertFalse(imported("IMP-BILL-003") != null || imported("IMP-BILL-011") != null);
    }

    @Test
    void rowsWithoutAnAccountOrWhoseAccountHasNoCreatingOrgFailAlone() throws Exception {
        // Clears the creating org of account 31, the account the NO-ORG row names.
        DB.execute("UPDATE T_BD_AccountBanks SET FCreateOrgId = NULL WHERE FId = ?", 31L);
        JSONArray rows = JSON.parseArray("[{\"detailid\": \"NO-ACCT\", \"currency\": {\"importprop\": \"number\", \"number\": \"CNY\"}},"
                + " {\"detailid\": \"NO-ORG\", \"accountbank\": {\"importprop\": \"bankaccountnumber\", \"bankaccountnumber\": \"6222000000000002\"},"
                + " \"currency\": {\"importprop\": \"number\", \"number\": \"CNY\"}, \"billno\": \"IMP-NO-ORG\"}]");
        rows.add(sampleRows().get(0));
        Map<Integer, String> failures = importRows(rows);
        // A row with no account fails the lookup with nulls in the message; the account without a
        // creating org fails the permission check with a blank org name.
        assertEquals("系统不存在null为null的银行账户", failures.get(1));
        assertEquals("您没有组织的离线明细引入权限。", failures.get(2));
        assertNotNull(imported("IMP-BILL-001"));

        // With a user-org permission row added, the NO-ORG row passes that check and fails later
        // on the empty company lookup, alone.
        DB.execute("INSERT INTO T_PERM_UserOrg VALUES (?, ?, ?)", 3L, 1L, 0L);
        assertEquals(Map.of(1, "company: no bos_org with number null"), importRows(new JSONArray(List.of(rows.get(1), sampleRows().get(1)))));
        assertNotNull(imported("IMP-BILL-002"));
    }

    @Test
    void importingADetailIdAgainOverwritesThatRecord() throws Exception {
        // Row 12 repeats the detail id of record 802, D802, so the import overwrites that record:
        // it gets the new bill number and amount, and there is still one record with that id.
        importRows(new JSONArray(List.of(sampleRows().get(11))));
        DynamicObject overwritten = BusinessDataServiceHelper.loadSingle(802L, "bei_transdetail_cas");
        assertEquals("IMP-BILL-012", overwritten.getString("billno"));
        assertEquals(0, new BigDecimal("1250").compareTo(overwritten.getBigDecimal("creditamount")));
        assertEquals(1, BusinessDataServiceHelper.load("bei_transdetail_cas", "", new QFilter[]{new QFilter("detailid", "=", "D802")}).length);
    }
}
