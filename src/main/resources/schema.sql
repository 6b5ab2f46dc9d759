-- Tables that DkdjZzsZspmUpgradeService reads and writes; loading this file recreates them empty.
drop table if exists t_tcnfep_withhold_remit, t_tcnfep_contract_info, t_er_taxclasscode, t_er_taxclasscode_l,
    t_tpo_zspm, t_tpo_zspm_l, t_tcnfep_declare_entry, t_tpo_declare_main_tsc, t_tcnfep_declare_dkdjde;
create table t_tcnfep_withhold_remit (fid bigint primary key, fcontractid bigint, fssywfl bigint,
    fneedpayzzs char(1), fdkdjsbbid bigint, fzzszspm bigint default 0);
create table t_tcnfep_contract_info (fid bigint primary key, fswzzcdzzs char(1), fzzszspm bigint default 0);
create table t_er_taxclasscode (fid bigint primary key);
create table t_er_taxclasscode_l (fid bigint, flocaleid varchar(10), fname varchar(200));
create table t_tpo_zspm (fid bigint primary key);
create table t_tpo_zspm_l (fid bigint, flocaleid varchar(10), fname varchar(200));
create table t_tcnfep_declare_entry (fid bigint, fentryid bigint primary key, fzspm bigint, fzspmnew bigint default 0);
create table t_tpo_declare_main_tsc (fid bigint primary key, ftemplatetype varchar(50));
create table t_tcnfep_declare_dkdjde (fid bigint primary key, fsbbid bigint, fzspm bigint, fzspmnew bigint default 0);
