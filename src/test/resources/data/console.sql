DELETE FROM b_menu;
DELETE FROM b_menu_action;
DELETE FROM b_usergroup;
DELETE FROM b_usergroupright;
DELETE FROM b_usergroupmember;
DELETE FROM b_role;
DELETE FROM b_rolemenu;
DELETE FROM b_userrole;
DELETE FROM b_userapplyright;
DELETE FROM b_user;
DELETE FROM T_AC_SYSUSER;
DELETE FROM t_sys_menu_url;
DELETE FROM T_VS_DEPARTMENT;
INSERT INTO T_VS_DEPARTMENT (glbm, bmmc, jb, sjbm) VALUES ('440100000000', '广州交警', '1', NULL),
  ('440101000000', '一大队', '2', '440100000000'), ('440101010101', '末级中队', '5', NULL);
INSERT INTO b_menu (menuId, menuName, parentId, subSystem, menuUrl, menuType, seqno) VALUES
  (1, '车辆监控', 0, 'vehicle', '/v', '1', 1), (2, '卡口查询', 1, 'vehicle', '/v/gate', '2', 2),
  (3, '轨迹查询', 1, 'vehicle', '/v/track', '2', 3), (4, '系统管理', 0, 'vehicle', '/s', '1', 4),
  (5, '其他系统', 0, 'other', '/o', '1', 5);
INSERT INTO b_menu_action (menuId, menuActionName) VALUES (2, 'add'), (2, 'edit');
INSERT INTO b_usergroup (userGroupId, groupName, created) VALUES (1, '监控组', '2026-01-02 03:04:05'), (2, '管理组', NULL);
INSERT INTO b_role (roleid, roleName) VALUES (1, '管理员');
