/*
 * Runs rule-based entry for the selected receipt details. It first takes a distributed mutex on
 * each selected id. Then, inside a new transaction, it asks a remote rule helper which bill each
 * locked record should generate and runs either the pushandsavefca or the pushandsave operation on
 * bei_intelrec. A failure on one record is added to the operation result and does not stop the
 * batch. The locks that were acquired are released in a finally block after the transaction handle
 * has closed.
 */
package kd.tmc.bei.business.opservice.detailschedule;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.exception.TmcBizException;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 收款明细AI调度，使用规则入账
 */
public class RecRuleEnterScheduleService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(RecRuleEnterScheduleService.class);

    /**
     * Extra fields loaded onto the entities that are handed to process.
     */
    @Override
    public List<String> getSelector() {
        List<String> lst = new ArrayList<>();
        lst.add("company");
        lst.add("receredtype");
        lst.add("debitamount");
        lst.add("creditamount");
        lst.add("biztime");
        return lst;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws TmcBizException {
        List<Object> succIdList = new ArrayList<>();
        List<OperateErrorInfo> errors = new ArrayList<>();

        List<String> idList = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).map(String::valueOf).collect(Collectors.toList());
        // Lock keys are the primary keys converted with String.valueOf, under the bei_intelrec
        // entity and the recruleenterschedule_mutex group.
        Map<String, Boolean> request = MutexServiceHelper.batchRequest(idList, "bei_intelrec", "recruleenterschedule_mutex");
        // Only the ids returned here are processed. Records whose lock was not granted are skipped
        // by the contains check below and are not passed to batchRelease.
        List<String> requestIds = MutexServiceHelper.getRequestResultList(dataEntities, errors, request);
        // Work runs in a fresh transaction, separate from any caller transaction. Only an
        // exception that escapes the per-record handling marks it for rollback.
        try (TXHandle handle = TX.requiresNew()) {
            logger.info("获取网络互斥成功信息:" + requestIds);
            logger.info("失败信息" + JSON.toJSONString(errors));
            try {
                for (DynamicObject intelbill : dataEntities) {
                    // The map is reset to empty for every record. If the rule lookup throws, the
                    // map stays empty and the record falls through to the default pushandsave
                    // path.
                    HashMap<Long,String> map = new HashMap<Long,String>(4);
                    // requestIds hold string forms of the primary key, so the id is compared as a
                    // string here.
                    if (!requestIds.contains(intelbill.getString("id"))) {
                        continue;
                    }
                    OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
                    try {
                        OperateOption operateOption = OperateOption.create();
                        try{
                            map = getBillNameByMatchRule(intelbill,"rec");
                        }catch (Exception e){
                            logger.error(e.getMessage());
                        }
                        // 有值代表匹配到了规则
                        if (map == null || map.size() == 0) {
                            TmcOperateServiceHelper.execOperate("pushandsave", "bei_intelrec",
                                    new Object[]{intelbill.getPkValue()}, operateOption);
                        }
                        else {
                            // 如果有该单据的信息 则走单据的生单
                            if(map.containsKey(intelbill.getLong("id"))) {
                                String bill = map.get(intelbill.getLong("id"));
                                if("upbill".equals(bill)){
                                    TmcOperateServiceHelper.execOperate("pushandsavefca", "bei_intelrec",
                                            new Object[]{intelbill.getPkValue()}, operateOption);
                                }else {
                                    TmcOperateServiceHelper.execOperate("pushandsave", "bei_intelrec",
                                            new Object[]{intelbill.getPkValue()}, operateOption);
                                }
                            }
                        }
                        // The growing id list is set again after every successful record, so the
                        // result holds all successes so far.
                        succIdList.add(intelbill.getPkValue());
                        getOperationResult().setSuccessPkIds(succIdList);
                        getOperationResult().setSuccess(true);
                    } catch (Exception e) {
                        operateErrorInfo.setLevel(ErrorLevel.Error);
                        operateErrorInfo.setMessage(e.getMessage());
                        operateErrorInfo.setPkValue(intelbill.getPkValue());
                        errors.add(operateErrorInfo);
                        logger.info(e.getMessage());
                    }
                }
                //若执行失败将错误信息设置到执行结果
                if (EmptyUtil.isNoEmpty(errors) && errors.size() != 0) {
                    getOperationResult().setAllErrorInfo(errors);
                    getOperationResult().setSuccess(false);
                }
            } catch (Exception e) {
                logger.error(e);
                handle.markRollback();
            }
        } finally {
            // Only ids that were actually locked are released, and this runs after the transaction
            // handle has closed.
            if (requestIds.size() > 0) {
                MutexServiceHelper.batchRelease(requestIds, "bei_intelrec", "recruleenterschedule_mutex");
                logger.info("释放分布式锁:" + requestIds);
            }
        }

    }

    /**
     * 根据规则判断去生哪个单据
     * <p>
     *     upbill : 使用上游单据生单
     * </p>
     * @param intelbill 单据
     * @param biztype 业务类型 rec：收款，pay: 付款
     * @return map<billid,string>
     */
    private HashMap<Long,String> getBillNameByMatchRule(DynamicObject intelbill,String biztype){
        // Remote call to the fi/cas RecPayRuleHelper service. The result is cast to HashMap, so
        // null stays null and any other type throws ClassCastException, which the caller catches
        // and logs.
        return (HashMap<Long,String>) DispatchServiceHelper
                .invokeBizService("fi", "cas", "RecPayRuleHelper",
                        "getBillNameByMatchRuleApi", new Object[]{intelbill.getPkValue(),biztype});
    }

}
