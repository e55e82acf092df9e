-- Sample data of the example: orgs, users, accounts, app parameters, rules, details and pay bills.
INSERT INTO T_ORG_Org VALUES (100, 'ORG-A', 'Company A'), (200, 'ORG-B', 'Company B'), (300, 'ORG-C', 'Company C');
INSERT INTO T_SEC_User VALUES (1, 'admin', 'Administrator'), (2, 'clerk', 'Clerk');
INSERT INTO T_PERM_UserOrg VALUES (1, 1, 100), (2, 1, 200);
INSERT INTO T_BD_Currency VALUES (1, 'CNY', 'Renminbi'), (2, 'USD', 'US Dollar');
INSERT INTO T_BD_BankCgSetting VALUES (10, 'BC-0001', 'Commercial bank'), (11, 'BC-9999', 'Virtual bank');
INSERT INTO T_BD_FinOrgInfo VALUES (20, 'BANK-1', 'First Bank', 'logo-first', 10), (21, 'BANK-V', 'Virtual Bank', 'logo-virtual', 11),
    (22, 'SETTLE-1', 'Group Settlement Centre', 'logo-settle', 10);
INSERT INTO T_BD_AccountBanks VALUES
    (30, 'ACC-01', 'A main account', '6222000000000001', 100, 100, 20, 'normal', '0', 100),
    (31, 'ACC-02', 'A payroll account', '6222000000000002', 100, 100, 20, 'normal', '0', 100),
    (32, 'ACC-03', 'B virtual account', '6222000000000003', 200, 200, 21, 'normal', '0', 200),
    (33, 'ACC-04', 'B internal account', '6222000000000004', 200, 200, 22, 'normal', '2', 200),
    (34, 'ACC-05', 'C main account', '6222000000000005', 300, 300, 20, 'normal', '0', 300),
    (35, 'ACC-06', 'A closed account', '6222000000000006', 100, 100, 20, 'closed', '0', 100);
INSERT INTO T_BD_AccountBankCurrency VALUES (301, 30, 1, 1), (302, 30, 2, 2), (311, 31, 1, 1), (321, 32, 1, 1), (331, 33, 1, 1),
    (341, 34, 1, 1), (351, 35, 1, 1);
INSERT INTO T_IFM_SettCenterSetting VALUES (40, '1', 22);
INSERT INTO T_BAS_AppParam VALUES (50, 'am', 200, 'isshowinternalaccount', 'false'), (51, 'am', 100, 'isshowinternalaccount', 'true'),
    (52, 'cas', 100, 'cs115', 'false'), (53, 'cas', 200, 'cs115', 'true');
INSERT INTO T_CAS_RecPayRule VALUES (60, 'Loan receipts', 'rec', TRUE, 1, 'description', 'loan', 'upbill'),
    (61, 'Other receipts', 'rec', TRUE, 2, 'description', '', 'cas_recbill'),
    (62, 'Supplier payments', 'pay', TRUE, 1, 'oppunit', 'Supplier', 'cas_paybill'),
    (63, 'Disabled rule', 'pay', FALSE, 0, 'description', '', 'cas_paybill');
INSERT INTO T_BOTP_ConvertRule VALUES (1057251497840214016, 'Merge pay details into a pay bill', 'oppunit');
INSERT INTO T_BAS_BillType VALUES (70, 'cas_paybill_BT_S', 'Standard pay bill'), (71, 'cas_paybill_BT_SYN', 'Synonym pay bill');
-- Transaction details: receipts 80x, payments 90x.
INSERT INTO T_Bei_TransDetail (FId, FBillNo, FDetailId, FAccountBankId, FBankId, FCompanyId, FCurrencyId, FReceredType, FDatasource,
    FCreditAmount, FDebitAmount, FDescription, FOppUnit, FBizDate, FBizTime, FIsDownToBankState, FRecedBillNumber) VALUES
    (801, 'BEI_TRANSDETAIL-801', 'D801', 30, 20, 100, 1, '0', 'bank', 5000, 0, 'loan drawdown', 'City Bank', DATE '2026-12-01', TIMESTAMP '2026-12-01 09:00:00', FALSE, ''),
    (802, 'BEI_TRANSDETAIL-802', 'D802', 30, 20, 100, 1, '0', 'bank', 1200, 0, 'sales income', 'Customer One', DATE '2026-12-01', TIMESTAMP '2026-12-01 10:00:00', FALSE, ''),
    (803, 'BEI_TRANSDETAIL-803', 'D803', 30, 20, 100, 1, '1', 'bank', 300, 0, 'refund', 'Customer Two', DATE '2026-12-01', TIMESTAMP '2026-12-01 11:00:00', TRUE, ''),
    (804, 'BEI_TRANSDETAIL-804', 'D804', 30, 20, 100, 1, '0', 'bank', 0, 80, 'bank fee', 'First Bank', DATE '2026-12-01', TIMESTAMP '2026-12-01 12:00:00', FALSE, ''),
    (901, 'BEI_TRANSDETAIL-901', 'D901', 30, 20, 100, 1, '0', 'bank', 0, 1000, 'pay supplier', 'Supplier One', DATE '2026-12-02', TIMESTAMP '2026-12-02 09:00:00', FALSE, ''),
    (902, 'BEI_TRANSDETAIL-902', 'D902', 30, 20, 100, 1, '0', 'bank', 0, 2500, 'pay supplier', 'Supplier One', DATE '2026-12-02', TIMESTAMP '2026-12-02 10:00:00', FALSE, ''),
    (903, 'BEI_TRANSDETAIL-903', 'D903', 30, 20, 100, 1, '0', 'bank', 0, 700, 'pay rent', 'Landlord', DATE '2026-12-02', TIMESTAMP '2026-12-02 11:00:00', FALSE, ''),
    (904, 'BEI_TRANSDETAIL-904', 'D904', 33, 22, 200, 1, '0', 'bank', 0, 400, 'internal transfer', 'Company A', DATE '2026-12-02', TIMESTAMP '2026-12-02 12:00:00', FALSE, ''),
    (905, 'BEI_TRANSDETAIL-905', 'D905', 30, 20, 100, 1, '1', 'bank', 0, 900, 'paid salary', 'Staff', DATE '2026-12-01', TIMESTAMP '2026-12-01 15:00:00', FALSE, 'PAY-0003'),
    (906, 'BEI_TRANSDETAIL-906', 'D906', 30, 20, 100, 1, '1', 'bank', 0, 650, 'paid utilities', 'Power Co', DATE '2026-12-01', TIMESTAMP '2026-12-01 16:00:00', FALSE, 'PAY-0004'),
    (907, 'BEI_TRANSDETAIL-907', 'D907', 31, 20, 100, 1, '0', 'bank', 0, 120, 'pay supplier', 'Supplier Two', DATE '2026-12-02', TIMESTAMP '2026-12-02 13:00:00', FALSE, ''),
    (908, 'BEI_TRANSDETAIL-908', 'D908', 32, 21, 200, 1, '0', 'bank', 0, 300, 'pay service', 'Service Co', DATE '2026-12-02', TIMESTAMP '2026-12-02 14:00:00', FALSE, '');
-- Pay bills: 1001 and 1002 match details 901 and 902; 1003 and 1004 are the bills of the accounted details 905 and 906.
INSERT INTO T_CAS_PayBill VALUES (1001, 'PAY-0001', 70, 'pay', 'C', 30, 1, 1000), (1002, 'PAY-0002', 70, 'agentpay', 'C', 30, 1, 2500),
    (1003, 'PAY-0003', 71, 'pay', 'D', 30, 1, 900), (1004, 'PAY-0004', 70, 'pay', 'D', 30, 1, 650),
    (1005, 'PAY-0005', 70, 'transdown', 'C', 31, 1, 120);
INSERT INTO T_BOTP_BillLink VALUES (1101, 'bei_transdetail_cas', 906, 'cas_paybill', 1004);
