-- 平台数据库结构（PostgreSQL），在空数据库中执行一次

-- 多语言文本：每种语言一列（列名为LocaleType.Suffix的小写名称）
create table sys_globalization (
	refname varchar(100) primary key,
	cn text, tw text, en text, ja text, ko text, de text, fr text, it text
);

-- 表模型及其字段
create table sys_table_model (
	refname varchar(100) primary key,
	parent varchar(100) not null,
	code varchar(100)
);
create table sys_model_property (
	sno serial,
	model_refname varchar(100) not null,
	property_refname varchar(100) not null,
	db_data_type varchar(20) not null,
	is_pk boolean not null default false,
	is_not_null boolean not null default false,
	default_value text,
	is_virtual boolean not null default false,
	width int,
	primary key (model_refname, property_refname)
);

-- 根模型及其物理表
insert into sys_table_model (refname, parent) values ('base_model', 'root');
create table base_model (uuid char(36) primary key);

-- 树模块及其子属性值
create table sys_tree_module (
	refname varchar(100) primary key,
	parent varchar(100) not null,
	leaf boolean not null default false
);
create table sys_module_property_value (
	tree_module varchar(100) not null,
	property_refname varchar(100) not null,
	property_value text,
	primary key (tree_module, property_refname)
);

-- EIP菜单及菜单项
create table sys_eip_menu (
	refname varchar(100) primary key,
	icon varchar(255),
	sno int,
	external_links varchar(255)
);
create table sys_eip_item (
	uuid char(36) primary key,
	menu varchar(100) not null,
	icon varchar(255),
	tree_refname varchar(100),
	x int,
	y int
);

-- 用户、角色与权限（module_type为类型字符的编码：'M'=77模型，'T'=84树模块，'E'=69 EIP）
create table sys_users (
	login_name varchar(100) primary key,
	user_name varchar(100),
	pass_word varchar(100) not null
);
create table sys_group (
	refname varchar(100) primary key,
	parent varchar(100) not null
);
create table sys_users_group (
	login_name varchar(100) not null,
	group_refname varchar(100) not null,
	primary key (login_name, group_refname)
);
create table sys_group_right (
	module_type int not null,
	group_refname varchar(100) not null,
	right_refname varchar(100) not null,
	rights int not null,
	primary key (module_type, group_refname, right_refname)
);

-- 存储过程、函数与触发器的定义
create table sys_procedure (
	refname varchar(100) primary key,
	type varchar(20),
	body text,
	explain text,
	enabled boolean not null default false,
	params text,
	return_type varchar(100),
	trigger_time varchar(20),
	trigger_event varchar(100),
	trigger_table varchar(100),
	trigger_rows boolean
);
