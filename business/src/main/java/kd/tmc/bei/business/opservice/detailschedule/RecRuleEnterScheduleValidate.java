/*
 * Checks each record selected for rule-based entry against its row in bei_transdetail_cas, with
 * all rows loaded in one query by the selected primary keys. A record gets an error unless its
 * receredtype is the string "0". It gets a second error if its creditamount is null or zero, and
 * both messages can be added to the same record.
 */
package kd.tmc.bei.business.opservice.detailschedule;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class RecRuleEnterScheduleValidate extends AbstractTmcBizOppValidator {
    @Override
    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        List<Object> selectedIds = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getPkValue()).collect(Collectors.toList());
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "id,claimnoticebillno,billno,company,receredtype,debitamount,creditamount",
                new QFilter[]{
                        new QFilter("id","in",selectedIds)
                });
        for (ExtendedDataEntity data : dataEntities) {
            // Primary keys are cast to Long and compared by value, not by reference.
            Long detailId = (Long) data.getDataEntity().getPkValue();
            // A nested scan matches each selected record to its loaded row; a record with no
            // loaded row gets no message.
            for (DynamicObject detail : details) {
                if(detailId.compareTo((Long) detail.getPkValue()) == 0){
                    if(!"0".equals(detail.getString("receredtype"))){
                        this.addMessage(
                                data,
                                ResManager.loadKDString("只有待入账状态的数据才能进行按规则入账",
                                        "TransDetailDeleteValidator_0", "tmc-bei-business", new Object[0]),
                                ErrorLevel.Error);
                    }
                    // Only null and zero are rejected. For example, 0.00 fails because compareTo
                    // ignores scale, while -5 passes.
                    if (detail.getBigDecimal("creditamount") == null || BigDecimal.ZERO.compareTo(detail.getBigDecimal("creditamount")) == 0){
                        this.addMessage(
                                data,
                                ResManager.loadKDString("只有付款金额大于0的数据才能进行付款按规则入账",
                                        "TransDetailDeleteValidator_1", "tmc-bei-business", new Object[0]),
                                ErrorLevel.Error);
                    }
                }
            }
        }
    }
}
