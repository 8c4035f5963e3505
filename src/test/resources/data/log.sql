DELETE FROM T_VS_DL;
DELETE FROM t_sys_log;
DELETE FROM t_sys_menu_url;
DELETE FROM b_menu;
DELETE FROM T_AC_CODE;
DELETE FROM T_VS_DEPARTMENT;
INSERT INTO T_AC_CODE (dmlb, dmz, dmsm1, dmsm2, zt) VALUES
  ('000033', '440100', '广州市(GZ)', '1', '1'), ('000033', '440300', '深圳市', '1', '1'), ('000033', '440103', '荔湾区', '0', '1');
INSERT INTO T_VS_DEPARTMENT (glbm, bmmc, jb) VALUES ('440100000000', '广州交警', '1');
INSERT INTO b_menu (menuId, menuName, parentId, subSystem, seqno) VALUES
  (10, '车辆监控', 0, 'vehicle', 1), (11, '卡口查询', 10, 'vehicle', 2), (12, '轨迹查询', 10, 'vehicle', 3), (248, '首页', 0, 'vehicle', 4);
INSERT INTO t_sys_menu_url (url, name, type, status) VALUES ('/api/rest/log/addLog', '', '0', '1');
