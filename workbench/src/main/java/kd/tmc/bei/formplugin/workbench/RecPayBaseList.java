/*
 * Adjusts a list view's filters so users only see what their organizations allow. The account-bank
 * selector in the filter panel is limited to organizations the user is authorized for. After the
 * base filter is built, some rows are excluded by id: those whose company has the "am" app
 * parameter set to hide internal accounts and whose bank is a clearing house. That exclusion loads
 * the currently filtered rows, works out the relevant organizations, fetches their parameters in
 * one batch, and appends a "not in" filter.
 */
package kd.tmc.bei.formplugin.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.bei.common.helper.OrgHelper;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

public class RecPayBaseList extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(RecPayBaseList.class);

    private static final int ORG_SIZE = 20;

    /**
     * Only lookups on bd_accountbanks are restricted; other reference fields keep their default
     * filters. The organization list depends on the user, app, bill form and permission item, and
     * is added as an "in" condition on org.
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // 过滤开户银行
        String refEntityId = args.getRefEntityId();
        if ("bd_accountbanks".equals(refEntityId)) {
            ListShowParameter listParam = (ListShowParameter) this.getView().getFormShowParameter();
            // 获取当前应用id
            String appId = this.getView().getFormShowParameter().getAppId();
            // 当前页面标识
            String billFormId = listParam.getBillFormId();
            // 当前操作标识
            String permItemId = "47150e89000000ac";
            // 当前用户id
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            List<Long> orgIds = OrgHelper.getAuthorizedBankOrgId(userId, appId, billFormId, permItemId);
            args.getQfilters().add(new QFilter("org", "in", orgIds));
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Base filtering runs first, so the rows loaded for the isolation step match the filters
        // already on the event.
        super.setFilter(e);
        addInnerAccountIsolateFilter(e);
    }


    /**
     * Loads the "am" app's parameters for all given organizations in one cached call; the result
     * is keyed by organization id as a string.
     */
    private Map<String, Map<String, Object>> loadBatchAppParameterByOrg(List<Long> selectCompanyIds) {
        AppParam param = new AppParam();
        param.setViewType("08");
        param.setAppId(AppMetadataCache.getAppInfo("am").getId());
        return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(param, selectCompanyIds);
    }

    //过滤不显示内部账户的账号
    private void addInnerAccountIsolateFilter(SetFilterEvent e) {
        // Organizations come from the main-org filter when present, otherwise from the user's
        // authorized bank organizations for this form.
        QFilter mainOrgQFilter = e.getMainOrgQFilter();
        logger.info("mainOrgQFilter:{}", mainOrgQFilter);
        List<Long> orgIds;
        if (Objects.nonNull(mainOrgQFilter)) {
            orgIds = (ArrayList<Long>) e.getMainOrgQFilter().getValue();
        } else {
            orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(
                    RequestContext.get().getCurrUserId(), getView().getFormShowParameter().getAppId(),
                    ((BillList) e.getSource()).getBillFormId(),
                    "47150e89000000ac");
        }
        // Loads only id, company and bank org type for the rows matching the current filters;
        // these rows decide which ids get hidden.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                ((BillList) e.getSource()).getBillFormId(), "id, company, accountbank.finorgtype", e.getQFilters().toArray(new QFilter[0]));
        // More than 20 organizations are trimmed to the companies actually on the loaded rows. For
        // example, 25 authorized organizations with rows referencing A, B and X, where only A and
        // B are authorized, gives [A, B], so fewer parameters are fetched.
        if (orgIds != null && orgIds.size() > ORG_SIZE) {
            List<Long> filterOrgList = orgIds;
            Set<Long> orgIdSet = Arrays.stream(dynamicObjects).filter(s -> Objects.nonNull(s.getDynamicObject("company")))
                    .map(s -> s.getDynamicObject("company").getLong("id")).collect(Collectors.toSet());
            orgIds = orgIdSet.stream().filter(m -> filterOrgList.contains(m)).collect(Collectors.toList());
        }
        // With no organizations there is nothing to check, and no filter is added.
        if (orgIds == null || orgIds.isEmpty()) {
            return;
        }
        Map<String, Map<String, Object>> orgParamMap = loadBatchAppParameterByOrg(orgIds);
        List<Long> hiddenIds = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObject company = dynamicObject.getDynamicObject("company");
            if (Objects.nonNull(company)) {
                Map<String, Object> orgParams = orgParamMap.get(String.valueOf(company.getPkValue()));
                // Companies whose parameters were not loaded keep all their rows.
                if (Objects.isNull(orgParams)) {
                    continue;
                }
                Boolean showInnerAccount = (Boolean) orgParams.get("isshowinternalaccount");
                // A row is hidden only when the parameter is explicitly false and the bank's org
                // type equals the clearing-house value; a missing parameter leaves the row shown.
                if (showInnerAccount != null && !showInnerAccount && Objects.equals(dynamicObject.getString("accountbank.finorgtype"), FinOrgTypeEnum.CLEARINGHOUSE.getValue())) {
                    hiddenIds.add((Long) dynamicObject.getPkValue());
                }
            }
        }
        if (!hiddenIds.isEmpty()) {
            // The id exclusion is added on top of the existing filters, so the list shows the same
            // rows minus the hidden ones.
            e.getQFilters().add(new QFilter("id", "not in", hiddenIds));
        }
    }

    private void fillDynamicObjects(DynamicObject[] dynamicObjects) {
        // Rows without an account bank are skipped both here and in the replacement loop below.
        Object[] accountBankIds = Arrays.stream(dynamicObjects).filter(d -> Objects.nonNull(d.getDynamicObject("accountbank")))
                .map(d -> d.getDynamicObject("accountbank").getPkValue()).toArray();
        DynamicObject[] accountBanksAllFields = BusinessDataServiceHelper.load(accountBankIds,
                MetadataServiceHelper.getDataEntityType("bd_accountbanks"));
        Map<Long, DynamicObject> accountMap = new HashMap<>(10);
        for (DynamicObject accountBanksAllField : accountBanksAllFields) {
            accountMap.put((Long) accountBanksAllField.getPkValue(), accountBanksAllField);
        }
        for (DynamicObject dynamicObject : dynamicObjects) {
            if (Objects.nonNull(dynamicObject.getDynamicObject("accountbank"))) {
                DynamicObject accountBank = accountMap.get(dynamicObject.getDynamicObject("accountbank").getPkValue());
                if (Objects.nonNull(accountBank)) {
                    // Banks missing from the batch load keep their original reference.
                    dynamicObject.set("accountbank", accountBank);
                }
            }
        }
    }
}
