/*
 * Turns one page of a bank transaction-detail response into saved "bei_transdetail_cas" records
 * and reports the outcome through a TransDetailResult. The request builder and the bank log both
 * read the shared DetailQueryInfo, and this service writes back into it: the last-page flag after
 * a response is parsed, and the success flag on failure. handleResultBody looks up the account and
 * currency from the first detail and loads local records matching by detail id or unique sequence.
 * It then fills either the matched record or a new one with the bank fields. Updated and new
 * records are each saved and then passed to the "matchbill" operation, with options that say which
 * details changed in ways that need rematching.
 */
package kd.tmc.bei.business.ebservice.service.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;
import kd.tmc.bei.business.ebservice.request.DownTransDetailBuilder;
import kd.tmc.bei.business.opservice.result.TransDetailResult;
import kd.tmc.bei.common.enums.DataSourceEnum;
import kd.tmc.bei.common.helper.BankCateHelper;
import kd.tmc.bei.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.TmcAccountHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.DetailQueryInfo;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.webapi.ebentity.biz.detail.Detail;
import kd.tmc.fbp.webapi.ebentity.biz.detail.DetailResponseBody;

public class DetailQueryService implements IEBService<TransDetailResult> {

    private static final Log logger = LogFactory.getLog(DetailQueryService.class);
    // 交易明细查询(批量)返回结果
    private TransDetailResult transDetailResult;

    /**
     * Query parameters shared with the request builder and the bank log; besides reading it, this
     * service sets its last-page and success flags.
     */
    private DetailQueryInfo detailQueryInfo;

    /**
     * The result is created here, so getEBResult returns an object even when no response body is
     * ever handled.
     */
    public DetailQueryService (DetailQueryInfo detailQueryInfo) {
        this.transDetailResult = new TransDetailResult();
        this.detailQueryInfo = detailQueryInfo;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void beforeRequest() {

    }

    @Override
    public void rollback(String errMsg, Exception e) {
        // The exception is not kept; only the message reaches the result, and the query is marked
        // unsuccessful, as in handleEBException.
        detailQueryInfo.setSuccess(false);
        transDetailResult.setErrMsg(errMsg);
    }

    @Override
    public void handleEBException(String resultBody, String errMsg, Exception e) {
        detailQueryInfo.setSuccess(false);
        transDetailResult.setErrMsg(errMsg);
    }

    @Override
    public void handleResultBody(String resultBody) {
        logger.info("handleResultBody is start that");
        // The last-page flag is copied before any detail is looked at, so it is recorded even for
        // an empty page.
        DetailResponseBody body = JSON.parseObject(resultBody,
                new TypeReference<DetailResponseBody>(){});
        detailQueryInfo.setLastPage(body.isLastPage());
        List<Detail> details = body.getDetails();

        // 解析响应结果
        if (details != null && details.size() > 0) {
            logger.info("DetailQueryServiceStragety Details from bank size is:" + details.size() + ",will deal these data");

            // Records are split by whether their accountbank was already filled: the first set is
            // inserted, the second updated, and each gets its own matchbill run.
            Set<DynamicObject> newDetailSet = new HashSet<>(8);
            Set<DynamicObject> updatedetailSet = new HashSet<>(8);


            // 查询当前明细的银行账户和币别
            DynamicObject bankAcct = BusinessDataServiceHelper.loadSingle(
                    "bd_accountbanks",
                    "id,bankaccountnumber,company,bank,bank.logo,createorg",
                    new QFilter[]{new QFilter("bankaccountnumber", "=", details.get(0).getAccNo())});
            // Like the account above, the currency is taken from the first detail only and applied
            // to every new record on the page; a failed lookup gives null, which is stored later
            // as id 0.
            DynamicObject currency = BusinessDataServiceHelper.loadSingle(
                    "bd_currency",
                    "id,number",
                    new QFilter[]{new QFilter("number", "=", details.get(0).getCurrency())});

            // 根据detailId批量查询本地交易明细,过滤出返回里面已经存在的数据
            int size = details.size();
            // Every detail id is collected, but a unique sequence only when non-empty, so
            // getLocTransDetail adds the OR condition only if at least one exists.
            List<String> detailIds = new ArrayList<>(size);
            List<String> uniqueSeqIds = new ArrayList<>(size);
            String detailId, uniqueSeq;
            for (int index = 0; index < size; index++) {
                detailId = details.get(index).getId();
                uniqueSeq = details.get(index).getUniqueSeq();
                detailIds.add(detailId);
                if (EmptyUtil.isNoEmpty(uniqueSeq)) {
                    uniqueSeqIds.add(uniqueSeq);
                }
            }


            // Maps each bank detail id to its paying-side detail sequence, empty values included,
            // and is handed to matchbill as JSON.
            Map<String, String> detailBankCheckFlagMap = new HashMap<>(0);
            // 根据detailid 或者唯一序号,匹配本地单据的数据
            String billno;
            // Loaded once for the whole page; each detail below is then matched against this array
            // in memory.
            DynamicObject[] locDetails = getLocTransDetail(detailIds, uniqueSeqIds);
            Set<String> matchBizDetailIds = new HashSet<>(locDetails.length);
            Set<String> matchRuleDetailIds = new HashSet<>(locDetails.length);

            // isNeedMatchBiz is set only when an existing record's credit or debit amount changes;
            // isNeedMatchRule is set by those changes too, and also by a changed description,
            // business day or counterparty field.
            boolean isNeedMatchBiz;
            boolean isNeedMatchRule;
            for (int index = 0; index < details.size(); index++) {
                isNeedMatchBiz = false;
                isNeedMatchRule = false;
                boolean isUpdate = false;
                Detail detail = details.get(index);
                if (index == 0)
                    logger.info("detail from bank is:" + detail.toString());

                // 查询明细
                DynamicObject info = checkAndInitDetail(locDetails, detail.getId(), detail.getUniqueSeq());

                // A record from checkAndInitDetail that has no bill number gets one from the
                // coding rule, using the creating org of the page's bank account; existing records
                // keep theirs.
                billno = info.getString("billno");
                if (StringUtils.isEmpty(billno)) {
                    billno = CodeRuleHelper.generateNumber(
                            "bei_transdetail_cas",
                            TmcDataServiceHelper.newDynamicObject("bei_transdetail_cas"),
                            String.valueOf(TmcAccountHelper.getCreateOrgByBankAcct(bankAcct)),
                            null);
                    info.set("billno", billno);
                }
                // An empty accountbank marks the record as new: it gets account, bank, company and
                // currency ids (0 when a lookup found nothing) plus default import, state,
                // reconciliation and source values.
                if (ObjectUtils.isEmpty(info.get("accountbank"))) {
                    info.set("accountbank", bankAcct == null ? 0L : bankAcct.getLong("id"));
                    info.set("bank", bankAcct != null && bankAcct.getDynamicObject("bank") != null
                            ? bankAcct.getDynamicObject("bank").getLong("id")
                            : 0L);
                    info.set("company", TmcAccountHelper.getCreateOrgByBankAcct(bankAcct));
                    info.set("currency", currency == null ? 0L : currency.getLong("id"));
                    info.set("isdataimport", "0");
                    info.set("isdowntobankstate", "0");
                    info.set("isreced", "0");
                    info.set("receredtype", ReceredtypeEnum.Pending.getValue());
                    info.set("datasource", DataSourceEnum.FROMBANK.getValue());
                    newDetailSet.add(info);
                } else {
                    isUpdate = true;
                    updatedetailSet.add(info);
                }


                // 银行交易单号
                info.set("bankDetailNo", detail.getBankDetailNo());
                // Empty or zero credit amounts are skipped, so a stored amount is never
                // overwritten with zero. Example: stored 100, bank sends 120, both match flags are
                // set; bank sends 0, nothing changes.
                if (StringUtils.isNotEmpty(detail.getCreditAmount())
                        && new BigDecimal(detail.getCreditAmount()).compareTo(Constants.ZERO) != 0) {
                    // 收入金额
                    BigDecimal creditAmount = new BigDecimal(detail.getCreditAmount());
                    if (isUpdate && info.getBigDecimal("creditamount")
                            .compareTo(creditAmount) != 0) {
                        isNeedMatchBiz = true;
                        isNeedMatchRule = true;
                    }
                    info.set("creditamount", creditAmount);
                }
                // Same rule as the credit amount: only a non-zero debit amount is written, and a
                // change to an existing one requests both kinds of matching.
                if (StringUtils.isNotEmpty(detail.getDebitAmount())
                        && new BigDecimal(detail.getDebitAmount()).compareTo(Constants.ZERO) != 0) {
                    // 支出金额
                    BigDecimal debitAmount = new BigDecimal(detail.getDebitAmount());
                    if (isUpdate && info.getBigDecimal("debitamount")
                            .compareTo(debitAmount) != 0) {
                        isNeedMatchBiz = true;
                        isNeedMatchRule = true;
                    }
                    info.set("debitamount", debitAmount);
                }
                // Balance and transfer charge are written whenever present and are not compared,
                // so changes to them never request rematching.
                if (StringUtils.isNotEmpty(detail.getBalance())) {
                    info.set("transbalance", new BigDecimal(detail.getBalance()));
                }

                // The explanation is trimmed and cut to at most 255 characters before the
                // comparison, so a 300-character text is stored and compared as its first 255
                // characters.
                String explanation = detail.getExplanation();
                if (explanation != null) {
                    explanation = explanation.trim();
                    explanation = explanation.substring(0, Math.min(explanation.length(), 255));
                }
                if (isUpdate && !info.getString("description")
                        .equals(explanation)) {
                    isNeedMatchRule = true;
                }
                info.set("description", explanation);

                // Formatters are built per detail; an 8-character detail time is read as yyyyMMdd,
                // any other length as yyyyMMddHHmmss.
                SimpleDateFormat timeformat = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
                // Current time and date are the defaults when the bank sends no detail time.
                Timestamp biztime = DateUtils.getCurrentTime();
                Date bizdate = DateUtils.getCurrentDate();
                try {
                    if (StringUtils.isNotEmpty(detail.getDetailDateTime())) {
                        String detailDateTime = detail.getDetailDateTime();
                        if (detailDateTime.length() == 8) {
                            Date time = dateformat.parse(detailDateTime);
                            biztime = new Timestamp(time.getTime());
                            bizdate = DateUtils.truncateDate(time);
                        } else {
                            Date time = timeformat.parse(detailDateTime);
                            biztime = new Timestamp(time.getTime());
                            bizdate = DateUtils.truncateDate(time);
                        }
                    }
                } catch (ParseException e) {
                    // A malformed detail time is rethrown unchecked, which ends handling of the
                    // page before any record is saved, since saving happens only after the loop.
                    throw new RuntimeException(e);
                }
                // Only the day is compared, so a different time on the same day does not request
                // rule matching.
                if (isUpdate && !DateUtils.isSameDay(info.getDate("bizdate"), bizdate)) {
                    isNeedMatchRule = true;
                }
                info.set("biztime", biztime);
                info.set("bizdate", bizdate);


                if (!StringUtils.isEmpty(detail.getTransferCharge())) {
                    info.set("transferCharge", new BigDecimal(detail.getTransferCharge()));
                }
                // The three counterparty fields are compared as strings; a difference in any of
                // them requests rule matching only, not business matching.
                if (isUpdate && !info.getString("oppbanknumber").equals(detail.getOppAccNo())) {
                    isNeedMatchRule = true;
                }
                info.set("oppbanknumber", detail.getOppAccNo());
                if (isUpdate && !info.getString("oppunit").equals(detail.getOppAccName())) {
                    isNeedMatchRule = true;
                }
                info.set("oppunit", detail.getOppAccName());
                if (isUpdate && !info.getString("oppbank").equals(detail.getOppBankName())) {
                    isNeedMatchRule = true;
                }
                info.set("oppbank", detail.getOppBankName());
                info.set("modifytime", DateUtils.getCurrentTime());
                info.set("lastmodifytime", DateUtils.getCurrentTime());
                info.set("flowserialno", detail.getFlowSerialNo());
                info.set("sortid", detail.getSortID());

                // Unlike the detail time, a bad transaction date is only logged and transDate is
                // left unchanged; an empty one becomes today.
                try {
                    if (StringUtils.isNotEmpty(detail.getTransDate())) {
                        // The transaction date is read only with the full yyyyMMddHHmmss pattern
                        // and then cut to the day.
                        Date time = timeformat.parse(detail.getTransDate());
                        Date date = DateUtils.truncateDate(time);
                        info.set("transDate", date);
                    } else {
                        info.set("transDate", DateUtils.getCurrentDate());
                    }
                } catch (ParseException e) {
                    logger.info(ExceptionUtils.getExceptionStackTraceMessage(e));
                }

                info.set("requestserialno", detail.getRequestSerialNo());
                info.set("responseserailno", detail.getResponseSerailNo());
                info.set("kdretflag", detail.getKDRetFlag());
                info.set("agentaccno", detail.getAgentAccNo());
                info.set("agentaccname", detail.getAgentAccName());
                info.set("agentaccbankname", detail.getAgentAccBankName());
                info.set("bustype", detail.getBusType());
                info.set("batchno", detail.getBatchNo());
                info.set("billnobillno", detail.getBillNo());

                info.set("extdata", detail.getExtData());

                // These flags are only ever set to "1" here, never cleared, so an updated record
                // keeps a flag set by an earlier transaction type.
                if ("autotransup".equalsIgnoreCase(detail.getTransType())) {
                    info.set("istransup", "1");
                } else if ("antotransdown".equalsIgnoreCase(detail.getTransType())) {
                    info.set("istransdown", "1");
                } else if ("bankcharge".equalsIgnoreCase(detail.getTransType())) {
                    info.set("isbankwithholding", "1");
                }

                // Detail id and unique sequence are written only on new records, so a record
                // matched by unique sequence keeps its stored detail id.
                if (!isUpdate) {
                    info.set("detailid", detail.getId());
                    info.set("uniqueSeq", detail.getUniqueSeq());
                }
                String bankCheckFlagStr = detail.getPayBankDetailSeqID();
                // The map gets every detail's value, even an empty one, while the record field is
                // set only when the value is non-empty.
                detailBankCheckFlagMap.put(detail.getId(), bankCheckFlagStr);
                if (StringUtils.isNotEmpty(bankCheckFlagStr)) {
                    info.set("bankcheckflag", bankCheckFlagStr);
                }

                info.set("biztype", "1");
                if (detail.getReceiptNo() != null) {
                    info.set("receiptno", detail.getReceiptNo());
                }


                info.set("bizrefno", detail.getBizRefNo());

                // The index restarts at 0 for each page, so it orders details within one response
                // only.
                info.set("sortno", index);  // 用于查询后序号排序


                // Both flags stay false for new records, so these id sets only ever hold details
                // of updated records.
                if (isNeedMatchBiz) {
                    matchBizDetailIds.add(detail.getId());
                }
                if (isNeedMatchRule) {
                    matchRuleDetailIds.add(detail.getId());
                }

            }
            // One option object serves both operations; the update branch runs first, so the
            // insert run sees its operationType overwritten but still carries any match id lists
            // set for updates.
            OperateOption operateOption = OperateOption.create();

            if (!CollectionUtils.isEmpty(detailBankCheckFlagMap)) {
                String detailBankCheckFlagMapJsonStr = SerializationUtils.toJsonString(detailBankCheckFlagMap);
                operateOption.setVariableValue("detailBankCheckFlagMap", detailBankCheckFlagMapJsonStr);
                logger.info("detailBankCheckFlagMapJsonStr：{}", detailBankCheckFlagMapJsonStr);
            }

            if (!updatedetailSet.isEmpty()) {

                Set<String> detailBillNoSet = updatedetailSet.stream().map(d -> d.getString("billno"))
                        .collect(Collectors.toSet());
                logger.info("add updateSet data：{}", detailBillNoSet);
                operateOption.setVariableValue("operationType", "update");
                operateOption.setVariableValue("fromDownload", "true");
                operateOption.setVariableValue("matchBizDetailIds", SerializationUtils.toJsonString(matchBizDetailIds));
                operateOption.setVariableValue("matchRuleDetailIds", SerializationUtils.toJsonString(matchRuleDetailIds));
                // Records are saved before matchbill runs, so the operation works on stored data.
                TmcDataServiceHelper.save(updatedetailSet.toArray(new DynamicObject[0]));
                TmcOperateServiceHelper.execOperate("matchbill", "bei_transdetail_cas", updatedetailSet.toArray(new DynamicObject[0]), operateOption);
            }

            if (!newDetailSet.isEmpty()) {
                Set<String> detailBillNoSet = newDetailSet.stream().map(d -> d.getString("billno"))
                        .collect(Collectors.toSet());

                logger.info("add new create set：{}", detailBillNoSet);
                operateOption.setVariableValue("operationType", "insert");
                operateOption.setVariableValue("fromDownload", "true");
                TmcDataServiceHelper.save(newDetailSet.toArray(new DynamicObject[0]));
                TmcOperateServiceHelper.execOperate("matchbill", "bei_transdetail_cas", newDetailSet.toArray(new DynamicObject[0]), operateOption);
            }

            // All detail ids of the page are reported, not only the inserted or changed ones.
            transDetailResult.setDetailIds(detailIds);
            transDetailResult.setDetails(details);
            transDetailResult.setProgress(body.getProgress());
        } else {
            logger.info("DetailQueryServiceStragety Details from bank  is null or 0");
            // On an empty page, progress is copied only when it is 0; otherwise the result keeps
            // its earlier progress.
            int progress = body.getProgress();
            if (progress == 0) {
                transDetailResult.setProgress(0);
            }
        }
    }

    /**
     * Finds matching records by detail id, or by unique sequence when any were given, reading only
     * primary keys, then reloads those records by key with the full entity type so every field
     * used by handleResultBody is present.
     */
    private DynamicObject[] getLocTransDetail(List<String> detailIds, List<String> uniqueSeqIds) {
        logger.info("getLocTransDetail is start!");
        QFilter qFilters = null;
        QFilter detailIdQfilter = new QFilter("detailid","in",detailIds);
        if (uniqueSeqIds.size() > 0) {
            logger.info("uniqueSeqIds is not null!");
            QFilter uniqueSeqQfilter = new QFilter("uniqueseq", "in", uniqueSeqIds);
            qFilters = detailIdQfilter.or(uniqueSeqQfilter);
        } else {
            qFilters = detailIdQfilter;
        }
        DynamicObject[] load = TmcDataServiceHelper.load("bei_transdetail_cas", "id", new QFilter[]{qFilters});
        Object[] transDetailIds = Arrays.stream(load)
                .map(DataEntityBase::getPkValue)
                .toArray();
        return TmcDataServiceHelper.load(transDetailIds, MetadataServiceHelper.getDataEntityType("bei_transdetail_cas"));
    }

    /**
     * Linear scan returning the first record whose detail id matches, or whose unique sequence
     * matches a non-empty sequence; with no match, a new unsaved record is returned, which the
     * caller recognises by its empty accountbank.
     */
    private DynamicObject checkAndInitDetail(DynamicObject[] details, String detailId, String uniqueSeq) {
        for (DynamicObject detail : details) {
            boolean sameId = detailId.equals(detail.getString("detailid"));
            boolean sameuniqueseq = EmptyUtil.isNoEmpty(uniqueSeq) && uniqueSeq.equals(detail.getString("uniqueseq"));
            if (sameId || sameuniqueseq) {
                return detail;
            }
        }
        return TmcDataServiceHelper.newDynamicObject("bei_transdetail_cas");
    }


    @Override
    public IEBRequestBuilder getRequestBuilder() {
        // The builder reads the same query info that this service updates.
        return new DownTransDetailBuilder(detailQueryInfo);
    }

    /**
     * Names the entity the details are saved to; the bank log below uses a different entity name.
     */
    public String getEntityName() {
        return "bei_transdetail_cas";
    }

    @Override
    public BankLogInfo getBankLogInfo() {
        BankLogInfo bankLogInfo = new BankLogInfo();
        bankLogInfo.setEntityName("bei_transdetail");
        // Bill number for the log: the query's own bill number, else the single account's number,
        // else the account list as JSON.
        String billNo = StringUtils.isNotEmpty(detailQueryInfo.getBillNo()) ? detailQueryInfo.getBillNo() : (detailQueryInfo.getBankAcct() != null ? detailQueryInfo.getBankAcct().getString("bankaccountnumber") : JSON.toJSONString(detailQueryInfo.getBankAccts()));
        // An org id of null or 0 falls back to the org of the current request context.
        Long orgId = (detailQueryInfo.getOrgId() != null && detailQueryInfo.getOrgId().compareTo(0L) != 0) ?
                detailQueryInfo.getOrgId() : RequestContext.get().getOrgId();
        bankLogInfo.setOrgid(orgId);
        bankLogInfo.setBillNo(billNo);
        return bankLogInfo;
    }

    @Override
    public TransDetailResult getEBResult() {
        return transDetailResult;
    }

    public Long getBankCateId() {
        // The bank category comes from the single bank account of the query, not from the account
        // list.
        return BankCateHelper.getBankCateId(detailQueryInfo.getBankAcct());
    }

}
