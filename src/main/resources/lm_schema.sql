-- Tabele własne wtyczki LM (PostgreSQL, także H2 w trybie PostgreSQL)

-- kontrahenci (FSTools.getContractorDataByKey, PWTools.getCustomerDataByNip)
create table pm_custom_contractors (
	name varchar(255),
	oracle_no varchar(50),
	site_code varchar(50),
	address1 varchar(255),
	address2 varchar(255),
	address3 varchar(255),
	address4 varchar(255),
	zip varchar(20),
	city varchar(100),
	country varchar(100),
	nip varchar(50),
	customer_no varchar(50),
	email varchar(255),
	payment_terms varchar(50),
	customer_class varchar(100)
);

-- okresy generowania faktur cyklicznych
create table pm_custom_fs_periods (
	period varchar(100),
	months integer
);

-- kody VAT wysyłane do Oracle
create table pm_custom_vat_fs (
	kod_vat varchar(20),
	kod_oracle varchar(50)
);

-- MPK według numeru CKD
create table pm_custom_mpk (
	mpk varchar(50),
	opis varchar(255),
	nr_ckd varchar(50)
);

-- dane do autoryzacji użytkowników (UsersImport)
create table pm_custom_user_authentication (
	cid varchar(100) primary key,
	login varchar(100),
	distinguished_name varchar(255),
	position varchar(255),
	org_unit varchar(100),
	date_of_update date
);
