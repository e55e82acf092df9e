package kd.bei.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import kd.tmc.bei.business.opservice.result.BalanceResult;
import kd.tmc.bei.business.opservice.result.TransDetailResult;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.service.ebservice.service.IEBService;

/**
 * The host's part: sets up the stand-in platform, signs in user 1 of org 100, and drives the module's classes as the
 * platform would, printing what comes back.
 */
public class Main {
    static final long USER = 1L;
    static final long ORG = 100L;
    static final long OTHER_USER = 2L;
    static final String DETAIL_FIELDS = "billno,detailid,uniqueseq,accountbank,bizdate,creditamount,debitamount,receredtype,receredway,datasource,description,rulename";

    public static void main(String[] args) throws Exception {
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
        List<String> rest = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
        switch (args[0]) {
            case "init":
                init(rest.isEmpty() ? "example/data.sql" : rest.get(0));
                break;
            case "balance":
                balance(rest.get(0), rest.get(1), rest.subList(2, rest.size()));
                break;
            case "detail":
                detail(rest.get(0), rest.get(1));
                break;
            case "ruleenter":
                ruleEnter(rest);
                break;
            default:
                System.out.println("unknown command " + args[0]);
        }
    }

    static void init(String dataFile) throws IOException {
        DB.runScript("DROP ALL OBJECTS");
        DB.createSchema();
        DB.runScript(Files.readString(Path.of(dataFile)));
        System.out.println("database " + DB.url() + " created and loaded from " + dataFile);
    }

    /** The platform's bank channel: request body and log, validate, beforeRequest, then the bank's reply from a file. */
    static void runBankService(IEBService<?> service, String replyFile) {
        System.out.println("request body: " + service.getRequestBuilder().getRequestBody());
        System.out.println("bank log: " + com.alibaba.fastjson.JSON.toJSONString(service.getBankLogInfo()));
        if (!service.validate()) {
            System.out.println("validate refused the request");
            return;
        }
        service.beforeRequest();
        String reply;
        try {
            reply = Files.readString(Path.of(replyFile));
        } catch (IOException e) {
            service.handleEBException(null, "bank reply not readable: " + e, e);
            return;
        }
        try {
            service.handleResultBody(reply);
        } catch (Exception e) {
            service.rollback(e.getMessage(), e);
        }
    }

    static void balance(String currencyNumber, String replyFile, List<String> accountNumbers) {
        BalanceQueryInfo info = new BalanceQueryInfo();
        info.setCurrency(BusinessDataServiceHelper.loadSingle("bd_currency", "id,number",
                new QFilter[]{new QFilter("number", "=", currencyNumber)}));
        info.setBankAccts(accountNumbers);
        BatchBalanceService service = new BatchBalanceService(info);
        runBankService(service, replyFile);
        BalanceResult result = service.getEBResult();
        System.out.println("result: errCode=" + (result.getErrCode() == null ? null : result.getErrCode().getCode())
                + " errMsg=" + result.getErrMsg() + " balanceMap=" + result.getBalanceMap());
        print("bei_bankbalance", new QFilter[0], "accountbank,currency,bizdate,amount,valibalance,lstbalance,modifytime");
    }

    static void detail(String accountNumber, String replyFile) {
        DetailQueryInfo info = new DetailQueryInfo();
        info.setBankAcct(BusinessDataServiceHelper.loadSingle("bd_accountbanks", "id,bankaccountnumber",
                new QFilter[]{new QFilter("bankaccountnumber", "=", accountNumber)}));
        info.setBankAccts(List.of(accountNumber));
        DetailQueryService service = new DetailQueryService(info);
        runBankService(service, replyFile);
        TransDetailResult result = service.getEBResult();
        System.out.println("result: success=" + info.isSuccess() + " lastPage=" + info.isLastPage() + " progress=" + result.getProgress()
                + " errMsg=" + result.getErrMsg() + " detailIds=" + result.getDetailIds());
        printOperations();
        print("bei_transdetail_cas", new QFilter[0], DETAIL_FIELDS);
    }

    /** The platform's part of an operation on bei_intelrec: load, validate, leave out the refused, process the rest. */
    static void ruleEnter(List<String> args) {
        holdLocks(args);
        RecRuleEnterScheduleService service = new RecRuleEnterScheduleService();
        DynamicObject[] rows = BusinessDataServiceHelper.load("bei_intelrec", "id," + String.join(",", service.getSelector()),
                new QFilter[]{new QFilter("id", "in", ids(args))});
        RecRuleEnterScheduleValidate validator = new RecRuleEnterScheduleValidate();
        validator.validate(Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        List<DynamicObject> passed = new ArrayList<>(Arrays.asList(rows));
        for (Map.Entry<ExtendedDataEntity, List<String>> refused : validator.getMessages().entrySet()) {
            System.out.println("refused " + refused.getKey().getDataEntity().getPkValue() + ": " + refused.getValue());
            passed.remove(refused.getKey().getDataEntity());
        }
        service.process(passed.toArray(new DynamicObject[0]));
        System.out.println("operation result: " + service.getOperationResult());
        printOperations();
    }

    /** --held id: another user holds the lock on that record. */
    static void holdLocks(List<String> args) {
        int at;
        while ((at = args.indexOf("--held")) >= 0) {
            RequestContext.get().setUserId(OTHER_USER);
            MutexServiceHelper.batchRequest(List.of(args.get(at + 1)), "bei_transdetail", "example");
            RequestContext.get().setUserId(USER);
            args.subList(at, at + 2).clear();
        }
    }

    static List<Long> ids(List<String> args) {
        List<Long> ids = new ArrayList<>();
        args.stream().filter(a -> !a.startsWith("--")).forEach(a -> ids.add(Long.valueOf(a)));
        return ids;
    }

    static void printOperations() {
        TmcOperateServiceHelper.EXECUTED.forEach(op -> System.out.println("operation run: " + op));
        TmcOperateServiceHelper.EXECUTED.clear();
    }

    static void print(String entity, QFilter[] filters, String fields) {
        System.out.println(entity + " rows:");
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, fields, filters)) {
            StringBuilder line = new StringBuilder("  id=" + row.getPkValue());
            for (String field : fields.split(",")) {
                Object value = row.get(field);
                line.append(' ').append(field).append('=').append(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value);
            }
            System.out.println(line);
        }
    }
}
