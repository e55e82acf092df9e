/*
 * Drives a list of payment-side bank transaction details, split by a tab into pending and
 * accounted views, and enters the selected details against payment bills. The tab listener stores
 * the chosen tab key in the page cache and writes "recordbotn" on the model; setFilter reads the
 * cache key to pick the status filter, and each entry routine reads "recordbotn" to refuse rows on
 * the accounted tab. After a list operation succeeds, afterDoOperation sends control to
 * auto-match, rule entry, confirm entry or a manual-association dialog, and each dialog reports
 * back through closedCallBack by its callback id. Each successful operation gets a fresh global id
 * as its operation number, and auto-match results are later loaded from cas_autocalresult by that
 * number to split matched rows from unmatched ones.
 */
package kd.tmc.bei.formplugin.workbench;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.bei.business.helper.AutoMatchHelper;
import kd.tmc.bei.business.helper.SmartRecPayHelper;
import kd.tmc.bei.business.opservice.helper.RecPayRuleHelper;
import kd.tmc.bei.common.constants.BillTypeConstants;
import kd.tmc.bei.common.enums.ReceredWayEnum;
import kd.tmc.bei.common.enums.TabRecordStatusEnum;
import kd.tmc.bei.common.helper.BeiHelper;
import kd.tmc.bei.common.helper.OperateServiceHelper;
import kd.tmc.bei.common.helper.OrgHelper;
import kd.tmc.bei.common.helper.SystemParameterHelper;
import kd.tmc.bei.common.helper.WorkBenchHelper;
import kd.tmc.fbp.common.enums.MatchBizTypeEnum;
import kd.tmc.fbp.common.enums.ReceredtypeEnum;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;

/**
 * List plugin with no instance fields; everything it keeps between events lives in the page cache
 * ("tabKey", "operationresult") or on the list model ("recordbotn").
 */
public class PassivePayWorkbenchList  extends AbstractListPlugin {
	/**
	 * Used only in the merge-entry loop of closedCallBack.
	 */
	private static Log logger = LogFactory.getLog(PassivePayWorkbenchList.class);
	/**
	 * Value of "handleBill" in the manual-association dialog's return map; it narrows matching to
	 * the TRANSDOWN business type alone.
	 */
	private static final String DOWN_BILL = "downbill";
	
	/**
	 * Adjusts the common filter columns: the company column loses its default, and each
	 * bank-account column gets its options from getUseableAccountPks.
	 */
	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		// Each common filter column is cast to CommonFilterColumn, so a column of another type
		// would throw ClassCastException here.
		Iterator<FilterColumn> iterator = args.getFilterContainerInitEvent().getCommonFilterColumns().iterator();
		while(iterator.hasNext()) {
			CommonFilterColumn commonFilterColumn = (CommonFilterColumn) iterator.next();
			String fieldName = commonFilterColumn.getFieldName();
			//公司默认值清空
			if("company.name".equals(fieldName)) {
				// An empty default leaves no company pre-selected, so the first load is not
				// narrowed to one company.
				commonFilterColumn.setDefaultValue("");
			}
			//银行账户过滤
			if (fieldName.startsWith("accountbank.")) {
				// Bank-account columns offer only accounts of orgs that the current user is
				// authorized on for bei_intelpay under the given permission item.
				DynamicObjectCollection orgList = OrgHelper.getAuthorizedBankOrg(Long.valueOf(RequestContext.get().getUserId()), "bei_intelpay", "47150e89000000ac");
                // Org primary keys are cast to Long to match the collection parameter of
                // getUseableAccountPks.
                Set<Long> orgIds = orgList.stream().map(o -> (Long) o.getPkValue()).collect(Collectors.toSet());
                HashSet<ComboItem> useableAccountPks = getUseableAccountPks(orgIds);
                // Replaces any configured options; their order follows the HashSet and is not
                // defined.
                commonFilterColumn.setComboItems(new ArrayList<>(useableAccountPks));
            }
		}
		
	}
	
	/**
	 * Loads bd_accountbanks rows whose company is in orgIds and whose acctstatus is "normal", and
	 * maps each row to a combo item with the account number as caption and the id as value. The
	 * set is sized to the number of rows loaded.
	 */
	public static HashSet<ComboItem> getUseableAccountPks(Collection<Long> orgIds) {
        QFilter company = new QFilter("company", "in", orgIds);
        QFilter qFilter = new QFilter("acctstatus", "=", "normal");
        DynamicObject[] accounts = BusinessDataServiceHelper.load("bd_accountbanks", "id,name,number", new QFilter[]{company, qFilter});
        HashSet<ComboItem> acctItems = new HashSet<>(accounts.length);

        for (DynamicObject account : accounts) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(account.getString("number")));
            item.setValue(account.getString("id"));
            acctItems.add(item);
        }

        return acctItems;
    }

    
	/**
	 * Registers the tab listener each time the plugin's listeners are registered.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		tabChange();
		
	}
	


	/**
	 * Adds the status filter chosen by the cached tab key. "alrecord" gives ACCOUNTED; any other
	 * value, including null before any tab was picked, gives Pending, so the list opens on pending
	 * details.
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
	    String tabKey = getPageCache().get("tabKey");
		QFilter receredQf = "alrecord".equals(tabKey) ? new QFilter("receredtype","=",ReceredtypeEnum.ACCOUNTED.getValue()):new QFilter("receredtype","=",ReceredtypeEnum.Pending.getValue());
		e.getQFilters().add(receredQf);
	}



	/**
	 * Handles clicks on recedbillnumber only and cancels the default link action. It acts on the
	 * selected row, not the clicked one, and needs exactly one selected row. It opens the synonym
	 * payment bill when the stored number names one, or else the payment bill pushed from the
	 * detail, or else falls back to down-tracking.
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		if("recedbillnumber".equals(fieldName)) {
			args.setCancel(true);
			BillList billList = (BillList) this.getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			if (selectedRows.size() != 1) {
				this.getView().showErrorNotification(ResManager.loadKDString("请选择一条数据进行操作。", "PassivePayWorkbenchList_31", "tmc-bei-formplugin", new Object[0]));
				return;
			}
			DynamicObject[] details = BusinessDataServiceHelper.load(
					selectedRows.getPrimaryKeyValues(),
					EntityMetadataCache.getDataEntityType("bei_intelpay"));
			DynamicObject detailData = details[0];
			String billNumber = detailData.getString("recedbillnumber");
			// Only the first cas_paybill with that bill number is checked, and only when the
			// detail has a non-empty number.
			if(billNumber !=null && !"".equals(billNumber)) {
				DynamicObject[] bizBills = BusinessDataServiceHelper.load("cas_paybill", "id,billtype", new QFilter[]{
					new QFilter("billno","=",billNumber)
				});
				if (bizBills.length > 0) {
					DynamicObject bizBill = bizBills[0];
					DynamicObject billtype = bizBill.getDynamicObject("billtype");
					// The bill type key is compared with equals, so it must be of the same type as
					// the constant to match.
					if (billtype != null && BillTypeConstants.PAYBILL_SYN.equals(billtype.getPkValue())) {
						//对同名付款单
		                BillShowParameter formShowParameter = new BillShowParameter();
		                // Synonym payment bills open in their own form id and return early, so the
		                // lookup through the push link below is skipped.
		                formShowParameter.setFormId("cas_paybill_synonym");
		                formShowParameter.setPkId(bizBill.getPkValue());
		                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		                getView().showForm(formShowParameter);
		                return;
					}
				}
			}
			
			//查看单据
			DynamicObject payBill = TmcBotpHelper.getTargetBill("bei_transdetail_cas", detailData.getPkValue(), "cas_paybill");
			if (payBill != null) {
				viewBill("cas_paybill", payBill.getPkValue());
			} else {
				// 显示关联单据的追踪， 使用的是工作台的插件交互
				OperateOption option = OperateOption.create();
				// Sets the edit-status variable before invoking trackdown, which runs as an
				// operation of this list view.
				option.setVariableValue("botp_track_edit_status", "true");
				getView().invokeOperation("trackdown", option);
			}
		}		
	}

	/**
	 * Opens the bill in edit status in a new main tab.
	 */
	private void viewBill(String formId, Object pkValue) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setFormId(formId);
        showParameter.setPkId(pkValue);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
	}

	
	//页签切换
	private void tabChange() {
		// Maps the selected tab key to the "recordbotn" value that the entry routines check. The
		// key is cached before refresh is invoked, so setFilter reads the new tab during that
		// refresh; in the other order the list would reload with the old filter.
		Tab tab = (Tab) this.getControl("recordstatustab");
		tab.addTabSelectListener(tabSelectEvent -> {
			String tabKey = tabSelectEvent.getTabKey();
			if ("norecord".equals(tabKey)) {
				this.getModel().setValue("recordbotn", TabRecordStatusEnum.NORECORD.getValue());
			}
			if ("alrecord".equals(tabKey)) {
				this.getModel().setValue("recordbotn", TabRecordStatusEnum.ALRECORD.getValue());
			}
			this.getPageCache().put("tabKey",tabSelectEvent.getTabKey());
			this.getView().invokeOperation("refresh");
		});
	}

	
	/**
	 * Forces the "batchop_batchsize" variable to "0" on every operation of this list, and cancels
	 * export-by-selected-fields when no row is selected.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate =  (FormOperate) args.getSource();
		operate.getOption().setVariableValue("batchop_batchsize", String.valueOf(0));
		BillList list = (BillList) this.getControl("billlistap");
		ListSelectedRowCollection selectedRows = list.getSelectedRows();
		if("exportlistbyselectfields".equals(operate.getOperateKey()) && selectedRows.size() < 1){
			this.getView().showTipNotification(ResManager.loadKDString("请选择需要引出的数据","RecWorkbenchList_11","tmc-bei-formplugin",new Object[0]));
			args.setCancel(true);
			return;	
		}
	}

	/**
	 * On success, dispatches by operation key; on failure, refreshes the list for cancelmatch,
	 * dorule, handmerge and cancelrecered. A new operation number is made only for successful
	 * operations.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = ((FormOperate) args.getSource()).getOperateKey();
		OperationResult operationResult = args.getOperationResult();
		BillList list = (BillList) this.getControl("billlistap");
		ListSelectedRowCollection selectedRows = list.getSelectedRows();
		if (null != operationResult && operationResult.isSuccess()) {
			// Global id as text; the auto-match run and the later cas_autocalresult lookup share
			// it, so results of different runs do not mix.
			String thisOpnumber = DB.genGlobalLongId() + "";
			switch (operateKey) {
				case "automatch":
					//自动匹配
					this.matchEntry(selectedRows, thisOpnumber);
					break;
				// "dohand" falls through to "handmerge": both check for pending rows and open the
				// same cas_paybizinfo dialog, and only the callback id set below differs.
				case "dohand":
					//手工关联
				case "handmerge":
					//手工合并
					if (selectedRows.isEmpty()) {
						return;
					}
					// Rows on the accounted tab cannot be entered again, so the dialog is not
					// opened for them.
					Object recordbotn = this.getModel().getDataEntity().get("recordbotn");
					if (TabRecordStatusEnum.ALRECORD.getValue().equals(recordbotn)) {
						this.getView().showTipNotification(ResManager.loadKDString("只有“待入账”状态的交易明细才能进行入账操作。", "PassivePayWorkbenchList_2", "tmc-bei-formplugin"));
						return;
					}
					//回调标识区分手工关联和手工合并
					String closeCallBackId = "dohand".equals(operateKey) ? "cas_paybizinfo" : "cas_paybizinfomerge";
					// The callback id routes the dialog's result to the "cas_paybizinfo" or the
					// "cas_paybizinfomerge" branch of closedCallBack.
					this.showForm("cas_paybizinfo", closeCallBackId);
					break;
				case "dorule":
					//按规则入账
					this.ruleEntry(selectedRows, thisOpnumber);
					break;
				case "cancelmatch":
					//取消匹配
					this.cancelMatch();
					break;
				case "matchrulesetting":
					//自动匹配规则
					ListShowParameter showPara = new ListShowParameter();
					showPara.setBillFormId("cas_smartmatch");
					showPara.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					this.getView().showForm(showPara);
					break;
				case "rulesetting":
					//入账规则设置
					ListShowParameter showParaRule = new ListShowParameter();
					showParaRule.setBillFormId("cas_recpayrule");
					showParaRule.getOpenStyle().setShowType(ShowType.MainNewTabPage);
					this.getView().showForm(showParaRule);
					break;
				case "recered":
				    //确认入账
					this.confirmEnter(selectedRows, thisOpnumber);
					break;
				case "cancelrecered":
				    //取消入账
					this.refreshList();
					this.getView().showSuccessNotification(ResManager.loadKDString("取消入账成功!", "PassivePayWorkbenchList_6", "tmc-bei-formplugin"));
					break;
                default:
                    break;
			}
		} else {
			// On failure these four keys still refresh the list, so rows changed before the
			// failure show their current status.
			switch (operateKey) {
				case "cancelmatch":
				case "dorule":
				case "handmerge":
				case "cancelrecered":
					this.refresh();
					break;
                default:
                    break;
			}
		}
	}
	
	private void refreshList() {
		this.getView().invokeOperation("refresh");
	}
	
	/**
	 * Reads the cs115 parameter for each selected detail's company, and all values must agree.
	 * When the parameter is on, the single bank account, single currency and summed debit amount
	 * go to the cas_handselectbill dialog, which returns through "paycallback". When it is off,
	 * auto-match runs: with no match every selected detail is marked accounted, otherwise only the
	 * unmatched ones are, and the matches are shown in cas_operationconfirm.
	 */
	private void confirmEnter(ListSelectedRowCollection selectedRows, String thisOpnumber) {
		if (selectedRows.isEmpty()) {
			return;
		}
		Object recordbotn = this.getModel().getDataEntity().get("recordbotn");
		if (TabRecordStatusEnum.ALRECORD.getValue().equals(recordbotn)) {
			this.getView().showTipNotification(ResManager.loadKDString("只有“待入账”状态的交易明细才能进行入账操作。", "PassivePayWorkbenchList_2", "tmc-bei-formplugin"));
			return;
		}
		Object[] selectedPks = selectedRows.getPrimaryKeyValues();
		//加载所选交易明细
        DynamicObject[] details = BusinessDataServiceHelper.load("bei_transdetail_cas", "id, company,accountbank,currency,debitamount", new QFilter[]{new QFilter("id", "in", selectedPks)});
        // One Boolean per detail, collected into a set. For example companies A, A and B with A on
        // and B off give {true, false}, size 2, and the entry stops. An empty result, when none of
        // the selected ids load, gives size 0 and also stops.
        Set<Boolean> isEnable = Arrays.stream(details).map(o -> {
            //获取当前组织,从组织参数控制
			Long company = (Long) o.getDynamicObject("company").getPkValue();
            return SystemParameterHelper.getParameterBoolean(company, "cs115");
        }).collect(Collectors.toSet());
        Set<Object> accountbank = new HashSet<>();
        Set<Object> currency = new HashSet<>();
        if(isEnable.size()!= 1) {
        	this.getView().showTipNotification(ResManager.loadKDString("所选数据组织不一致,且部分开启手工关联业务单据,部分未开启手工关联,请检查","PassivePayWorkbenchList_3","tmc-bei-formplugin"));
            return;
        }
        //启用新功能
        if (isEnable.contains(true)) {
    	//校验银行账户、币别唯一性
        if(details.length>0) {
        	// Both sets must hold exactly one key each; for example two details on different
        	// accounts give an account set of size 2 and the entry stops.
        	accountbank = Arrays.stream(details).map(o -> o.getDynamicObject("accountbank").getPkValue()).collect(Collectors.toSet());
            currency = Arrays.stream(details).map(o -> o.getDynamicObject("currency").getPkValue()).collect(Collectors.toSet());
            if(accountbank.size()!=1 || currency.size()!=1) {
            	this.getView().showTipNotification(ResManager.loadKDString("所选交易明细的银行账户或币别不一致，请重新选择。","PassivePayWorkbenchList_4", "tmc-bei-formplugin"));
            	return;
            }
        }
        //传汇总金额
        BigDecimal totalamount = Arrays.stream(details).map(o -> o.getBigDecimal("debitamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("cas_handselectbill");
		fsp.setCustomParam("type", "pay");
		fsp.setCustomParam("selectId", selectedPks);
		// Passes the single account key that the size check left in the set.
		if(accountbank!=null) {
			Iterator<Object> accountbankIt = accountbank.iterator();
			if(accountbankIt.hasNext()) {
				fsp.setCustomParam("accountbank", accountbankIt.next());
			}
		}
		// The org comes from the first detail only; the checks above require the same cs115 value,
		// not the same company.
		fsp.setCustomParam("orgId", details[0].getDynamicObject("company").getPkValue());
		if(currency!=null) {
			Iterator<Object> currencyIt = currency.iterator();
			if(currencyIt.hasNext()) {
				fsp.setCustomParam("currency", currencyIt.next());
			}
		}
		fsp.setCustomParam("totalamount", totalamount);
		CloseCallBack callBack = new CloseCallBack(this, "paycallback");
		fsp.setCloseCallBack(callBack);
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(fsp);
        } else {
		//使用原接口获取自动匹配结果
			List<MatchBizTypeEnum> bizTypeList = new ArrayList<>(2);
			// This path matches payment, agent-payment and TRANSDOWN bills, without the
			// TRANSHANDLE type that matchEntry adds.
			bizTypeList.add(MatchBizTypeEnum.PAY);
			bizTypeList.add(MatchBizTypeEnum.AGENTPAY);
			bizTypeList.add(MatchBizTypeEnum.TRANSDOWN);
			boolean isHasMatch = AutoMatchHelper.autoMatch(selectedRows, bizTypeList, thisOpnumber);
			// With no match at all, every selected detail is entered directly by receredOp and
			// saved.
			if (!isHasMatch) {//如果没有匹配成功数据,则直接入账
				DynamicObjectType type = EntityMetadataCache.getDataEntityType("bei_transdetail_cas");
				DynamicObject[] transbills = BusinessDataServiceHelper.load(selectedPks, type);
				receredOp("recered", transbills, type);
				this.refreshList();
				this.getView().showSuccessNotification(ResManager.loadKDString("确认入账成功!", "PassivePayWorkbenchList_7", "tmc-bei-formplugin"));
			} else {
				// 对于匹配成功的数据不予理会
				QFilter numberFilter = new QFilter("number", "=", thisOpnumber);
				// Match results of this run are found by the operation number given to autoMatch.
				DynamicObject[] automatchresultsaves = BusinessDataServiceHelper.load("cas_autocalresult", "id,name,entryentity,entryentity.billid", new QFilter[]{numberFilter});
				Set<Object> remainDetailIds = new HashSet<>();
				Set<Long> successDetailIds = new HashSet<>(automatchresultsaves.length);
				for (DynamicObject automatchresultsave : automatchresultsaves) {
					DynamicObjectCollection entryentity = automatchresultsave.getDynamicObjectCollection("entryentity");
					// Only the billid of the first entry of each result record counts as a matched
					// detail.
					Long billid = Long.valueOf(entryentity.get(0).getString("billid"));
					successDetailIds.add(billid);
				}
				// Unmatched ids are the selected ids minus the matched ones; for example selected
				// {1, 2, 3} with {2} matched leaves {1, 3}, which are entered directly.
				for (Object object : selectedPks) {
					if (!successDetailIds.contains(object)) {
						remainDetailIds.add(object);
					}
				}
				// 对于未匹配的数据直接入账处理
				if (!BeiHelper.isEmpty(remainDetailIds) && remainDetailIds.size() > 0) {
					// Only unmatched details are loaded and marked accounted; matched ones wait
					// for confirmation in the dialog below.
					DynamicObjectType type = EntityMetadataCache.getDataEntityType("bei_transdetail_cas");
					DynamicObject[] transbills = BusinessDataServiceHelper.load(remainDetailIds.toArray(), type);
					receredOp("recered", transbills, type);
				}
				// 显示匹配成功的数据 且用户可见
				FormShowParameter fsp = new FormShowParameter();
				// The "confirm" callback id routes the dialog's result to the branch that
				// refreshes and reports the remaining records.
				fsp.setFormId("cas_operationconfirm");
				fsp.setCustomParam("opflag", "confirm");
				fsp.setCustomParam("thisOpnumber", thisOpnumber);
				fsp.setCustomParam("selectedSize", selectedRows.size() + "");
				fsp.setCustomParam("type", "pay");
				// Count of details entered directly above; with {1, 3} left over it is "2", and
				// "0" when the set is empty.
				String alreadyentered = !BeiHelper.isEmpty(remainDetailIds) ? remainDetailIds.size() + "" : "0";
				fsp.setCustomParam("alreadyEntered", alreadyentered);
				CloseCallBack callBack = new CloseCallBack(this, "confirm");
				fsp.setCloseCallBack(callBack);
				fsp.getOpenStyle().setShowType(ShowType.Modal);
				this.getView().showForm(fsp);
			}
		// Refresh runs on the cs115-off path only; the dialog path refreshes in the "paycallback"
		// branch.
		this.refresh();
		}
	}

	/**
	 * Clears the selection before refreshing, so no row stays selected after the matches are
	 * cancelled.
	 */
	private void cancelMatch() {
		BillList list = (BillList) this.getControl("billlistap");
		list.clearSelection();
		this.refresh();
		this.getView().showSuccessNotification(ResManager.loadKDString("取消匹配成功!", "PassivePayWorkbenchList_10", "tmc-bei-formplugin"));
	}

	/**
	 * Auto-matches the selected pending details against payment, agent-payment, TRANSDOWN and
	 * TRANSHANDLE bills. With no match it shows a tip; otherwise it opens cas_automatchresult for
	 * this operation number, whose callback id falls to the default refresh in closedCallBack.
	 */
	private void matchEntry(ListSelectedRowCollection selectedRows, String thisOpnumber) {
		if (selectedRows.isEmpty()) {
			return;
		}
		Object recordbotn = this.getModel().getDataEntity().get("recordbotn");
		if (TabRecordStatusEnum.ALRECORD.getValue().equals(recordbotn)) {
			this.getView().showTipNotification(ResManager.loadKDString("只有“待入账”状态的交易明细才能进行入账操作。", "PassivePayWorkbenchList_2", "tmc-bei-formplugin"));
			return;
		}
		List<MatchBizTypeEnum> bizTypeList = new ArrayList<>(4);
		bizTypeList.add(MatchBizTypeEnum.PAY);
		bizTypeList.add(MatchBizTypeEnum.AGENTPAY);
		bizTypeList.add(MatchBizTypeEnum.TRANSDOWN);
		bizTypeList.add(MatchBizTypeEnum.TRANSHANDLE);
		boolean isHasMatch = AutoMatchHelper.autoMatch(selectedRows, bizTypeList, thisOpnumber);
		if (!isHasMatch) {
			this.getView().showTipNotification(ResManager.loadKDString("无自动匹配结果。可能是未配置自动匹配规则，或根据规则未匹配到业务单据。", "PassivePayWorkbenchList_11", "tmc-bei-formplugin"));
			return;
		}
		FormShowParameter fsp = new FormShowParameter();
		fsp.setFormId("cas_automatchresult");
		fsp.setCustomParam("thisOpnumber", thisOpnumber);
		fsp.setCustomParam("selectedSize", selectedRows.size() + "");
		fsp.setCustomParam("type", "pay");
		CloseCallBack callBack = new CloseCallBack(this, "cas_automatchresult");
		fsp.setCloseCallBack(callBack);
		fsp.getOpenStyle().setShowType(ShowType.Modal);

		this.getView().showForm(fsp);
	}

	/**
	 * Enters the selected pending details by rule. With no auto-match, every selected id is
	 * locked, pushed and released, and failures are shown. With matches, only unmatched details
	 * are pushed, and cas_enterconfirm then shows the results for the matched ones.
	 */
	private void ruleEntry(ListSelectedRowCollection selectedRows, String thisOpnumber) {
		if (selectedRows.isEmpty()) {
			return;
		}
		Object recordbotn = this.getModel().getDataEntity().get("recordbotn");
		if (TabRecordStatusEnum.ALRECORD.getValue().equals(recordbotn)) {
			this.getView().showTipNotification(ResManager.loadKDString("只有“待入账”状态的交易明细才能进行入账操作。", "PassivePayWorkbenchList_2", "tmc-bei-formplugin"));
			return;
		}
		Object[] selectedPks = selectedRows.getPrimaryKeyValues();
		List<MatchBizTypeEnum> bizTypeList = new ArrayList<>(2);
		bizTypeList.add(MatchBizTypeEnum.PAY);
		bizTypeList.add(MatchBizTypeEnum.AGENTPAY);
		bizTypeList.add(MatchBizTypeEnum.TRANSDOWN);
		boolean isHasMatch = AutoMatchHelper.autoMatch(selectedRows, bizTypeList, thisOpnumber);
		if(!isHasMatch) {
			// Set when a lock fails or push reports true; it picks the result dialog over the
			// plain success note.
			Boolean errorFlag = Boolean.FALSE;
			List<Object> remainDetailIds = new ArrayList<>(selectedPks.length);
			OperationResult result = new OperationResult();
			List<OperateErrorInfo> errors = new ArrayList<>();
			List<String> idList = Arrays.stream(selectedPks).map(String::valueOf).collect(Collectors.toList());
			// A batch mutex on the selected ids stops two users running rule entry on the same
			// details at once. Ids that fail to lock come back as errors, are shown with the
			// result and are not pushed.
			Map<String, Boolean> request = MutexServiceHelper.batchRequest(idList,"bei_intelpay", "dorule_mutex");
			// requestIds holds the ids that got the lock; errors collects one entry for each id
			// that did not.
			List<String> requestIds = MutexServiceHelper.getRequestResultList(idList,errors,request);
			try {
				if(!errors.isEmpty()) {
					errorFlag = true;
					for (OperateErrorInfo error : errors) {
						result.addErrorInfo(error);
					}
				}
				// Locked ids come back as strings and are turned into Long again before pushing.
				requestIds.forEach(requestId -> remainDetailIds.add(Long.valueOf(requestId)));
				// A true return from push counts as an error and sends the result to the result
				// dialog.
				if (WorkBenchHelper.push(remainDetailIds.toArray(), "bei_intelpay", result, OperateOption.create())) {
					errorFlag = true;
				}
			} finally {
				// 按规则入账释放冻结
				if (requestIds.size() > 0) {
					// The release sits in finally, so the locks are freed even when push throws,
					// and it is skipped when nothing was locked.
					MutexServiceHelper.batchRelease(requestIds,"bei_intelpay", "dorule_mutex");
				}
			}
			if (errorFlag) {
				// The total is every selected row, locked or not; for example 5 selected with 3
				// successful give 5 in all, 3 succeeded and 2 failed.
				result.setBillCount(selectedPks.length);
				this.showOperationResultMulti(result, ResManager.loadKDString("入账","PassivePayWorkbenchList_30","tmc-bei-formplugin"),false);
				this.refreshList();
			} else {
				this.refreshList();
				this.getView().showSuccessNotification(ResManager.loadKDString("按规则入账成功!", "PassivePayWorkbenchList_12", "tmc-bei-formplugin"));
			}
		} else {
			// Same matched and unmatched split as in confirmEnter, using this run's operation
			// number.
			QFilter numberFilter = new QFilter("number", "=", thisOpnumber);
			DynamicObject[] automatchresultsaves = BusinessDataServiceHelper.load("cas_autocalresult", "id,name,entryentity,entryentity.billid", new QFilter[]{numberFilter});
			Set<Object> remainDetailIds = new HashSet<>();
			Set<Long> successDetailIds = new HashSet<>(automatchresultsaves.length);
			for (DynamicObject automatchresultsave : automatchresultsaves) {
				DynamicObjectCollection entryentity = automatchresultsave.getDynamicObjectCollection("entryentity");
				Long billid = Long.valueOf(entryentity.get(0).getString("billid"));
				successDetailIds.add(billid);
			}
			for (Object selectedPk : selectedPks) {
				if (!successDetailIds.contains(selectedPk)) {
					remainDetailIds.add(selectedPk);
				}
			}
			FormShowParameter fsp = new FormShowParameter();
			Boolean errorFlag = Boolean.FALSE;
			OperationResult result = new OperationResult();
			// Push runs only when some details are unmatched; with every row matched, the result
			// stays empty and no error is raised.
			if (remainDetailIds.size() > 0 && WorkBenchHelper.push(remainDetailIds.toArray(),"bei_intelpay", result, OperateOption.create())) {
				errorFlag = true;
			}
			if(errorFlag) {
				// With matches present, the title also counts rows waiting for confirmation:
				// total, minus successes, minus errors.
				result.setBillCount(selectedPks.length);
				this.showOperationResultMulti(result, ResManager.loadKDString("入账","PassivePayWorkbenchList_30","tmc-bei-formplugin"),true);
			}
			//刷新列表取最新状态值
			this.refreshList();
			fsp.setFormId("cas_enterconfirm");
			fsp.setCustomParam("opflag", "rule");
			fsp.setCustomParam("thisOpnumber", thisOpnumber);
			fsp.setCustomParam("selectedSize", selectedRows.size() + "");
			// "successIds" and "failIds" carry counts, not ids, taken from the push result; both
			// are 0 when nothing was pushed.
			fsp.setCustomParam("successIds", result.getSuccessPkIds().size() + "");
			fsp.setCustomParam("failIds", result.getAllErrorInfo().size() + "");
			fsp.setCustomParam("type", "pay");
	
			// The number of unmatched details pushed here goes to the dialog as "alreadyEntered".
			if (BeiHelper.isEmpty(remainDetailIds)  || remainDetailIds.size() <= 0) {
				fsp.setCustomParam("alreadyEntered", "0");
			} else {
				fsp.setCustomParam("alreadyEntered", remainDetailIds.size() + "");
			}
			CloseCallBack callBack = new CloseCallBack(this, "cas_enterconfirm");
			fsp.setCloseCallBack(callBack);
			fsp.getOpenStyle().setShowType(ShowType.Modal);
			this.getView().showForm(fsp);
		}
	}

	private void showOperationResultMulti(OperationResult operationResult, String operateName,boolean isHasMatch) {
		// Builds and opens the bos_operationresult dialog from an operation result. The whole
		// result is serialized into the page cache under "operationresult". The title and up to
		// five error lines go in as custom params.
		List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
		FormShowParameter parameters = new FormShowParameter();
		parameters.getOpenStyle().setShowType(ShowType.Modal);
		parameters.setFormId("bos_operationresult");
		parameters.setShowTitle(false);
		parameters.setCustomParam("operateName", operateName);
		Map<Object, Object> pkNumbers = new HashMap<>(16);
		// Bill numbers are passed only when there are both success ids and bill numbers; otherwise
		// the map stays empty.
		if (operationResult.getSuccessPkIds() != null && !operationResult.getSuccessPkIds().isEmpty() && !operationResult.getBillNos().isEmpty()) {
			pkNumbers.putAll(operationResult.getBillNos());
		}
		parameters.setCustomParam("pkNumbers", pkNumbers);
		IPageCache pageCache = this.getPageCache();
		DataEntitySerializerOption option = new DataEntitySerializerOption();
		option.setIncludeComplexProperty(true);
		// Complex properties are included so that the nested error infos are serialized with the
		// result.
		String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
		pageCache.put("operationresult", serialResult);
		int totalCount = operationResult.getBillCount();
		// getSuccessPkIds is used without a null check here, although the check above tests it for
		// null.
		int successCount = operationResult.getSuccessPkIds().size();
		int errorCount = operationResult.getAllErrorInfo().size();
		String title = "";
		if(!isHasMatch) {
			// Without matches, failures are billCount minus successes; for example 5 total and 3
			// successful show 2 failed even when fewer error infos exist.
			title = String.format(ResManager.loadKDString("共%1$s张单据，%2$s成功%3$s张，失败%4$s张", "PassivePayWorkbenchList_20", "tmc-bei-formplugin"), operationResult.getBillCount(),
					StringUtils.isBlank(operateName) ? "" : operateName,
					successCount, (operationResult.getBillCount() - successCount));
		} else {
			title = String.format(ResManager.loadKDString("共%1$s张单据，%2$s成功%3$s张，失败%4$s张，待入账确认%5$s张", "PassivePayWorkbenchList_21", "tmc-bei-formplugin"), totalCount,
					StringUtils.isBlank(operateName) ? "" : operateName, successCount, errorCount, (totalCount - successCount - errorCount));
		}
		parameters.setCustomParam("title", title);
		StringBuilder buf = new StringBuilder();
		buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
		int count = 0;
		int len = errorInfos.size();
		// Reads at most the first five infos. The first fbankcheckflag length error is replaced by
		// one summary line, and later ones are dropped; for example two such errors followed by
		// three others give one summary plus three lines.
		for (int i = 0; i < 5 && i < len; i++) {
			String lowerCaseMessage = errorInfos.get(i).getMessage().toLowerCase();
			if(count == 0 && lowerCaseMessage.contains("data too long for column 'fbankcheckflag'")) {
				buf.append(String.format(ResManager.loadKDString("本次入账成功%1$s笔明细，失败%2$s笔，失败原因为合并生成的目标单据【对账标识码】字段过长，最大长度为1024，请减少需合并入账的交易明细数量。", "RecWorkbenchList_45", "tmc-bei-formplugin"),
				successCount, (operationResult.getBillCount() - successCount))).append("<br/>");
				count++;
			} else if (!lowerCaseMessage.contains("data too long for column 'fbankcheckflag'")){
				buf.append(errorInfos.get(i).getMessage()).append("<br/>");
			}
		}
		// "hasMore" tests the full info count, so 6 or more infos set it even when some of the
		// first five were dropped.
		parameters.setCustomParam("hasMore", errorInfos.size() > 5);
		parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());
		this.getView().showForm(parameters);
	}

	/**
	 * Handles each dialog's return by its callback id. Manual association matches first and then
	 * pushes the rest, manual merge pushes groups, and the confirm dialogs refresh and report; any
	 * other id only refreshes.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent args) {
		super.closedCallBack(args);
		String actionId = args.getActionId();
		switch (actionId) {
			case "cas_paybizinfo":
				// The return data is cast to HashMap; an empty return, such as a cancelled dialog,
				// ends the callback.
				Map returnDataMap = (HashMap) args.getReturnData();
				if (BeiHelper.isEmpty(returnDataMap)) {
					return;
				}
				BillList list = (BillList) this.getControl("billlistap");
				ListSelectedRowCollection selectedRows = list.getSelectedRows();
				Object[] selectedPks = selectedRows.getPrimaryKeyValues();
				OperateOption operateOption = OperateOption.create();
				// The dialog's choices go to pushHand as JSON in "returnDataByOpHand"; the same
				// JSON is passed on below as "handparam".
				String returnDataStr = SerializationUtils.toJsonString(returnDataMap);
				operateOption.setVariableValue("returnDataByOpHand", returnDataStr);
				String thisOpnumber = DB.genGlobalLongId() + "";
				List<MatchBizTypeEnum> bizTypeList = new ArrayList<>(2);
				// "downbill" narrows matching to TRANSDOWN only; any other value, including null,
				// matches payment and agent-payment bills.
				String handleBill = (String) returnDataMap.get("handleBill");
				boolean isHasMatch = true;
				if(DOWN_BILL.equals(handleBill)) {
					bizTypeList.add(MatchBizTypeEnum.TRANSDOWN);
					isHasMatch = AutoMatchHelper.autoMatch(selectedRows, bizTypeList, thisOpnumber);
				} else {
					bizTypeList.add(MatchBizTypeEnum.PAY);
					bizTypeList.add(MatchBizTypeEnum.AGENTPAY);
					isHasMatch = AutoMatchHelper.autoMatch(selectedRows, bizTypeList, thisOpnumber);
				}
				// With no match, all selected rows are pushed by hand with the dialog's choices.
				if (!isHasMatch) {
					Boolean errorFlag = Boolean.FALSE;
					OperationResult result = new OperationResult();
					// A true return from pushHand counts as an error, as with push in ruleEntry.
					if (WorkBenchHelper.pushHand(selectedPks, "bei_intelpay", result, operateOption)) {
						errorFlag = true;
				}
					if (errorFlag) {
						result.setBillCount(selectedPks.length);
						this.showOperationResultMulti(result,ResManager.loadKDString("入账","PassivePayWorkbenchList_30","tmc-bei-formplugin"),false);
						this.refreshList();
						// Leaves the switch after showing the errors, so the success note below is
						// skipped.
						break;
					}
					this.refreshList();
					this.getView().showSuccessNotification(ResManager.loadKDString("手工入账成功!", "PassivePayWorkbenchList_13", "tmc-bei-formplugin"));
				} else {
					QFilter numberFilter = new QFilter("number", "=", thisOpnumber);
					DynamicObject[] automatchresultsaves = BusinessDataServiceHelper.load("cas_autocalresult", "id,name,entryentity,entryentity.billid", new QFilter[]{numberFilter});
					// Same matched and unmatched split as in ruleEntry, here for the manual path.
					Set<Object> remainDetailIds = new HashSet<>(selectedPks.length);
					Set<Object> successDetailIds = new HashSet<>(automatchresultsaves.length);
					for (DynamicObject automatchresultsave : automatchresultsaves) {
						DynamicObjectCollection entryentity = automatchresultsave.getDynamicObjectCollection("entryentity");
						Long billid = Long.valueOf(entryentity.get(0).getString("billid"));
						successDetailIds.add(billid);
					}
					for (Object object : selectedPks) {
						if (!successDetailIds.contains(object)) {
							remainDetailIds.add(object);
						}
					}
					FormShowParameter fsp = new FormShowParameter();
					Boolean errorFlag = Boolean.FALSE;
					OperationResult result = new OperationResult();
					// Only unmatched rows are pushed by hand; matched rows go to cas_enterconfirm.
					if (remainDetailIds.size() > 0 && WorkBenchHelper.pushHand(remainDetailIds.toArray(), "bei_intelpay", result, operateOption)) {
						errorFlag = true;
					}
					if(errorFlag) {
						result.setBillCount(selectedPks.length);
						this.showOperationResultMulti(result,ResManager.loadKDString("入账","PassivePayWorkbenchList_30","tmc-bei-formplugin"),true);
					this.refreshList();
					}
					//刷新列表取最新状态值
					this.refreshList();
					fsp.setFormId("cas_enterconfirm");
					fsp.setCustomParam("opflag", "hand");
					fsp.setCustomParam("thisOpnumber", thisOpnumber);
					fsp.setCustomParam("selectedSize", selectedRows.size() + "");
					fsp.setCustomParam("successIds", result.getSuccessPkIds().size() + "");
					fsp.setCustomParam("failIds", result.getAllErrorInfo().size() + "");
					fsp.setCustomParam("type", "pay");
					// Count of rows pushed by hand, or "0" when every row matched.
					String alreadyentered = !BeiHelper.isEmpty(remainDetailIds) && remainDetailIds.size() > 0 ? remainDetailIds.size() + "" : "0";
					fsp.setCustomParam("alreadyEntered", alreadyentered);
					//传递手工入账参数
					fsp.setCustomParam("handparam", returnDataStr);
					CloseCallBack callBack = new CloseCallBack(this, "cas_enterconfirm");
					fsp.setCloseCallBack(callBack);
					fsp.getOpenStyle().setShowType(ShowType.Modal);
					this.getView().showForm(fsp);
				}
				break;
			case "cas_enterconfirm":
				// The confirm dialog may return "successPkIds", "operateResultMap" or both, and
				// each is handled on its own.
				Object returnData = args.getReturnData();
				if (BeiHelper.isEmpty(returnData)) {
					return;
				}
				// Any non-empty "successPkIds" refreshes the list and shows a success note.
				Object successPkIds = ((HashMap<?, ?>) returnData).get("successPkIds");
				if (!BeiHelper.isEmpty(successPkIds)) {
					this.refreshList();
					this.getView().showSuccessNotification(ResManager.loadKDString("入账成功!已对剩余记录生成付款单。", "PassivePayWorkbenchList_16", "tmc-bei-formplugin"));
				}
				Object operateResult = ((HashMap<?, ?>) returnData).get("operateResultMap");
				if(!BeiHelper.isEmpty(operateResult)) {
					Map<String, Object> operateResultMap = (Map<String, Object>) operateResult;
					List<String> allErrorInfoList = (List<String>) operateResultMap.get("allErrorInfoList");
					// The map gives totals; for example totalCount 4 and successCount 3 show 4
					// bills, 3 entered and 1 failed.
					int totalCount = (Integer) operateResultMap.get("totalCount");
					int successCount = (Integer) operateResultMap.get("successCount");
					String title = String.format(ResManager.loadKDString("共%1$s张单据，入账成功%2$s张，失败%3$s张", "PassivePayWorkbenchList_19", "tmc-bei-formplugin"), totalCount, successCount, totalCount - successCount);
					StringBuilder detailInfo = new StringBuilder();
					for (String allErrorInfo : allErrorInfoList) {
						detailInfo.append(allErrorInfo);
					}
					this.getView().showMessage(title,detailInfo.toString(),MessageTypes.Default);
				}
				break;
			case "confirm":
				// Return from cas_operationconfirm, opened by confirmEnter on the cs115-off path.
				Object returnDataConfirm = args.getReturnData();
				if (!BeiHelper.isEmpty(returnDataConfirm)) {
					Object confirmSuccessPkIds = ((HashMap) returnDataConfirm).get("successPkIds");
					if (!BeiHelper.isEmpty(confirmSuccessPkIds)) {
						this.refreshList();
						this.getView().showSuccessNotification(ResManager.loadKDString("入账成功!已对剩余记录确认已入账。", "PassivePayWorkbenchList_17", "tmc-bei-formplugin"));
					}
				}
				break;
				case "paycallback":
				// Return from cas_handselectbill, opened by confirmEnter on the cs115-on path; any
				// non-empty "flag" means success.
				Object returnDatalink = args.getReturnData();
	            if (BeiHelper.isEmpty(returnDatalink)) { return;}
				Object confirmSuccessPkIds = ((HashMap) returnDatalink).get("flag");
				if (!BeiHelper.isEmpty(confirmSuccessPkIds)) {
					this.refreshList();
					this.getView().showSuccessNotification(ResManager.loadKDString("手工关联入账成功!", "PassivePayWorkbenchList_18", "tmc-bei-formplugin"),4000);
				}
				break;
			case "cas_paybizinfomerge":
				// Groups the selected rows by the group-by fields of the conversion rule loaded
				// below, and runs pushandsavemerge once per group with the dialog's choices as
				// JSON in "returnDataByOpHandMerge".
				Map returnDataMapmerge = (HashMap) args.getReturnData();
				if (BeiHelper.isEmpty(returnDataMapmerge)) {
					return;
				}
				BillList listmerge = (BillList) this.getControl("billlistap");
				ListSelectedRowCollection selectedRowsmerge = listmerge.getSelectedRows();
				Object[] selectedPksmerge = selectedRowsmerge.getPrimaryKeyValues();
				OperateOption operateOptionmerge = OperateOption.create();
				String returnDataStrmerge = SerializationUtils.toJsonString(returnDataMapmerge);
				operateOptionmerge.setVariableValue("returnDataByOpHandMerge", returnDataStrmerge);
				Boolean errorFlag = Boolean.FALSE;
				OperationResult result = new OperationResult();
				// The conversion rule is loaded by this fixed id; its group-by policy alone
				// decides how the rows are split.
				ConvertRuleElement convertRuleElement = ConvertMetaServiceHelper.loadRule("1057251497840214016");
				HashMap<Object, List<Long>> groupMap = new HashMap<>();
				if (BeiHelper.isNotEmpty(convertRuleElement) && BeiHelper.isNotEmpty(convertRuleElement.getGroupByPolicy())) {
					String groupByField = convertRuleElement.getGroupByPolicy().getGroupByField();
					// With a rule but no group field, all selected rows go into one "only" group.
					if (BeiHelper.isNotEmpty(groupByField) && !"".equals(groupByField)) {
						DynamicObject[] details = BusinessDataServiceHelper.load("bei_intelpay", "id," + groupByField, new QFilter[]{
								new QFilter("id", "in", selectedPksmerge)
						});
						// Group-by fields are comma-separated, and a row's key is its field values
						// joined as text, with empty values adding nothing; for example values 101
						// and 1 give the key "1011".
						String[] groupByFields = groupByField.split(",");
						for (DynamicObject detail : details) {
							Object groupKey = null;
							for (String fieldName : groupByFields) {
								Object fieldValue = detail.get(fieldName);
								if (BeiHelper.isEmpty(groupKey)) {
									groupKey = BeiHelper.isEmpty(fieldValue) ? "" : fieldValue.toString();
								} else {
									groupKey = groupKey + (BeiHelper.isEmpty(fieldValue) ? "" : fieldValue.toString());
								}
							}
							// Rows are appended to the list for their key, and a new list is made
							// when the key is first seen.
							List<Long> groupList = groupMap.get(groupKey);
							if (BeiHelper.isEmpty(groupList)) {
								groupList = new ArrayList<>();
							}
							groupList.add((Long) detail.getPkValue());
							groupMap.put(groupKey, groupList);
						}
					} else {
						// Primary keys are cast to Long here, so the selected keys must already be
						// Long.
						groupMap.put("only", Arrays.stream(selectedPksmerge).map(o -> (Long) o).collect(Collectors.toList()));
					}
				} else {
					// With no rule or no group policy, all selected rows also go into one group.
					groupMap.put("only", Arrays.stream(selectedPksmerge).map(o -> (Long) o).collect(Collectors.toList()));
				}
				// Each group is pushed on its own; an exception in one group is recorded as an
				// error, and the remaining groups still run.
				for (Map.Entry<Object, List<Long>> objectListEntry : groupMap.entrySet()) {
					try {
						logger.info("被动付款入账传入参数", returnDataStrmerge);
						// Pushes this group's rows with the shared merge option.
						OperationResult pushandsavemerge = OperateServiceHelper.execOperate("pushandsavemerge", "bei_intelpay", objectListEntry.getValue().toArray(), operateOptionmerge);
						// Success ids from every group build up in the one result; errors from
						// failed groups are added in the catch below.
						result.setSuccess(true);
						List<Object> allSuccessPkIds = result.getSuccessPkIds();
						if (result.getSuccessPkIds() != null) {
							allSuccessPkIds.addAll(pushandsavemerge.getSuccessPkIds());
						}
						result.setSuccessPkIds(allSuccessPkIds);
						if (BeiHelper.isNotEmpty(pushandsavemerge) && pushandsavemerge.isSuccess()) {
							List<Object> successPayPkIds = pushandsavemerge.getSuccessPkIds();
							// For a group that succeeded, its success ids are marked with the
							// HANDMERGE entry way.
							SmartRecPayHelper.setReceredWay(successPayPkIds.toArray(), ReceredWayEnum.HANDMERGE.getValue());
						}
					} catch (Exception e) {
						errorFlag = Boolean.TRUE;
						OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
						operateErrorInfo.setLevel(ErrorLevel.Error);
						String message = e.getMessage();
						// An exception message containing the no-matching-rule text becomes a
						// localized message about missing merge conversion rules; any other
						// message is passed on as it is.
						if (BeiHelper.isNotEmpty(message) && message.contains("无匹配规则")) {
							operateErrorInfo.setMessage(ResManager.loadKDString("系统尚未启用任何合并下推付款单的业务流转换规则，无法进行合并入账，请确认后再操作", "PassivePayWorkbenchList_32", "tmc-bei-formplugin"));
						} else {
							operateErrorInfo.setMessage(e.getMessage());
						}
						result.addErrorInfo(operateErrorInfo);
					}
				}
				if (errorFlag) {
					// The total is all selected rows, so the dialog counts failed groups' rows as
					// failures.
					result.setBillCount(selectedPksmerge.length);
					this.showOperationResultMulti(result, ResManager.loadKDString("入账","PassivePayWorkbenchList_30","tmc-bei-formplugin"), false);
				} else {
					this.getView().showSuccessNotification(ResManager.loadKDString("手工合并入账成功!", "PassivePayWorkbenchList_33", "tmc-bei-formplugin"));
				}
				this.refreshList();
				break;

			// Any other callback id, such as cas_automatchresult from matchEntry, only refreshes
			// the list.
			default:
				//通用刷新机制
				this.refreshList();
				break;
		}
	}    
	
	/**
	 * Opens a modal form in the cas app, passing the callback id both as the "call" parameter and
	 * as the close-callback action id.
	 */
	public void showForm(String formId, String callBackBtn ) {
		FormShowParameter fsp = new FormShowParameter();
		fsp.setCustomParam("call", callBackBtn);
		fsp.setAppId("cas");
		fsp.setFormId(formId);
		CloseCallBack callBack = new CloseCallBack(this, callBackBtn);
		fsp.setCloseCallBack(callBack);
		fsp.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(fsp);
	}
	
	/**
	 * 确认入账、取消入账处理并保存交易明细
	 */
	private void receredOp(String opName, DynamicObject[] transdetails, DynamicObjectType type) {
		// Only Pending rows become ACCOUNTED (with the CONFIRM way and no rule name) under
		// "recered", and only ACCOUNTED rows become Pending under "cancelrecered"; rows in another
		// state are left as they are, but every row passed in is saved.
		for (DynamicObject transdetail : transdetails) {
			if ("recered".equals(opName)) {
				if (ReceredtypeEnum.Pending.getValue().equals(transdetail.getString("receredtype"))) {
					transdetail.set("receredtype", ReceredtypeEnum.ACCOUNTED.getValue());
					transdetail.set("receredway", ReceredWayEnum.CONFIRM.getValue());
					transdetail.set("rulename", null);
				}
			} else if ("cancelrecered".equals(opName)) {
				if (ReceredtypeEnum.ACCOUNTED.getValue().equals(transdetail.getString("receredtype"))) {
					transdetail.set("receredtype", ReceredtypeEnum.Pending.getValue());
					transdetail.set("receredway", null);
				}
				//异步回写收付款规则
				RecPayRuleHelper.asynRecPayRuleWriteByDetailAndType(Arrays.stream(transdetails).collect(Collectors.toList()));
			}
		}
		// The save runs in a new transaction of its own, opened and closed by this block rather
		// than joining the caller's.
		try (TXHandle tx = TX.requiresNew()) {
			SaveServiceHelper.save(transdetails);
		}
	}
	
    /**
     * Invokes the same "refresh" operation as refreshList.
     */
    protected void refresh() {
        this.getView().invokeOperation("refresh");
    }

}
