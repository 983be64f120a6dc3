create table loan (ID varchar(10), NAME varchar(20), CODE varchar(10), INST varchar(10), DT varchar(8), STAT varchar(1), SUBLIST_KEY varchar(10));
create table loan_pa (PID varchar(10), STAT varchar(1));
insert into loan values ('1', 'a', 'ABC', 'B1', '20261212', null, 'P1'), ('2', null, 'ABC', 'B1', '20261212', null, 'P1'),
	('3', 'c', 'x', 'B1', '20261212', null, 'P2'), ('4', null, 'x', 'B2', '20261212', null, 'P2');
insert into loan_pa values ('P1', null), ('P2', null);
insert into dis_verify_rule values ('T1', 'S1', 'NAME', '名称必填', '.+'), ('T1', 'S1', 'CODE', '代码须为''三位大写字母''', '[A-Z]{3}');
