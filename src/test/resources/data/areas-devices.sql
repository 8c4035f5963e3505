DELETE FROM T_AC_CODE;
DELETE FROM T_VS_DL;
DELETE FROM T_VS_GATE;
DELETE FROM T_VS_JCZ;
DELETE FROM V_VS_LOCATION;
DELETE FROM T_VS_DEPARTMENT;
INSERT INTO T_AC_CODE (dmlb, dmz, dmsm1, dmsm2, zt) VALUES
  ('000033', '440000', '广东省', '0', '1'), ('000033', '440100', '广州市(GZ)', '1', '1'), ('000033', '440300', '深圳市', '1', '1'),
  ('000033', '440103', '荔湾区', '0', '1'), ('000033', '440104', '越秀区', '0', '1'), ('000033', '440303', '罗湖区', '0', '1'),
  ('000033', '440199', '撤销区', '0', '0'), ('156011', '1', '高速公路', '', '1'), ('156011', '2', '国道', '', '1'),
  ('156011', '3', '省道', '', '0');
INSERT INTO T_VS_DL (dldm, glbm, xzqh, dlmc) VALUES ('G4', '440100000000', '440103,440104', '京港澳高速'),
  ('G15', '440300000000', '440303', '沈海高速');
INSERT INTO T_VS_DEPARTMENT (glbm, bmmc, jb) VALUES ('440100000000', '广州交警', '1');
INSERT INTO T_VS_GATE (kdbh, kdmc, kkjd, kkwd, dwdm, xzqh, xzqhmc, city, kkzt, dllx, dldm, dlmc, gxsj) VALUES
  ('K001', '荔湾卡口', 113.24, 23.12, '440100000000', '440103', '荔湾区', '4401', '1', '1', 'G4', '京港澳高速', '2020-01-01'),
  ('K002', '越秀卡口', 113.27, 23.13, '440100000000', '440104', '越秀区', '4401', '1', '2', 'G4', '京港澳高速', '2020-01-01');
INSERT INTO T_VS_JCZ (jczbh, jczmc, ssdw, xzqhbm, jd, wd, zt, szdl, szdllx, xgsj) VALUES
  ('J001', '罗湖检查站', '440100000000', '440303', 114.1, 22.5, '1', 'G15', '1', '2020-01-01');
INSERT INTO V_VS_LOCATION (SBBH, SBMC, TYPE, JD, WD, XZQHBM, DLDM, SBZT, SFLJ) VALUES
  ('S001', '天河设备一', '1', 113.3, 23.13, '440106', 'G4', '2', '1'),
  ('S002', '天河设备二', '6', 113.31, 23.14, '440106', 'G15', '0', NULL),
  ('S003', '番禺设备', '1', 113.4, 22.9, '440113', 'G4', '1', '0'),
  ('K001', '荔湾旧卡口', '1', 113.24, 23.12, '440103', 'G4', '1', '1');
