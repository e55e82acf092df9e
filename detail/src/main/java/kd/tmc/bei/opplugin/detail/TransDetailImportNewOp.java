/*
 * Runs offline bank transaction detail imports in batches of 450 rows, checking and filling each
 * row before the platform saves it. beforeSave first collects the imported and counterpart account
 * numbers across the whole batch. It then bulk-loads those accounts, the enabled settlement-center
 * settings, the virtual-bank check per bank category and the user's permitted organizations, so
 * each row's checks in beforeImportOp can work from these preloaded maps. A row that fails any
 * check is logged and removed from the batch. After save, afterImportOp reloads the saved records,
 * asks a remote service for a posting rule name for each one, and saves them again.
 */
package kd.tmc.bei.opplugin.detail;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.bei.common.enums.BillStatusEnum;
import kd.tmc.bei.common.helper.BeiHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 离线交易明细引入
 */
public class TransDetailImportNewOp extends BatchImportPlugin {

    /**
     * Only used for diagnostic logging; row-level failures go to the ImportLogger passed into
     * beforeSave instead.
     */
    private static final Log LOGGER = LogFactory.getLog(TransDetailImportNewOp.class);
    // 排序用的默认初始种子值
    private long count = 0;

    /**
     * Returned as the import type and paired with the detailid key field below.
     */
    protected static final String OVERRIDE_NEW = "overridenew";

    private static final String SYSTEM_TYPE = "tmc-bei-opplugin";

    /**
     * The base class's own batch size is asked for and then ignored, so each call to beforeSave
     * and save sees at most this many rows.
     */
    private static final int DEFAULTSIZE = 450;

    @Override
    protected int getBatchImportSize() {
        super.getBatchImportSize();
        return DEFAULTSIZE;
    }

    /**
     * The base class uses this type together with getDefaultKeyFields to decide how rows map onto
     * existing records.
     */
    public String getDefaultImportType() {
        return OVERRIDE_NEW;
    }

    /**
     * Rows are matched on detailid alone, which is why beforeSave rejects any detailid that
     * appears more than once in a batch.
     */
    public String getDefaultKeyFields() {
        // detailid也要唯一
        return "detailid";
    }

    /**
     * Checks are split into two phases: batch-wide lookups are loaded once up front, then each row
     * is checked against them. Any KDBizException or ParseException thrown for a row is caught,
     * written to the logger at that row's start index, and the row is removed through the
     * iterator. Other exception types are not caught here and propagate out of the method.
     */
    @Override
    protected void beforeSave(List<ImportBillData> rowdatas, ImportLogger logger) {
        super.beforeSave(rowdatas, logger);
        LOGGER.info(String.format("当前引入批次数据共 %s 条。", rowdatas.size()));
        // 对方账号集合
        Set<String> oppBankNumSet = new HashSet<>(rowdatas.size());
        // 账户银行属性集合
        Set<String> bankPropSet = new HashSet<>(rowdatas.size());

        // 收集对方账号与引入账号
        for (ImportBillData rowdata : rowdatas) {
            JSONObject data = rowdata.getData();

            String oppBankNum = (String)data.get("oppbanknumber");
            if (StringUtils.isNotEmpty(oppBankNum)) {
                oppBankNumSet.add(oppBankNum);
            }

            // Rows without an accountbank map still contribute their counterpart number, but they
            // add nothing to the set of imported accounts.
            Map<String, Object> accountbankMap = (Map<String, Object>) data.get("accountbank");

            if (accountbankMap == null) {
                continue;
            }
            // The value added here may be null when the map has no bankaccountnumber entry.
            String acctBankPropVal = (String)accountbankMap.get("bankaccountnumber");
            bankPropSet.add(acctBankPropVal);
        }

        // 开启结算中心设置
        QFilter settCenterSetting = new QFilter("usestatus", "=", "1");
        // Only settings whose usestatus is "1" are loaded; their settlecenter banks are the ones
        // beforeImportOp refuses for either side of a transaction.
        DynamicObject[] setCenterSettings = TmcDataServiceHelper.load("ifm_settcentersetting", "settlecenter", new QFilter[]{settCenterSetting});

        // 对方账户银行集合
        QFilter oppAccountBankFilter = new QFilter("bankaccountnumber", "in", oppBankNumSet);
        DynamicObject[] oppAccountBankArr = TmcDataServiceHelper.load("bd_accountbanks", "id,createorg,company,bank,currency,bankaccountnumber", new QFilter[]{oppAccountBankFilter});
        // Accounts are grouped by account number because several bank accounts can share one
        // number; beforeImportOp later takes the first non-null entry of each group.
        Map<String, List<DynamicObject>> oppAcctBanks = Arrays.stream(oppAccountBankArr).filter(Objects::nonNull).collect(Collectors.groupingBy(bankAct -> bankAct.getString("bankaccountnumber")));
        // 引入账号银行属性集合
        QFilter acctBankFilter = new QFilter("bankaccountnumber", "in", bankPropSet);
        DynamicObject[] bankAcctArr = TmcDataServiceHelper.load("bd_accountbanks", "id,createorg,company,bank,currency,bankaccountnumber", new QFilter[]{acctBankFilter});
        Map<String, List<DynamicObject>> acctBanks = Arrays.stream(bankAcctArr).filter(Objects::nonNull).collect(Collectors.groupingBy(bankAct -> bankAct.getString("bankaccountnumber")));

        // Bank categories are gathered only from the imported side's accounts, so the virtual-bank
        // map holds results only for those categories.
        List<Long> bankCateIds = new ArrayList<>(10);
        for (DynamicObject bankAcct : bankAcctArr) {

            DynamicObject imptbank = bankAcct.getDynamicObject("bank");
            DynamicObject bankCate = imptbank.getDynamicObject("bank_cate");
            if (BeiHelper.isNotEmpty(bankCate)){
                Long bankCateId = (Long) bankCate.getPkValue();
                bankCateIds.add(bankCateId);
            }
        }
        /**
         * 检查各银行类别是否为虚拟银行
         */
        Map<Long, Boolean> checkVMBankAcctResultMap = checkVirtualAccts(bankCateIds.toArray(new Long[0]));

        // 获取有权限组织
        String appid = "cbei".equals(ctx.getFormShowParameterAppId()) ? "cbei" : "bei";
        // The fixed permission item id is checked against the bei_betransdetail_imp entity for the
        // current user. The result either grants every organization or lists specific organization
        // ids, and beforeImportOp tests the account's create organization against that list.
        HasPermOrgResult allPermOrgs =
            PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appid, "bei_betransdetail_imp", "4730fc9f000003ae");
        if (allPermOrgs.hasAllOrgPerm()) {
            LOGGER.info("有权限的组织: 全功能用户");
        } else {
            LOGGER.info("有权限的组织:" + allPermOrgs.getHasPermOrgs());
        }
        // 收集本批次的流水号列表
        List<String> detailIdList = rowdatas.stream().map(a -> a.getData()).map(b -> b.getString("detailid"))
            .filter(Objects::nonNull).filter(c -> (null != c && !c.trim().isEmpty())).collect(Collectors.toList());

        // 对流水号分组计数，得到重复的流水号
        List<String> duplicateDetailIdList = getDuplicateElements(detailIdList);
        // 逐行校验引入的数据
        Iterator<ImportBillData> it = rowdatas.iterator();
        // An explicit iterator is used so that a failed row can be removed while the loop is still
        // walking the list.
        while (it.hasNext()) {
            String message = null;
            ImportBillData rowdata = it.next();
            JSONObject data = rowdata.getData();
            try {

                // Every row that carries a duplicated detailid fails, not only the second and
                // later copies. For example, two rows both with detailid "X" are both rejected.
                if (duplicateDetailIdList != null && duplicateDetailIdList.size() > 0 && duplicateDetailIdList
                    .contains(data.getString("detailid"))) {
                    String errMsg = String.format(ResManager
                            .loadKDString("已存在相同流水号（%s）数据，为保证数据唯一，本条数据引入失败",
                                "TransDetailImportNewOp_7", "tmc-bei-business", new Object[0]),
                        data.getString("detailid"));
                    addErrMessage(errMsg);
                }
                // Each check inside beforeImportOp reports a failure by throwing, so the first
                // failed check ends that row's processing and sets message.
                beforeImportOp(data, setCenterSettings, oppAcctBanks, acctBanks, checkVMBankAcctResultMap, allPermOrgs);

            } catch (KDBizException exc) {
                message = exc.getMessage();
                LOGGER.error("引入操作解析异常 - 业务异常 >>>> " + message);
            } catch (ParseException exc) {
                message = exc.getMessage();
                LOGGER.error("引入操作解析异常 - 解析异常 >>>> " + message);
            } finally {
                // Rows whose exception has an empty message are not logged or removed.
                if (StringUtils.isNotEmpty(message)) {
                    // 记录错误
                    logger.log(rowdata.getStartIndex(), message).fail();
                    // remove
                    it.remove();
                }
            }
        }
    }

    /**
     * 获取集合中的重复元素
     *
     * @param list 分析重复元素的集合
     * @param <E>  元素类型
     * @return 重复元素集合
     */
    private <E> List<E> getDuplicateElements(List<E> list) {
        // Counts each element by merging 1s, then keeps the keys counted more than once. For
        // example, [A, B, A] gives {A=2, B=1}, which becomes [A]. Output order follows the HashMap
        // and not the input order.
        return list.stream().collect(Collectors.toMap(e -> e, e -> 1, (a, b) -> a + b)).entrySet().stream()
            .filter(entry -> entry.getValue() > 1).map(entry -> entry.getKey()).collect(Collectors.toList());
    }

    /**
     * The base save runs first; its result data is a list of per-row maps with success and id
     * entries, which afterImportOp reads.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        ApiResult apiResult = super.save(rowdatas, logger);

        List<Map<String, Object>> datas = (ArrayList<Map<String, Object>>)apiResult.getData();
        afterImportOp(datas);
        return apiResult;
    }

    /**
     * 导入前业务处理
     *
     * @param data                  导入数据
     * @param setCenterSettings     开启结算中心设置
     * @param checkVMBankAcctResultMap  银行类别是否为虚拟银行的检查结果
     * @throws ParseException parse exception
     */
    private void beforeImportOp(JSONObject data, DynamicObject[] setCenterSettings, Map<String, List<DynamicObject>> oppAcctBanks,
                                Map<String, List<DynamicObject>> acctBanks,Map<Long, Boolean> checkVMBankAcctResultMap, HasPermOrgResult permOrgResult)
        throws ParseException {

        // A missing accountbank map is replaced by an empty one. In that case the lookups below
        // return null, and the row fails with the "no bank account" message.
        Map<String, Object> accountbankMap = Optional.ofNullable((Map<String, Object>)data.get("accountbank")).orElseGet(HashMap::new);

        // importprop names which key of the map holds the account value. The lookup in acctBanks
        // only matches when that value equals a bankaccountnumber loaded in beforeSave.
        String propertyAccountBank = (String)accountbankMap.get("importprop");
        // 银行账户
        Object bankVal = accountbankMap.get(propertyAccountBank);

        List<DynamicObject> banks = acctBanks.get(bankVal);

        // 已经下载到对账单的数据，不允许更新
        String detailId = (String)data.get("detailid");
        // 要更新的数据检查
        DynamicObject prefData = QueryServiceHelper
            .queryOne("bei_betransdetail_imp", "detailid,isdowntobankstate", new QFilter[] {new QFilter("detailid", "=", detailId)});
        // Records already downloaded to a bank statement are locked: an existing record with
        // isdowntobankstate set makes this row fail.
        if (prefData != null) {
            if (prefData.getBoolean("isdowntobankstate")) {
                addErrMessage(ResManager.loadKDString("交易明细已被下载到对账单，不允许更新数据", "TransDetailImportNewOp_12", "tmc-bei-opplugin", new Object[0]));
            }
        }
        if (banks == null || banks.size() <= 0) {
            addErrMessage(
                String.format(ResManager.loadKDString("系统不存在%1$s为%2$s的银行账户", "TransDetailImportNewOp_0", SYSTEM_TYPE, new Object[0]), propertyAccountBank,
                    accountbankMap.get(propertyAccountBank) + ""));
        } else {
            // Null entries are dropped, and the first remaining account is used for every
            // following check and default.
            banks = banks.stream().filter(Objects::nonNull).collect(Collectors.toList());
            DynamicObject bankAcct = banks.get(0);

            //判断银行类别是否是虚拟账户
            DynamicObject imptbank = bankAcct.getDynamicObject("bank");
            DynamicObject bankCate = imptbank.getDynamicObject("bank_cate");
            if (BeiHelper.isNotEmpty(bankCate)){
                Long bankCateId = (Long) bankCate.getPkValue();

                // Defaults to FALSE so that a category with no check result does not block the
                // import.
                Boolean result = Boolean.FALSE;
                if (!EmptyUtil.isEmpty(checkVMBankAcctResultMap)){
                    result = checkVMBankAcctResultMap.get(bankCateId);
                }
                if (BeiHelper.isNotEmpty(bankCateId)&&result) {
                    /**
                     * 如果是虚拟账户，不允许引入
                     */
                    addErrMessage(
                            String.format(ResManager.loadKDString("银行账户【%s】的银行类别是虚拟银行，不能导入！", "TransDetailImportNewOp_1", SYSTEM_TYPE, new Object[0]),
                                    bankAcct.getString("name")));
                }
            }

            Map<String, Object> currencyMap = (Map<String, Object>)data.get("currency");

            String propertyCurrency = (String)currencyMap.get("number");
            // 辅助资料：币别
            DynamicObjectCollection currencyDynamicObjects = bankAcct.getDynamicObjectCollection("currency");
            // The row's currency number must equal the number of one of the account's currency
            // entries.
            List<DynamicObject> matchedCurrencies = currencyDynamicObjects.stream()
                .filter(currency -> currency.get("fbasedataid.number").equals(propertyCurrency))
                .collect(Collectors.toList());
            if (matchedCurrencies.size() == 0) {
                addErrMessage(ResManager.loadKDString("填写的币别在对应银行账户中不存在，请先维护对应币别再引入。",
                    "TransDetailImportNewOp_5", SYSTEM_TYPE, new Object[0]));
            }
            // 根据开启的结算中心查询出的开户行与当前交易明细的付款开户行不能相等，结算中心开户行 != 当前交易明细.付款开户行
            long bankId = bankAcct.getDynamicObject("bank").getLong("id");
            // Stays 0 when the row has no counterpart number or no matching account with a bank,
            // so only a real counterpart bank id is compared below.
            long oppBankId = 0L;
            // 对方银行账户
            String oppBankNumber = (String)data.get("oppbanknumber");
            if (!StringUtils.isEmpty(oppBankNumber)) {
                // 查询对方银行账户
                List<DynamicObject> oppAccountBanks = oppAcctBanks.get(oppBankNumber);
                if (oppAccountBanks != null && oppAccountBanks.size() > 0) {
                    oppAccountBanks = oppAcctBanks.get(oppBankNumber).stream().filter(Objects::nonNull).collect(Collectors.toList());
                    // 取第一个对方银行账户
                    DynamicObject oppAccountBank = oppAccountBanks.get(0);
                    if (oppAccountBank != null) {
                        DynamicObject bank = oppAccountBank.getDynamicObject("bank");
                        if (bank != null) {
                            oppBankId = bank.getLong("id");
                        }
                    }
                }
            }

            // The row fails if either side's bank id equals the settlement center id of any
            // enabled setting; the loop stops at the first hit.
            long settleCenterId = 0;
            for (int i = 0; i < setCenterSettings.length; i++) {
                settleCenterId = Optional.ofNullable(setCenterSettings[i].getDynamicObject("settlecenter"))
                    .map(center -> center.getLong("id")).orElseGet(() -> 0L);
                if (bankId == settleCenterId || settleCenterId == oppBankId) {
                    addErrMessage(
                        ResManager.loadKDString("引入的交易明细的付款账户或收款账户任何一方的开户行都不能是已启用的结算中心", "TransDetailImportNewOp_6",
                            SYSTEM_TYPE, new Object[0]));
                    break;
                }
            }

            // 组织权限
            DynamicObject company = bankAcct.getDynamicObject("createorg");
            // A missing create organization yields permission key 0, which passes only for users
            // who have permission on every organization.
            Object companyPkVal = Optional.ofNullable(company).map(org -> org.getPkValue()).orElseGet(() -> null);
            Long companyPk = Optional.ofNullable(companyPkVal).map(pk -> Long.valueOf(pk.toString())).orElseGet(() -> 0L);
            if (!permOrgResult.hasAllOrgPerm() && !permOrgResult.getHasPermOrgs().contains(companyPk)) {
                addErrMessage(ResManager
                    .loadKDString(String.format("您没有%s组织的离线明细引入权限。", Optional.ofNullable(company).map(org -> org.getString("name")).orElse("")), "TransDetailImportNewOp_11", SYSTEM_TYPE,
                        new Object[0]));
            }

            // 设置公司
            Map<String, Object> companyMap = new HashMap<>(4);
            // Company is always overwritten with the number of the account's create organization,
            // replacing anything the row supplied, and it is looked up by number.
            companyMap.put("importprop", "number");
            companyMap.put("number", Optional.ofNullable(company).map(org -> org.getString("number")).orElse(null));
            data.put("company", companyMap);
            // bank
            Map<String, Object> bankMap = new HashMap<>(4);
            // Bank is likewise always replaced by the account's bank, looked up by its primary
            // key.
            bankMap.put("importprop", "id");
            bankMap.put("id", bankAcct.getDynamicObject("bank").getPkValue());
            data.put("bank", bankMap);
        }
        // 统一公共默认值设置
        setDefaultData(data);
    }

    /**
     * 公共的默认值设置
     *
     * @param data data
     */
    private void setDefaultData(JSONObject data) {
        // Fills whichever of bizdate and biztime is missing from the other. A Date is copied as
        // is, and a String is parsed and reformatted to the target field's pattern. If both fields
        // are set, or neither is, nothing changes.
        if (EmptyUtil.isNoEmpty(data.get("bizdate")) && EmptyUtil.isEmpty(data.get("biztime"))) {
            Object date = data.get("bizdate");
            if (date instanceof Date) {
                data.put("biztime", date);
            } else if (date instanceof String) {
                Date convert = new ObjectConverter.DateConverter().convert(date);
                data.put("biztime", DateUtils.formatString(convert, "yyyy-MM-dd HH:mm:ss"));
            }
        } else if (EmptyUtil.isEmpty(data.get("bizdate")) && EmptyUtil.isNoEmpty(data.get("biztime"))) {
            // Reverse case: only biztime was given, so bizdate takes its date part as yyyy-MM-dd.
            Object date = data.get("biztime");
            if (date instanceof Date) {
                data.put("bizdate", date);
            } else if (date instanceof String) {
                Date convert = new ObjectConverter.DateConverter().convert(date);
                data.put("bizdate", DateUtils.formatString(convert, "yyyy-MM-dd"));
            }
        }
        // 交易明细内容更新时同步修改修改时间字段
        Date date = new Date();
        // Both modification timestamps are always overwritten with the import time, unlike the
        // setData fields below, which are only filled when empty.
        data.put("modifytime", DateUtils.formatString(date, "yyyy-MM-dd HH:mm:ss"));
        data.put("lastmodifytime", DateUtils.formatString(date, "yyyy-MM-dd HH:mm:ss"));
        Object detailId = data.get("detailid");
        // A blank detailid, including a single space, gets a new id from the alias table of
        // bei_transdetail_cas. That same value fills id and detailid, but each only if it is still
        // empty.
        if (detailId == null || detailId.toString().length() == 0 || " ".equals(detailId.toString())) {
            String tableName = EntityMetadataCache.getDataEntityType("bei_transdetail_cas").getAlias();
            long id = DB.genLongId(tableName);
            setData(data, "id", id + "");
            setData(data, "detailid", id + "");
        }

        // setData keeps any value the row already supplied, so these flags act only as defaults.
        setData(data, "billstatus", BillStatusEnum.SAVE.getValue());
        setData(data, "ismatchereceipt", Boolean.FALSE);
        setData(data, "isdataimport", Boolean.TRUE);
        setData(data, "isdowntobankstate", Boolean.FALSE);
        setData(data, "isnoreceipt", Boolean.FALSE);
        setData(data, "iskdretflag", Boolean.FALSE);
        setData(data, "isrefund", Boolean.FALSE);
        setData(data, "isreced", Boolean.FALSE);
        setData(data, "istransup", Boolean.FALSE);
        setData(data, "istransdown", Boolean.FALSE);
        setData(data, "isbankwithholding", Boolean.FALSE);
        data.put("datasource", "import");

        // Current epoch milliseconds times 100000, plus a per-instance counter taken modulo
        // 100000. For example, at time 1000 ms with count at 0, count becomes 1 and sortno is
        // 100000001. This keeps rows imported in the same millisecond in order. The counter is an
        // instance field, so it keeps rising across batches handled by the same plugin instance.
        data.put("sortno", DateUtils.getCurrentTime().getTime() * 100000 + (count += 1) % 100000);
        // 未设置人员，默认当前使用用户
        Map<String, Object> creatorMap = (Map<String, Object>)data.get("creator");

        // Rows without a creator are assigned the current request user, looked up by id.
        if (EmptyUtil.isEmpty(creatorMap)) {
            creatorMap = new HashMap<>(4);
            creatorMap.put("importprop", "id");
            creatorMap.put("id", RequestContext.get().getUserId());
            data.put("creator", creatorMap);
        }
    }

    /**
     * 导入操作之后
     */
    private void afterImportOp(List<Map<String, Object>> datas) {
        // Nothing is done when the base save returned no result data.
        if (datas == null) {
            return;
        }

        // 查询成功的数据ID
        List<Object> pkIds =
            datas.stream().filter(elem -> (Boolean)elem.get("success")).map(elem -> elem.get("id")).collect(Collectors.toList());

        // Only rows the base save reported as successful are reloaded as full bei_transdetail_cas
        // objects, so that the rule service receives complete records.
        DynamicObject[] transDetails = TmcDataServiceHelper.load(pkIds.toArray(), EntityMetadataCache.getDataEntityType("bei_transdetail_cas"));
        for (DynamicObject transDetail : transDetails) {
            // 调用微服务匹配记账规则
            String ruleName = "";
            // A failing service call is logged and leaves rulename unchanged. The record is still
            // saved again below with the rest.
            try {
                ruleName = invokeMService(transDetail);
                transDetail.set("rulename", ruleName);
            } catch (Exception e) {
                LOGGER.error(
                    String.format("设置入账规则微服务调用失败，异常信息：%s", ExceptionUtils.getExceptionStackTraceMessage(e)));
            } finally {
                LOGGER.info(String.format("交易明细离线明细引入%s，规则名称： %s", transDetail.getString("billno"), ruleName));
            }
        }
        // All reloaded records are saved in one call once every rule name has been set.
        SaveServiceHelper.save(transDetails);
    }

    /**
     * 调用微服务匹配记账规则
     *
     * @param transDetail 数据实体
     * @return 规则名称
     */
    private String invokeMService(DynamicObject transDetail) {
        // Calls the getNameByDetailApi method of RecPayRuleHelper in the fi/cas service through
        // the dispatch helper. The returned value is cast to String and used as the rule name.
        return (String)DispatchServiceHelper
            .invokeBizService("fi", "cas", "RecPayRuleHelper", "getNameByDetailApi", new Object[] {transDetail});
    }

    /**
     * Writes the value only when the key's current value counts as empty to EmptyUtil, so imported
     * data takes precedence over defaults.
     */
    private void setData(Map<String, Object> data, String key, Object value) {
        if (EmptyUtil.isEmpty(data.get(key))) {
            data.put(key, value);
        }
    }

    /**
     * Reports failure by throwing; callers depend on this to stop the row check, and beforeSave
     * catches the exception as a KDBizException.
     */
    protected void addErrMessage(String message) {
        throw new KDBizException(message);
    }

    /**
     * Loads bd_bankcgsetting records by the given category ids and maps each loaded id to whether
     * it is a virtual bank. Ids that fail to load have no entry in the map.
     */
    private Map<Long,Boolean> checkVirtualAccts(Long[] ids){
        Map<Long, Boolean> checkResultMap = new HashMap<>(ids.length);
        if (ids != null && ids.length > 0){
            DynamicObject[] bankSettings = TmcDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("bd_bankcgsetting"));
            for (DynamicObject bankSetting :bankSettings){
                if (bankSetting != null){
                    Boolean result = Boolean.FALSE;
                    // A category counts as a virtual bank only when its number equals this exact
                    // code; every other number maps to FALSE.
                    if ("BC-9999".equals(bankSetting.getString("number"))){
                        result = Boolean.TRUE;
                    }
                    checkResultMap.put(bankSetting.getLong("id"),result);
                }
            }
        }
        return checkResultMap;
    }
}
