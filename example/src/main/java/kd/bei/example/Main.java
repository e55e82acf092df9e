/*
 * Command-line driver that plays the platform's role around the bei module: main picks a command
 * by its first argument, and each handler builds the request, event or import objects the platform
 * would pass, calls the module's bank service, validator, import plug-in or list plug-ins, then
 * prints the outcome and the affected table rows through print. The request context is set to USER
 * and ORG before any command runs, and holdLocks switches to OTHER_USER only long enough to take
 * locks. printOperations reads and empties the shared TmcOperateServiceHelper.EXECUTED list, so
 * each command reports only the operations run since the previous print. The other commands read
 * the H2 database that init creates and loads.
 */
package kd.bei.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.bei.business.ebservice.service.detail.BatchBalanceService;
import kd.tmc.bei.business.ebservice.service.detail.DetailQueryService;
import kd.tmc.bei.business.opservice.detailschedule.RecRuleEnterScheduleService;
import kd.tmc.bei.business.opservice.detailschedule.RecRuleEnterScheduleValidate;
import kd.tmc.bei.business.opservice.queryinfo.BalanceQueryInfo;
import kd.tmc.bei.business.opservice.result.BalanceResult;
import kd.tmc.bei.business.opservice.result.TransDetailResult;
import kd.tmc.bei.formplugin.workbench.PassivePayWorkbenchList;
import kd.tmc.bei.formplugin.workbench.RecPayBaseList;
import kd.tmc.bei.opplugin.detail.TransDetailImportNewOp;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.service.ebservice.service.IEBService;

/**
 * The host's part: sets up the stand-in platform, signs in user 1 of org 100, and drives the module's classes as the
 * platform would, printing what comes back.
 */
public class Main {
    /**
     * Signed in by main before any command, so every service and plug-in call sees user 1 in org
     * 100.
     */
    static final long USER = 1L;
    static final long ORG = 100L;
    /**
     * The user that holdLocks takes locks as, so the module finds those records locked by someone
     * other than USER.
     */
    static final long OTHER_USER = 2L;
    /**
     * Comma-separated fields that print both loads and prints; import and recpaybase append extra
     * fields, each beginning with a comma.
     */
    static final String DETAIL_FIELDS = "billno,detailid,uniqueseq,accountbank,bizdate,creditamount,debitamount,receredtype,receredway,datasource,description,rulename";

    public static void main(String[] args) throws Exception {
        // SimpleFormatter placeholders: %4$s is the level, %5$s the message and %6$s any thrown
        // exception, giving one line per log record.
        System.setProperty("java.util.logging.SimpleFormatter.format", "log %4$s: %5$s%6$s%n");
        // A kd.db.url given with -D is kept; otherwise a file-based H2 database under ./example-db
        // is used, so data loaded by init is still there on later runs rather than the stub's
        // in-memory default.
        System.setProperty("kd.db.url", System.getProperty("kd.db.url", "jdbc:h2:file:./example-db/kd"));
        RequestContext.get().setUserId(USER);
        RequestContext.get().setOrgId(ORG);
        if (args.length == 0) {
            System.out.println("commands: init [data file] | balance <currency> <reply file> <account>... | detail <account> <reply file>"
                    + " | ruleenter [--held id] <id>... | import <rows file> | recpaybase <list form id> [org id...]"
                    + " | workbench open|link|<operation key> [--tab norecord|alrecord] [--failed] [--held id] [id...]"
                    + " | closed <action id> <return data file> [id...]");
            return;
        }
        // A mutable copy, because holdLocks removes the "--held id" pairs from it, and a subList
        // of the fixed-size Arrays.asList would throw on clear.
        List<String> rest = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
        switch (args[0]) {
            case "init":
                init(rest.isEmpty() ? "example/data.sql" : rest.get(0));
                break;
            case "balance":
                // For example "balance CNY reply.json 6222 6223" gives currency CNY, reply file
                // reply.json and accounts [6222, 6223]; too few arguments throw
                // IndexOutOfBoundsException from rest.get.
                balance(rest.get(0), rest.get(1), rest.subList(2, rest.size()));
                break;
            case "detail":
                detail(rest.get(0), rest.get(1));
                break;
            case "ruleenter":
                ruleEnter(rest);
                break;
            case "import":
                importRows(rest.get(0));
                break;
            case "recpaybase":
                // Every argument after the list form id must be a number, or ids throws
                // NumberFormatException.
                recPayBase(rest.get(0), ids(rest.subList(1, rest.size())));
                break;
            case "workbench":
                workbench(rest.get(0), rest.subList(1, rest.size()));
                break;
            case "closed":
                closed(rest.get(0), rest.get(1), rest.subList(2, rest.size()));
                break;
            default:
                System.out.println("unknown command " + args[0]);
        }
    }

    static void init(String dataFile) throws IOException {
        // recreate drops all objects before creating the schema and running the script, so init
        // wipes whatever was loaded before.
        DB.recreate(Files.readString(Path.of(dataFile)));
        System.out.println("database " + DB.url() + " created and loaded from " + dataFile);
    }

    /** The platform's bank channel: request body and log, validate, beforeRequest, then the bank's reply from a file. */
    static void runBankService(IEBService<?> service, String replyFile) {
        // Printed before validate, so the request body and bank log show even when the request is
        // refused.
        System.out.println("request body: " + service.getRequestBuilder().getRequestBody());
        System.out.println("bank log: " + JSON.toJSONString(service.getBankLogInfo()));
        if (!service.validate()) {
            System.out.println("validate refused the request");
            return;
        }
        // beforeRequest is only reached once validate has passed.
        service.beforeRequest();
        String reply;
        try {
            reply = Files.readString(Path.of(replyFile));
        } catch (IOException e) {
            // An unreadable reply file goes to handleEBException with a null first argument, and
            // handleResultBody is never called.
            service.handleEBException(null, "bank reply not readable: " + e, e);
            return;
        }
        try {
            service.handleResultBody(reply);
        } catch (Exception e) {
            // Any exception thrown while the reply is handled is passed to rollback with its
            // message.
            service.rollback(e.getMessage(), e);
        }
    }

    static void balance(String currencyNumber, String replyFile, List<String> accountNumbers) {
        BalanceQueryInfo info = new BalanceQueryInfo();
        // The currency is looked up by its number and the loaded bd_currency object is stored on
        // the query info.
        info.setCurrency(BusinessDataServiceHelper.loadSingle("bd_currency", "id,number",
                new QFilter[]{new QFilter("number", "=", currencyNumber)}));
        info.setBankAccts(accountNumbers);
        BatchBalanceService service = new BatchBalanceService(info);
        runBankService(service, replyFile);
        // Read even when validate refused, so errCode is null-checked before getCode.
        BalanceResult result = service.getEBResult();
        System.out.println("result: errCode=" + (result.getErrCode() == null ? null : result.getErrCode().getCode())
                + " errMsg=" + result.getErrMsg() + " balanceMap=" + result.getBalanceMap());
        // An empty filter array loads every bank balance row, not only those of the queried
        // accounts.
        print("bei_bankbalance", new QFilter[0], "accountbank,currency,bizdate,amount,valibalance,lstbalance,modifytime");
    }

    static void detail(String accountNumber, String replyFile) {
        DetailQueryInfo info = new DetailQueryInfo();
        info.setBankAcct(BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber",
                new QFilter[]{new QFilter("bankaccountnumber", "=", accountNumber)}));
        // The account is given twice: as the loaded bd_accountbanks object and as a one-element
        // number list.
        info.setBankAccts(List.of(accountNumber));
        DetailQueryService service = new DetailQueryService(info);
        runBankService(service, replyFile);
        TransDetailResult result = service.getEBResult();
        // success and lastPage are read from the query info after the run, while progress and
        // detailIds come from the result.
        System.out.println("result: success=" + info.isSuccess() + " lastPage=" + info.isLastPage() + " progress=" + result.getProgress()
                + " errMsg=" + result.getErrMsg() + " detailIds=" + result.getDetailIds());
        printOperations();
        print("bei_transdetail_cas", new QFilter[0], DETAIL_FIELDS);
    }

    /** The platform's part of an operation on bei_intelrec: load, validate, leave out the refused, process the rest. */
    static void ruleEnter(List<String> args) {
        // Runs first so the "--held id" pairs are gone from args before ids parses them.
        holdLocks(args);
        RecRuleEnterScheduleService service = new RecRuleEnterScheduleService();
        // Only the fields the service asks for through getSelector are loaded, plus id.
        DynamicObject[] rows = BusinessDataServiceHelper.load("bei_intelrec", "id," + String.join(",", service.getSelector()),
                new QFilter[]{new QFilter("id", "in", ids(args))});
        RecRuleEnterScheduleValidate validator = new RecRuleEnterScheduleValidate();
        // Each row is wrapped in its own ExtendedDataEntity, and validator messages are keyed by
        // those wrappers.
        validator.validate(Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        List<DynamicObject> passed = new ArrayList<>(Arrays.asList(rows));
        for (Map.Entry<ExtendedDataEntity, List<String>> refused : validator.getMessages().entrySet()) {
            System.out.println("refused " + refused.getKey().getDataEntity().getPkValue() + ": " + refused.getValue());
            // List.remove matches with equals, which DynamicObject does not override, so a refused
            // row is removed only when getDataEntity returns the same instance that was loaded.
            passed.remove(refused.getKey().getDataEntity());
        }
        // Only the rows no message refused are processed; this can be an empty array.
        service.process(passed.toArray(new DynamicObject[0]));
        System.out.println("operation result: " + service.getOperationResult());
        printOperations();
    }

    /** The platform's import form: the rows of the import file, in batches through the import plug-in. */
    static void importRows(String rowsFile) throws IOException {
        JSONArray array = JSON.parseArray(Files.readString(Path.of(rowsFile)));
        List<ImportBillData> rows = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            // Row numbers are 1-based, so a failure on the first JSON element is reported as row
            // 1.
            rows.add(new ImportBillData(array.getJSONObject(i), i + 1));
        }
        TransDetailImportNewOp plugin = new TransDetailImportNewOp();
        plugin.setContext(new ImportContext("bei", "bei_betransdetail_imp"));
        ImportLogger logger = new ImportLogger();
        plugin.importData(rows, logger);
        // Failures are printed per row number, as the logger collected them during importData.
        logger.getFailures().forEach((row, message) -> System.out.println("row " + row + " failed: " + message));
        // Only rows whose datasource is import are shown, so rows loaded by init or by the bank
        // detail query are left out.
        print("bei_transdetail_cas", new QFilter[]{new QFilter("datasource", "=", "import")},
                DETAIL_FIELDS + ",company,bank,creator,biztime,billstatus,isdataimport,sortno");
    }

    /** The receipt/payment base list raising its filter event, then the bank account F7 of its filter. */
    static void recPayBase(String listFormId, List<Long> orgIds) {
        RecPayBaseList plugin = new RecPayBaseList();
        BillList list = new BillList(listFormId);
        plugin.setView(listView(list));
        // With no org ids the main-org filter is null; "recpaybase bei_x 100 200" gives company in
        // [100, 200].
        SetFilterEvent event = new SetFilterEvent(list, new ArrayList<>(),
                orgIds.isEmpty() ? null : new QFilter("company", "in", new ArrayList<>(orgIds)));
        plugin.setFilter(event);
        // A copy, so adding the main-org filter for the query does not change the event's own
        // filter list.
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        if (event.getMainOrgQFilter() != null) {
            filters.add(event.getMainOrgQFilter());
        }
        System.out.println("list filters: " + filters);
        print(listFormId, filters.toArray(new QFilter[0]), DETAIL_FIELDS + ",company");
        BeforeFilterF7SelectEvent f7 = new BeforeFilterF7SelectEvent("bd_accountbanks");
        // The F7 event is raised on the same plug-in after setFilter, as the list's filter
        // container would.
        plugin.filterContainerBeforeF7Select(f7);
        System.out.println("bank account F7 filters: " + f7.getQfilters());
        print("bd_accountbanks", f7.getQfilters().toArray(new QFilter[0]), "number,org");
    }

    /**
     * The controls are registered under "billlistap" and "recordstatustab", the keys workbench and
     * workbenchPlugin fetch and cast; another key or type there breaks those casts.
     */
    static IFormView listView(BillList list) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setAppId("bei");
        parameter.setBillFormId(list.getBillFormId());
        IFormView view = new IFormView(parameter);
        view.addControl("billlistap", list);
        view.addControl("recordstatustab", new Tab());
        return view;
    }

    /** The passive payment workbench: opened on a tab, or an operation on the selected details. */
    static void workbench(String action, List<String> args) {
        holdLocks(args);
        PassivePayWorkbenchList plugin = workbenchPlugin(args);
        BillList list = (BillList) plugin.getControl("billlistap");
        if ("open".equals(action)) {
            // The company column starts with the default "Company A" and the account column empty;
            // the values printed after filterContainerInit show what the plug-in set.
            FilterContainerInitArgs init = new FilterContainerInitArgs(List.of(new CommonFilterColumn("company.name", "Company A"),
                    new CommonFilterColumn("accountbank.number", "")));
            plugin.filterContainerInit(init);
            init.getCommonFilterColumns().forEach(c -> System.out.println("filter " + c.getFieldName() + " default='"
                    + ((CommonFilterColumn) c).getDefaultValue() + "' options=" + ((CommonFilterColumn) c).getComboItems()));
            SetFilterEvent event = new SetFilterEvent(list, new ArrayList<>(), null);
            plugin.setFilter(event);
            System.out.println("list filters: " + event.getQFilters());
            print("bei_intelpay", event.getQFilters().toArray(new QFilter[0]), DETAIL_FIELDS);
        } else if ("link".equals(action)) {
            // Stands for a click on the recedbillnumber hyperlink in the list.
            plugin.billListHyperLinkClick(new HyperLinkClickArgs("recedbillnumber"));
        } else {
            // Any action other than open or link is treated as an operation key, for example
            // "workbench confirm 5 6".
            FormOperate operate = new FormOperate(action);
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
            plugin.beforeDoOperation(before);
            // A cancelled operation returns before afterDoOperation, so neither the operations nor
            // the rows are printed.
            if (before.isCancel()) {
                System.out.println("operation " + action + " cancelled");
                return;
            }
            OperationResult result = new OperationResult();
            // With --failed the result fails with no successful ids; otherwise every selected id
            // counts as successful, so "confirm 5 6" gives successPkIds [5, 6].
            result.setSuccess(!args.contains("--failed"));
            result.setSuccessPkIds(result.isSuccess() ? new ArrayList<>(ids(args)) : new ArrayList<>());
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, result));
        }
        // ids skips the --tab value, and the --held pairs were already removed by holdLocks.
        afterWorkbench(ids(args));
    }

    /** A form opened by the workbench closes with the return data in the file. */
    static void closed(String actionId, String returnDataFile, List<String> args) throws IOException {
        holdLocks(args);
        PassivePayWorkbenchList plugin = workbenchPlugin(args);
        // The return data file must hold a JSON object; its entries are copied into a HashMap for
        // the event.
        plugin.closedCallBack(new ClosedCallBackEvent(actionId, new HashMap<>(JSON.parseObject(Files.readString(Path.of(returnDataFile))))));
        afterWorkbench(ids(args));
    }

    /** The workbench list with the ids selected, its listeners registered and its tab (--tab, else norecord) selected. */
    static PassivePayWorkbenchList workbenchPlugin(List<String> args) {
        PassivePayWorkbenchList plugin = new PassivePayWorkbenchList();
        BillList list = new BillList("bei_intelpay");
        // The selected rows are the numeric arguments, so afterDoOperation and closedCallBack see
        // the same ids that are printed afterwards.
        list.setSelectedRows(new ListSelectedRowCollection(ids(args).toArray()));
        plugin.setView(listView(list));
        plugin.registerListener(new EventObject(plugin));
        int tab = args.indexOf("--tab");
        ((Tab) plugin.getControl("recordstatustab")).select(tab >= 0 ? args.get(tab + 1) : "norecord");
        // Printed after the tab selection so it shows what selecting the tab left in the model.
        System.out.println("model recordbotn=" + plugin.getModel().getDataEntity().get("recordbotn"));
        return plugin;
    }

    static void afterWorkbench(List<Long> ids) {
        printOperations();
        // With no ids, the bei_intelpay query is skipped.
        if (!ids.isEmpty()) {
            print("bei_intelpay", new QFilter[]{new QFilter("id", "in", ids)}, DETAIL_FIELDS);
        }
    }

    /** --held id: another user holds the lock on that record. */
    static void holdLocks(List<String> args) {
        int at;
        // Loops so several "--held id" pairs are each honoured; a --held with no value after it
        // throws IndexOutOfBoundsException.
        while ((at = args.indexOf("--held")) >= 0) {
            // The lock is requested as OTHER_USER and the context is switched back to USER at
            // once, so only the lock holder differs.
            RequestContext.get().setUserId(OTHER_USER);
            MutexServiceHelper.batchRequest(List.of(args.get(at + 1)), "bei_transdetail", "example");
            RequestContext.get().setUserId(USER);
            // The pair is removed from args, and so from rest when args is a subList of it, so
            // indexOf finds the next pair and ids never sees the id as a selection.
            args.subList(at, at + 2).clear();
        }
    }

    /** The numbers among the arguments, leaving out options and their values. */
    static List<Long> ids(List<String> args) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            // The --tab value is skipped along with the option; a flag such as --failed is skipped
            // alone, so ["--tab", "alrecord", "7", "--failed", "8"] gives [7, 8].
            if (args.get(i).equals("--tab")) {
                i++;
            } else if (!args.get(i).startsWith("--")) {
                // Any other argument must parse as a long, or NumberFormatException ends the
                // command.
                ids.add(Long.valueOf(args.get(i)));
            }
        }
        return ids;
    }

    static void printOperations() {
        TmcOperateServiceHelper.EXECUTED.forEach(op -> System.out.println("operation run: " + op));
        // Cleared after printing so the next call does not list the same operations again.
        TmcOperateServiceHelper.EXECUTED.clear();
    }

    static void print(String entity, QFilter[] filters, String fields) {
        System.out.println(entity + " rows:");
        // An empty filter array loads every row of the entity.
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, fields, filters)) {
            StringBuilder line = new StringBuilder("  id=" + row.getPkValue());
            for (String field : fields.split(",")) {
                Object value = row.get(field);
                // A reference prints as its number field, and a decimal has its trailing zeros
                // stripped: 100.00 becomes 1E+2, which toPlainString prints as 100.
                line.append(' ').append(field).append('=').append(value instanceof DynamicObject ? ((DynamicObject) value).getString("number")
                        : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString() : value);
            }
            System.out.println(line);
        }
    }
}
