/*
 * Fetches current balances for several bank accounts in one bank request and writes them into the
 * bei_bankbalance entity. The request comes from DownBalanceBuilder over the query info, and the
 * bank reply goes to handleResultBody. That method stores one record per account, currency and
 * business date, then corrects or creates the record for the previous day, all in one new
 * transaction. Errors and the per-account outcome map are kept on a single BalanceResult instance
 * that getEBResult returns to the caller.
 */
package kd.tmc.bei.business.ebservice.service.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.bei.business.ebservice.request.DownBalanceBuilder;
import kd.tmc.bei.business.opservice.queryinfo.BalanceQueryInfo;
import kd.tmc.bei.business.opservice.result.BalanceResult;
import kd.tmc.bei.common.enums.DataSourceEnum;
import kd.tmc.bei.common.helper.BankCateHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.log.bean.BankLogDetail;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.service.ebservice.log.BankLogInfo;
import kd.tmc.fbp.service.ebservice.request.IEBRequestBuilder;
import kd.tmc.fbp.service.ebservice.service.IEBService;
import kd.tmc.fbp.webapi.ebentity.biz.balance.Balance;

/**
 *实现余额批量查询
 *
 */
public class BatchBalanceService implements IEBService<BalanceResult> {
    private static final Log logger = LogFactory.getLog(BatchBalanceService.class);
    /**
     * Shared by the callback methods: the error handlers fill its code and message, and
     * handleResultBody fills its balance map, so the caller reads one object whatever path the
     * request took.
     */
    private BalanceResult balanceResult = new BalanceResult();
    /**
     * Supplies the currency used for every record and lookup, the account list used for logging
     * and the organization used for logging.
     */
    private BalanceQueryInfo queryInfo;

    public BatchBalanceService(BalanceQueryInfo queryInfo) {
        this.queryInfo = queryInfo;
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
        this.balanceResult.setErrMsg(errMsg);
    }

    @Override
    public void handleEBException(String resultBody, String errMsg, Exception e) {
        balanceResult.setErrCode(new ErrorCode("batchBalance", errMsg));
        balanceResult.setErrMsg(errMsg);
    }

    @Override
    public void handleResultBody(String resultBody) {
        // Expects a JSON object whose "balances" array holds one entry per account; each entry is
        // mapped onto a Balance.
        JSONObject response = JSON.parseObject(resultBody);
        JSONArray balancesJSONArray = (JSONArray)response.get("balances");
        List<Balance> balances = balancesJSONArray.toJavaList(Balance.class);

        // Keyed by account number; each value is either the bank's error text for that account or
        // the saved balance record.
        Map<String,Object> balanceMap = new HashMap<>();
        // Keyed by the pre-generated record id, so the later SQL loop can recover the raw strings
        // the bank sent for each record.
        Map<Long,Balance> balMap=new HashMap<Long,Balance>(balances.size());
        List<DynamicObject> balanceList = new ArrayList<>(balances.size());
        // Runs in a new transaction. Any exception, such as an unknown account or a non-numeric
        // amount, marks it for rollback and is rethrown, so no record from the batch is kept and
        // the result map is not set.
        try(TXHandle tx = TX.requiresNew()) {
          try {
            for (Balance balance : balances) {
                String acctNo = balance.getAccNo();
                DynamicObject bankAcct = this.getBankAcctByNo(acctNo);
                // A single account number that has no matching bd_accountbanks row aborts the
                // whole batch, not just that entry.
                if (bankAcct == null) {
                    throw new TmcBizException(TmcErrorCode.COMMON, new String[]{new StringBuilder(ResManager.loadKDString("银行账户为空-", "BalanceQueryServiceStragety_0", "tmc-bei-business", new Object[0])).append(acctNo).append(queryInfo.getCurrency().getPkValue()).toString()});
                }
                // An entry that carries a bank error is reported through the map but creates no
                // record.
                if(StringUtils.isNotEmpty(balance.getError())){
                    balanceMap.put(acctNo, balance.getError());
                    continue;
                }
                    

                //银行账户下的余额信息
                String currentBalance = balance.getCurrentBalance();
                String availableBalance = balance.getAvailableBalance();
                String lastDayAvailableBalance = balance.getLastDayAvailableBalance();
                // With two or more entries, the last-day value is taken from the first entry with
                // the same account number. If the bank lists one account twice, both records get
                // the first entry's value.
                if (balances.size() >= 2) {
                    Balance equalOne = balances.stream().filter(t -> t.getAccNo().equals(acctNo)).findFirst().orElse(null);
                    if (equalOne != null) {
                        lastDayAvailableBalance = equalOne.getLastDayAvailableBalance();
                    }
                }
                String balanceDate = balance.getBalanceDateTime();
                Date bizdate = DateUtils.stringToDate(balanceDate, "yyyy-MM-dd");
                logger.info("余额批量查询响应：账户("+acctNo+");当前余额("+currentBalance+");可用余额("+availableBalance+");上日余额("+lastDayAvailableBalance+")");
                // 查询是否同一天有相同币种相同银行账户的余额数据 没有的话新增 有的话更新
                QFilter[] filter = { new QFilter("currency", "=", queryInfo.getCurrency().getPkValue()),
                        new QFilter("accountbank", "=", bankAcct.getLong("id")), new QFilter("bizdate", "=", bizdate) };
                // This first load fetches only the id, to test whether a record already exists for
                // this currency, account and day.
                DynamicObject bankBalance = TmcDataServiceHelper.loadSingle("bei_bankbalance", "id",
                        filter);
                if (bankBalance != null) {
                    // The record is reloaded in full by its primary key, so that the fields not
                    // set below keep their stored values when it is saved.
                    bankBalance = TmcDataServiceHelper.loadSingle(bankBalance.getPkValue(), "bei_bankbalance");
                }
                logger.info("BalanceQueryServiceStragety afterQuery bankBalance :"
                        + bankBalance);
                if (bankBalance == null) {
                    bankBalance = TmcDataServiceHelper.newDynamicObject("bei_bankbalance");
                    // 币种
                    bankBalance.set("currency", queryInfo.getCurrency().getPkValue());
                    // 银行账户
                    bankBalance.set("accountbank", bankAcct);
                    bankBalance.set("bank", bankAcct.getDynamicObject("bank"));
                    bankBalance.set("company", bankAcct.getDynamicObject("company"));
                    // The id is generated before saving so it can key balMap straight away.
                    bankBalance.set("id", DBServiceHelper.genGlobalLongId());
                }
                // 标识数据来源为银行
                bankBalance.set("datasource", DataSourceEnum.FROMBANK.getValue());
                //银行余额相关信息更新
                // 银行余额
                if (StringUtils.isNotEmpty(currentBalance)) {
                    // A value whose parsed double is zero is stored as BigDecimal.ZERO, so "0.00"
                    // does not keep its scale. Other values keep their exact text, so "1234.50" is
                    // stored as 1234.50. Text that is not a number throws here and rolls the batch
                    // back.
                    bankBalance.set("amount", Double.parseDouble(currentBalance)== 0 ? BigDecimal.ZERO : (new BigDecimal(currentBalance)));
                } else {
                    bankBalance.set("amount", BigDecimal.ZERO);
                }
                // 银行可用余额
                if (StringUtils.isNotEmpty(availableBalance)) {
                    bankBalance.set("valibalance", Double.parseDouble(availableBalance)== 0 ? BigDecimal.ZERO : (new BigDecimal(availableBalance)));
                } else {
                    bankBalance.set("valibalance", BigDecimal.ZERO);
                }
                // 银行上日余额
                if (StringUtils.isNotEmpty(lastDayAvailableBalance)) {
                    bankBalance.set("lstbalance", Double.parseDouble(lastDayAvailableBalance)== 0 ? BigDecimal.ZERO : (new BigDecimal(lastDayAvailableBalance)));
                } else {
                    bankBalance.set("lstbalance", BigDecimal.ZERO);
                }
                //bizdate 日期
                bankBalance.set("bizdate", bizdate);
                //修改日期
                bankBalance.set("modifytime", DateUtils.getCurrentTime());
                // 基准汇率
                bankBalance.set("exchangerate", Constants.ZERO);
                // 银行LOGO默认取机构的
                bankBalance.set("logo", bankAcct.get("bank.logo"));
                balanceList.add(bankBalance);
                balanceMap.put(acctNo, bankBalance);
                balMap.put(bankBalance.getLong("id"),balance);
            }
            // The list is never null here; it is empty when every entry carried an error.
            if (balanceList != null && balanceList.size() > 0) {
                SaveServiceHelper.save(balanceList.toArray(new DynamicObject[balanceList.size()]));

                List<Long> lstbalIdList=new ArrayList<Long>();
                List<DynamicObject> lstbalanceList = new ArrayList<>();
                // 更新 银行可用余额/银行上日余额更新
                String sSQL = "Update T_Bei_BankBalance Set Fvalibalance = ?, flstbalance = ? Where Fid = ?";
                String sSQL2="Update T_Bei_BankBalance Set Fvalibalance = ?, famount = ?, fmodifytime = ? Where FAccountBankId = ? and FCurrencyId = ? and FBizDate = ?";
                for (DynamicObject balance : balanceList) {
                    Long id = balance.getLong("id");
                    String validBalance =balMap.get(id).getAvailableBalance();
                    String lstBalance = balMap.get(id).getLastDayAvailableBalance();
                    // Blank text, or text that fails the numeric pattern, becomes null and is
                    // written as zero. In the pattern the "." matches any single character, so
                    // "1234.50" and "-7" pass but "abc" does not.
                    if ((StringUtils.isNotEmpty(validBalance) && !validBalance.trim().matches("-?[0-9]+.?[0-9]*")) || StringUtils.isBlank(validBalance)) {
                        validBalance = null;
                    }
                    if ((StringUtils.isNotEmpty(lstBalance) && !lstBalance.trim().matches("-?[0-9]+.?[0-9]*")) || StringUtils.isBlank(lstBalance)) {
                        lstBalance = null;
                    }
                    // 更新银行账户的可用余额和上日余额
                    TmcDataServiceHelper.execute(DBRouteConst.TMC, sSQL,new Object[] {
                            validBalance != null && Double.parseDouble(validBalance)!= 0 ?  new BigDecimal(validBalance): BigDecimal.ZERO,
                            lstBalance != null && Double.parseDouble(lstBalance) != 0 ? new BigDecimal(lstBalance) : BigDecimal.ZERO,
                            balance.getLong("id") });

                    //更新上日账户余额，如果上日数据不存在，需要插入数据，如果存在且业务日期与修改日期为同一天，更新上日的银行账户余额和可用余额
                    if(StringUtils.isNotEmpty(lstBalance)) {
                        Date bizDate=DateUtils.getLastDay(balance.getDate("bizdate"),1);
                        Long bankAcctId=balance.getDynamicObject("accountbank").getLong("id");
                        // 查询昨日数据
                        QFilter[] filter = { new QFilter("accountbank", "=", bankAcctId),
                                new QFilter("currency", "=", queryInfo.getCurrency().getPkValue()),
                                new QFilter("bizdate", "=", bizDate) };
                        // Only bizdate and modifytime are loaded; they are enough for the same-day
                        // test below.
                        DynamicObject lastBalance = TmcDataServiceHelper.loadSingle("bei_bankbalance",
                                "bizdate, modifytime", filter);
                        
                        if (ObjectUtils.isEmpty(lastBalance)) {
                            // 如果昨日数据没有查到，将当前的数据复制一份出来，主要是复制了一些关联着币种之类的
                            lastBalance = TmcDataServiceHelper.clone(balance);
                            lastBalance.set("id", DBServiceHelper.genGlobalLongId());
                            Object lstBalanceValue = (lstBalance != null && Double.parseDouble(lstBalance) != 0 ? new BigDecimal(lstBalance): BigDecimal.ZERO);
                            lastBalance.set("amount", lstBalanceValue);
                            lastBalance.set("valibalance", lstBalanceValue);
                            lastBalance.set("lstbalance", BigDecimal.ZERO);
                            lastBalance.set("bizdate", bizDate);
                            lstbalanceList.add(lastBalance);
                            lstbalIdList.add(lastBalance.getLong("id"));
                        } else {
                            // An existing previous-day row is overwritten only if it was last
                            // modified on its own business date. A row already touched on a later
                            // day stays as it is.
                            boolean isSameDay = DateUtils.isSameDay(lastBalance.getDate("bizdate"),
                                    lastBalance.getDate("modifytime"));
                            // 如果昨日数据存在，只有业务日期与修改时间为同一天才更新上日余额
                            if (isSameDay) {
                                // Keyed by account, currency and the previous day rather than by
                                // id, because only bizdate and modifytime were loaded for the
                                // existing row.
                                TmcDataServiceHelper.execute(DBRouteConst.TMC, sSQL2,new Object[] {
                                        new BigDecimal(lstBalance),
                                        new BigDecimal(lstBalance),
                                        DateUtils.getCurrentTime(),
                                        bankAcctId,
                                        queryInfo.getCurrency().getPkValue(),
                                        bizDate});
                            }
                        }
                    }  
                }
                if(lstbalanceList.size()>0) {
                    // New previous-day rows are saved in one batch after the loop, so the loop's
                    // lookups never see rows created earlier in it.
                    SaveServiceHelper.save(lstbalanceList.toArray(new DynamicObject[lstbalanceList.size()]));
                }
                if(lstbalIdList.size()>0) {
                    // The saved previous-day rows have their last-day column forced to zero
                    // through SQL as well, matching the zero set on the objects.
                    sSQL="Update T_Bei_BankBalance Set flstbalance = 0 Where Fid in ("+TmcBusinessBaseHelper.idListToString(lstbalIdList)+")";
                    TmcDataServiceHelper.execute(DBRouteConst.TMC, sSQL, null);
                }
            }
          } catch (Exception e) {
            tx.markRollback();
            throw e;
          }
        }
        // Reached only when the transaction did not throw, so a failed batch leaves the map unset.
        balanceResult.setBalanceMap(balanceMap);
    }
    
    /**
     * Matches on the bank account number alone and returns the single matching account with its
     * company, bank, bank logo and creating organization, or null when none matches.
     */
    private DynamicObject getBankAcctByNo(String acctNo){
        QFilter filter = new QFilter("bankaccountnumber", "=", acctNo);
        return TmcDataServiceHelper.loadSingle("bd_accountbanks",
                "id,company,bank,bank.logo,createorg", new QFilter[] { filter });
    }

    @Override
    public IEBRequestBuilder getRequestBuilder() {
        // The builder uses the same query info, so the accounts requested are the ones whose reply
        // reaches handleResultBody.
        return new DownBalanceBuilder(queryInfo);
    }

    public String getEntityName() {
        return "bei_bankbalance";
    }

    @Override
    public BankLogInfo getBankLogInfo() {
        BankLogInfo bankLogInfo = new BankLogInfo();
        bankLogInfo.setEntityName(this.getEntityName());
		// The bill number comes from the query's bill number if it has one. Without one, a single
		// bank account gives its number, and otherwise the account list is serialized to JSON.
		String billNo=StringUtils.isNotEmpty(queryInfo.getBillNo())?queryInfo.getBillNo():queryInfo.getBankAcct()!=null?
				queryInfo.getBankAcct().getString("number"):JSON.toJSONString(queryInfo.getBankAccts());
		// A null or zero organization id in the query falls back to the organization of the
		// current request context.
		Long orgId=(queryInfo.getOrgId()!=null&&queryInfo.getOrgId().compareTo(0L)!=0)?queryInfo.getOrgId():RequestContext.get().getOrgId();
		bankLogInfo.setOrgid(orgId);
		bankLogInfo.setBillNo(billNo);
		List<String> bankAccts= queryInfo.getBankAccts();
		logger.info("setLogDetailList is start orgId is that:"+orgId+",billNo is:"+billNo);
		logger.info("bankAccts is start :"+SerializationUtils.toJsonString(bankAccts));
		// The query is expected to carry an account list; one log detail is built per account
		// number, each tagged with this entity name and the chosen organization.
		List<BankLogDetail> detailList=new ArrayList<BankLogDetail>(bankAccts.size());
		for(String acctNo:bankAccts) {
			 BankLogDetail bankDetail = new BankLogDetail();
		    bankDetail.setBillType(this.getEntityName());
		    bankDetail.setBillOrgId(orgId);
		    bankDetail.setBillNumber(acctNo); 
	        detailList.add(bankDetail);
		}
	    bankLogInfo.setLogDetailList(detailList);
        return bankLogInfo;
    }

    @Override
    public BalanceResult getEBResult() {
        return this.balanceResult;
    }

    public Long getBankCateId(){
        // Based on the single bank account of the query, not on the account list used for the
        // batch request.
        return BankCateHelper.getBankCateId(queryInfo.getBankAcct());
    }
}
