/*
 * Reads gate records from T_VS_GATE and direction names from T_VS_GATE_FX, and lists city codes
 * from t_ac_code. Single-gate and name lookups fall back to an empty map or to the key passed in
 * when nothing matches. Listing methods return raw row maps from the inherited query helpers. The
 * methods share no state.
 */
package com.peldevia.common.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.smartframework.common.OperationException;
import org.springframework.stereotype.Repository;

@Repository(value = "vehicleGateRepos")
public class VehicleGateRepos extends DataRepositoryJDBC{

    /**
     * Returns the first row for kdbh, or an empty HashMap when none matches. Query failures are
     * rethrown as OperationException.
     */
    public Map<String,Object> getGateInfo(String kdbh) throws Exception{
        String sql = "SELECT kdbh,kdmc,kkjd,kkwd,dwdm,xzqh,city FROM T_VS_GATE WHERE kdbh = ? ";
        try{
            List<Map<String,Object>> list = queryDataBySQL(sql,new Object[]{kdbh});
            if(list.size() > 0){
                return list.get(0);
            }
        }catch(Exception e){
            throw new OperationException(e);
        }
        return new HashMap<String,Object>();
    }

    public List<Map<String,Object>> queryGateList(String sbmc, int pageIndex, int pageSize){
        // The literal text "null" is treated like a missing value. That gives "%%", which matches
        // every non-null kdbh or kdmc.
        if(sbmc == null || sbmc.equals("null")){
            sbmc = "";
        }
        // Wrapping in % makes this a contains-match on gate number or gate name.
        sbmc = "%"+sbmc+"%";
        String sql = "SELECT kdbh,kdmc,kkjd,kkwd,dwdm,xzqh,city FROM T_VS_GATE WHERE kdbh LIKE ?  or kdmc LIKE ? ";
        log.info("kdmc:"+sbmc);
        try {
            return queryDataByPage(sql, pageIndex, pageSize,new Object[]{sbmc,sbmc});
        } catch (Exception e) {
            throw new OperationException(e);
        }
    }
    /**
     * The map argument is not read. The filter is fixed: category '000033', dmsm2 '1', codes
     * starting with '44' other than '440000'. Rows come back in descending code order.
     */
    public List<Map<String,Object>> getAllCityOfGd(Map<String,Object> map){
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT dmz as city,dmsm1 as citymc FROM t_ac_code  WHERE dmlb='000033' AND dmsm2='1' ");
        sb.append("and dmz like '44%' AND dmz!='440000' ORDER BY dmz desc");
        return queryDataBySQL(sb.toString(), new Object[0]);
    }

    /**
     * Returns one row per xzqh in the city, holding that area's gate count.
     */
    public List<Map<String,Object>> getGateByCity(String city){
        String sql = "SELECT xzqh,count(*)  FROM t_vs_gate WHERE city=? ";
        sql += "GROUP BY xzqh ORDER BY xzqh";
        return queryDataBySQL(sql, new Object[]{city});
    }

    public List<Map<String,Object>> getGateByXzqh(String xzqh){
        String sql = "SELECT kdbh,kdmc  FROM t_vs_gate WHERE xzqh=? ";
        sql += "ORDER BY kdbh";
        return queryDataBySQL(sql, new Object[]{xzqh});
    }
    /**
     * Only gates with kkzt "1" are found. Otherwise kdbh is returned unchanged.
     */
    public String getGateName(String kdbh) throws Exception{
        String sql = "select kdmc from T_VS_GATE where kdbh=? and kkzt=?";
        String kkzt = "1";
        Map<String,Object> map = findOneBySQL(sql,new Object[]{kdbh,kkzt});
        if(map.size() <= 0){
            return kdbh;
        }else{
            return map.get("kdmc").toString();
        }
    }

    /**
     * Only rows with sbzt "0" are found. Otherwise fxbh is returned unchanged.
     */
    public String getGateFxName(String fxbh) throws Exception{
        String sql = "select fxmc from T_VS_GATE_FX where fxbh=? and sbzt=? ";
        String sbzt = "0";
        Map<String,Object> map = findOneBySQL(sql,new Object[]{fxbh,sbzt});
        if(map.size() <= 0){
            return fxbh;
        }else{
            return map.get("fxmc").toString();
        }
    }

    public List findGateByGxsj(String beginTime, String endTime) throws Exception{
        String sql = "SELECT KDBH, KDMC, DWDM, LXDH, XZB, YZB, KKJD, KKWD, GXSJ, SFLJ,  KKDZ, KKXZ, KKZT, " +
                "XZQH, XZQHMC, DLLX, DLDM, DLMC, CJSJ from T_VS_GATE Where 1 = 1";
        List<String> paramsList = new ArrayList<String>();
        // The window is (beginTime, endTime]: the start is exclusive and the end inclusive. A
        // blank bound drops that side, and parameters are added in placeholder order.
        if(StringUtils.isNotBlank(beginTime)){
            sql += " and GXSJ > ? ";
            paramsList.add(beginTime);
        }
        if(StringUtils.isNotBlank(endTime)){
            sql += " and GXSJ <= ? ";
            paramsList.add(endTime);
        }
        return queryDataBySQL(sql, paramsList.toArray());
    }
}
