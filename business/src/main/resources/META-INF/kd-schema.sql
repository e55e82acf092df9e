-- Tables of this module: bank balances and transaction details.
CREATE TABLE IF NOT EXISTS T_Bei_BankBalance (FId BIGINT PRIMARY KEY, FCurrencyId BIGINT, FAccountBankId BIGINT, FBankId BIGINT,
    FCompanyId BIGINT, FDatasource VARCHAR(20), FAmount DECIMAL(23,10), FValibalance DECIMAL(23,10), FLstbalance DECIMAL(23,10),
    FBizDate DATE, FModifyTime TIMESTAMP, FExchangerate DECIMAL(23,10), FLogo VARCHAR(200));
CREATE TABLE IF NOT EXISTS T_Bei_TransDetail (FId BIGINT PRIMARY KEY, FBillNo VARCHAR(80), FBillStatus VARCHAR(10),
    FDetailId VARCHAR(100), FUniqueSeq VARCHAR(100), FAccountBankId BIGINT, FBankId BIGINT, FCompanyId BIGINT, FCurrencyId BIGINT,
    FCreatorId BIGINT, FIsDataImport BOOLEAN, FIsDownToBankState BOOLEAN, FIsReced BOOLEAN, FReceredType VARCHAR(10),
    FReceredWay VARCHAR(20), FDatasource VARCHAR(20), FBankDetailNo VARCHAR(100), FCreditAmount DECIMAL(23,10),
    FDebitAmount DECIMAL(23,10), FTransBalance DECIMAL(23,10), FDescription VARCHAR(255), FBizTime TIMESTAMP, FBizDate DATE,
    FTransferCharge DECIMAL(23,10), FOppBankNumber VARCHAR(100), FOppUnit VARCHAR(200), FOppBank VARCHAR(200),
    FModifyTime TIMESTAMP, FLastModifyTime TIMESTAMP, FFlowSerialNo VARCHAR(100), FSortId VARCHAR(50), FTransDate DATE,
    FRequestSerialNo VARCHAR(100), FResponseSerailNo VARCHAR(100), FKdRetFlag VARCHAR(50), FAgentAccNo VARCHAR(100),
    FAgentAccName VARCHAR(200), FAgentAccBankName VARCHAR(200), FBusType VARCHAR(50), FBatchNo VARCHAR(100),
    FBillnoBillno VARCHAR(100), FExtData VARCHAR(1000), FIsTransUp BOOLEAN, FIsTransDown BOOLEAN, FIsBankWithholding BOOLEAN,
    FBankCheckFlag VARCHAR(1024), FBizType VARCHAR(10), FReceiptNo VARCHAR(100), FBizRefNo VARCHAR(100), FSortNo BIGINT,
    FClaimNoticeBillNo VARCHAR(80), FRuleName VARCHAR(200), FRecedBillNumber VARCHAR(80), FIsMatcheReceipt BOOLEAN,
    FIsNoReceipt BOOLEAN, FIsKdRetFlag BOOLEAN, FIsRefund BOOLEAN);
