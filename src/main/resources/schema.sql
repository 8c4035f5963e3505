-- 数据库结构：服务启动时执行，表已存在时保持不变。

CREATE TABLE IF NOT EXISTS T_AC_CODE (
  dmlb VARCHAR(10) NOT NULL COMMENT '代码类别',
  dmz VARCHAR(32) NOT NULL COMMENT '代码值',
  dmsm1 VARCHAR(128) COMMENT '代码说明',
  dmsm2 VARCHAR(128),
  dmsm3 VARCHAR(128),
  dmsm4 VARCHAR(128),
  dmsx VARCHAR(32),
  zt VARCHAR(2) DEFAULT '1',
  PRIMARY KEY (dmlb, dmz)
) COMMENT='代码表';

CREATE TABLE IF NOT EXISTS T_VS_DL (
  dldm VARCHAR(32) NOT NULL,
  glbm VARCHAR(12),
  xzqh VARCHAR(64),
  dlmc VARCHAR(128),
  PRIMARY KEY (dldm)
) COMMENT='道路';

CREATE TABLE IF NOT EXISTS V_VS_LOCATION (
  ID INT NOT NULL AUTO_INCREMENT,
  SBBH VARCHAR(32),
  SBMC VARCHAR(128),
  TYPE VARCHAR(4),
  JD DECIMAL(12,7),
  WD DECIMAL(12,7),
  B_JD DECIMAL(12,7),
  B_WD DECIMAL(12,7),
  DWDM VARCHAR(12),
  DWMC VARCHAR(128),
  XZQHBM VARCHAR(12),
  XZQHMC VARCHAR(128),
  SZDZ VARCHAR(256),
  DLLX VARCHAR(8),
  DLLXMC VARCHAR(64),
  DLDM VARCHAR(32),
  DLDMMC VARCHAR(128),
  SFLJ VARCHAR(2),
  ZDDJ VARCHAR(8),
  SBZT VARCHAR(4),
  TP VARCHAR(256),
  GXSJ DATETIME,
  RKSJ DATETIME,
  PRIMARY KEY (ID)
) COMMENT='标准地址库设备';

CREATE TABLE IF NOT EXISTS T_VS_GATE (
  kdbh VARCHAR(32) NOT NULL,
  kdmc VARCHAR(128),
  kkjd DECIMAL(12,7),
  kkwd DECIMAL(12,7),
  dwdm VARCHAR(12),
  lxdh VARCHAR(32),
  xzb VARCHAR(32),
  yzb VARCHAR(32),
  gxsj DATETIME,
  sflj VARCHAR(2),
  kkdz VARCHAR(256),
  kkxz VARCHAR(8),
  kkzt VARCHAR(4),
  xzqh VARCHAR(12),
  xzqhmc VARCHAR(128),
  city VARCHAR(12),
  dllx VARCHAR(8),
  dldm VARCHAR(32),
  dlmc VARCHAR(128),
  cjsj DATETIME,
  PRIMARY KEY (kdbh)
) COMMENT='卡口';

CREATE TABLE IF NOT EXISTS T_VS_JCZ (
  JCZ_ID INT NOT NULL AUTO_INCREMENT,
  jczbh VARCHAR(32),
  jczmc VARCHAR(128),
  ssdw VARCHAR(12),
  xzqhbm VARCHAR(12),
  jd DECIMAL(12,7),
  wd DECIMAL(12,7),
  zt VARCHAR(4),
  jczdz VARCHAR(256),
  cjsj DATETIME,
  cjrjh VARCHAR(32),
  xgsj DATETIME,
  szdl VARCHAR(32),
  szdllx VARCHAR(8),
  zddj VARCHAR(8),
  jcztp VARCHAR(256),
  zbsl INT,
  jczjc VARCHAR(64),
  PRIMARY KEY (JCZ_ID)
) COMMENT='检查站';

CREATE TABLE IF NOT EXISTS T_VS_DEPARTMENT (
  glbm VARCHAR(12) NOT NULL COMMENT '管理部门代码',
  bmmc VARCHAR(128) COMMENT '部门名称',
  jb VARCHAR(2) COMMENT '级别',
  sjbm VARCHAR(12) COMMENT '上级部门',
  yzmc VARCHAR(128),
  lxdz VARCHAR(256),
  lxdh1 VARCHAR(32),
  lxr VARCHAR(64),
  jyrs INT,
  xjrs INT,
  syjgdm VARCHAR(32),
  bmlx VARCHAR(8),
  sflsjg VARCHAR(2),
  gxsj DATETIME,
  PRIMARY KEY (glbm)
) COMMENT='部门';

CREATE TABLE IF NOT EXISTS T_AC_SYSUSER (
  yhdh VARCHAR(32) NOT NULL COMMENT '用户代号',
  yhmc VARCHAR(64) COMMENT '用户名称',
  mm VARCHAR(64) COMMENT '密码',
  jh VARCHAR(32) COMMENT '警号',
  glbm VARCHAR(12) COMMENT '管理部门',
  sfzmhm VARCHAR(32) COMMENT '身份证明号码',
  zt VARCHAR(2),
  qxms VARCHAR(64),
  sq VARCHAR(64),
  lxdh1 VARCHAR(32),
  lxcz VARCHAR(32),
  dzyx VARCHAR(64),
  lxdz VARCHAR(256),
  bgdz VARCHAR(256),
  zhyxq DATETIME COMMENT '账号有效期',
  mmyxq DATETIME COMMENT '密码有效期',
  gxsj DATETIME,
  PRIMARY KEY (yhdh)
) COMMENT='系统用户';

CREATE TABLE IF NOT EXISTS t_sys_log (
  id INT NOT NULL AUTO_INCREMENT,
  ip VARCHAR(64),
  menu1 VARCHAR(16),
  menuname1 VARCHAR(128),
  menu2 VARCHAR(16),
  menuname2 VARCHAR(128),
  title VARCHAR(128),
  sourcetype VARCHAR(2),
  sourcetypename VARCHAR(32),
  type VARCHAR(2),
  typename VARCHAR(32),
  cznr TEXT,
  cjr VARCHAR(32),
  cjrmc VARCHAR(64),
  city VARCHAR(12),
  cjdw VARCHAR(12),
  cjdwmc VARCHAR(128),
  cjsj DATETIME,
  PRIMARY KEY (id)
) COMMENT='系统操作日志';

CREATE TABLE IF NOT EXISTS t_sys_menu_url (
  url VARCHAR(255) NOT NULL,
  name VARCHAR(128) NOT NULL DEFAULT '',
  type VARCHAR(2) NOT NULL DEFAULT '0',
  sourcetype VARCHAR(2) NOT NULL DEFAULT '0',
  status VARCHAR(2) NOT NULL DEFAULT '0',
  param VARCHAR(512),
  PRIMARY KEY (url)
) COMMENT='接口地址与日志设置';

CREATE TABLE IF NOT EXISTS b_user (
  userid INT NOT NULL AUTO_INCREMENT,
  loginid VARCHAR(32),
  username VARCHAR(64),
  nickName VARCHAR(64),
  email VARCHAR(64),
  Mobile VARCHAR(16),
  orgCode VARCHAR(12),
  status VARCHAR(16),
  sex VARCHAR(2),
  clientId INT,
  created DATETIME,
  createdBy VARCHAR(32),
  updated DATETIME,
  updatedBy VARCHAR(32),
  PRIMARY KEY (userid)
) COMMENT='用户';

CREATE TABLE IF NOT EXISTS b_usergroup (
  userGroupId INT NOT NULL AUTO_INCREMENT,
  groupName VARCHAR(64),
  isActive VARCHAR(2),
  description VARCHAR(256),
  isDefault INT,
  created DATETIME,
  createdBy VARCHAR(32),
  updated DATETIME,
  updatedBy VARCHAR(32),
  PRIMARY KEY (userGroupId)
) COMMENT='用户组';

CREATE TABLE IF NOT EXISTS b_usergroupmember (
  userGroupMemberId INT NOT NULL AUTO_INCREMENT,
  userGroupId INT,
  userId INT,
  created DATETIME,
  createdBy VARCHAR(32),
  PRIMARY KEY (userGroupMemberId)
) COMMENT='用户组成员';

CREATE TABLE IF NOT EXISTS b_usergroupright (
  usergrouprightId INT NOT NULL AUTO_INCREMENT,
  usergroupId INT,
  menuId INT,
  menuOperation VARCHAR(256),
  PRIMARY KEY (usergrouprightId)
) COMMENT='用户组菜单权限';

CREATE TABLE IF NOT EXISTS b_menu (
  menuId INT NOT NULL AUTO_INCREMENT,
  menuName VARCHAR(64),
  enName VARCHAR(64),
  description VARCHAR(256),
  menuUrl VARCHAR(256),
  menuType VARCHAR(16),
  parentId INT DEFAULT 0,
  menuIcon VARCHAR(64),
  target VARCHAR(16),
  subSystem VARCHAR(32),
  isPublic VARCHAR(2),
  menuKey VARCHAR(64),
  seqno INT,
  created DATETIME,
  createdBy VARCHAR(32),
  updated DATETIME,
  updatedBy VARCHAR(32),
  PRIMARY KEY (menuId)
) COMMENT='菜单';

CREATE TABLE IF NOT EXISTS b_menu_action (
  menuActionId INT NOT NULL AUTO_INCREMENT,
  menuId INT,
  menuActionName VARCHAR(64),
  PRIMARY KEY (menuActionId)
) COMMENT='菜单操作';

CREATE TABLE IF NOT EXISTS b_role (
  roleid INT NOT NULL AUTO_INCREMENT,
  roleType VARCHAR(16),
  roleName VARCHAR(64),
  role VARCHAR(64),
  description VARCHAR(256),
  permission VARCHAR(256),
  isActive VARCHAR(2),
  created DATETIME,
  createdBy VARCHAR(32),
  updated DATETIME,
  updatedBy VARCHAR(32),
  PRIMARY KEY (roleid)
) COMMENT='角色';

CREATE TABLE IF NOT EXISTS b_rolemenu (
  rolemenuId INT NOT NULL AUTO_INCREMENT,
  roleId INT,
  menuId INT,
  PRIMARY KEY (rolemenuId)
) COMMENT='角色菜单';

CREATE TABLE IF NOT EXISTS b_userrole (
  userRoleId INT NOT NULL AUTO_INCREMENT,
  userId INT,
  roleId INT,
  created DATETIME,
  createdBy VARCHAR(32),
  PRIMARY KEY (userRoleId)
) COMMENT='用户角色';

CREATE TABLE IF NOT EXISTS b_userapplyright (
  id INT NOT NULL AUTO_INCREMENT,
  sqr VARCHAR(32) COMMENT '申请人',
  sqrmc VARCHAR(64),
  sqrjh VARCHAR(32),
  sqrdw VARCHAR(12),
  sqrdwmc VARCHAR(128),
  sqqx VARCHAR(64) COMMENT '申请权限',
  sqsj DATETIME,
  zt VARCHAR(2) COMMENT '状态',
  shr VARCHAR(32),
  shrmc VARCHAR(64),
  shdw VARCHAR(12),
  shdwmc VARCHAR(128),
  shsj DATETIME,
  PRIMARY KEY (id)
) COMMENT='用户权限申请';
