create table dis_verify_rule (
	TEMPLATE_ID varchar(64),
	SS_ID varchar(64),
	COL_ID varchar(64),
	RULE_DES varchar(512),
	RULE_EXP varchar(1024)
);

create table dis_verify_info (
	TEMPLATE_ID varchar(64),
	DATA_DATE varchar(32),
	INST_ID varchar(64),
	USER_ID varchar(64),
	DATA_KEY varchar(512),
	ERROR_INFO varchar(512),
	COLUMN_ID varchar(64),
	PARENT_KEY varchar(512),
	ROOT_KEY varchar(512)
);
