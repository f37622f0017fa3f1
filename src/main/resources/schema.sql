create table if not exists tab_session(session_no varchar2(64), emp_no varchar2(20), ip varchar2(40), login_time date, update_time date);
create table if not exists tab_employee_account(emp_no varchar2(20) primary key, domain_no number(10), session_time number(10), emp_type varchar2(4) default '0' not null);
create table if not exists foronline_session_artifact(artifact varchar2(64), session_no varchar2(64), domain_name varchar2(64), emp_no varchar2(20), redirect_url varchar2(512), begintime date);
create table if not exists bsm_domain(domain_no number(10) primary key, domain_name varchar2(64));
create table if not exists bsm_virtual_domain(domain_no number(10), virtual_domain varchar2(64));
create table if not exists bsm_domain_product(domain_no number(10), product_no number(10));
create table if not exists bsm_emp_menu(emp_no number(10), domain_no number(10), menu_no number(10));
