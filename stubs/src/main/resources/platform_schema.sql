-- Stand-in platformy (stubs/): własne tabele platformy, które czyta SQL wtyczki.
create table activities (objectid bigint primary key, id varchar(255), activated bigint);
create table activitydata (activity bigint, variabledefinitionid varchar(255), variablevaluevchar varchar(4000));
create table pm_roles (id bigint primary key, roleid varchar(255), name varchar(255));
create table pm_files (id bigint primary key);
create table pm_idx00026 (fileid bigint);
