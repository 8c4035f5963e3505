/*
 * Looks up code-table entries in T_AC_CODE and the category list in T_AC_CODETYPE. Every T_AC_CODE
 * query keeps only rows whose zt is "1". The two-argument getCodeValue is built on getCodeList.
 * The other lookups bind their keys straight into SQL through the inherited queryDataBySQL and
 * findOneBySQL helpers, and share no state beyond them.
 */
package com.peldevia.common.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository(value = "vehicleCodeRepos")
public class VehicleCodeRepos extends DataRepositoryJDBC{

    /**
     * Returns every row of category dmlb whose zt is "1".
     */
    public List<Map<String,Object>> getCodeList(String dmlb) throws Exception{
        String sql = "select dmlb,dmz,dmsm1,dmsm2,dmsm3,dmsm4,dmsx,zt from T_AC_CODE where dmlb=? and zt=?";
        String zt = "1";
        return queryDataBySQL(sql, new Object[] { dmlb , zt});
    }

    /**
     * Scans the category's rows for the first one whose dmz matches and returns its dmsm1. If the
     * category has no rows, dmz itself comes back. If it has rows but none match, the result is
     * "". Example: with rows "01" and "02", asking for "02" gives that row's dmsm1, and asking for
     * "09" gives "".
     */
    public String getCodeValue(String dmlb, String dmz) throws Exception{
        String resultName = "";
        List<Map<String, Object>> list = getCodeList(dmlb);
        Map<String, Object> code = null;
        if(list != null && list.size() >0 ){
            for(int i=0; i< list.size(); i++){
                code = list.get(i);
                if(dmlb.equals(code.get("dmlb")) && dmz.equals(code.get("dmz"))){
                    resultName = code.get("dmsm1").toString();
                    break;
                }
            }
            if(code == null) {
                resultName = dmz;
                return resultName;
            }
            if(resultName.length()<1){
                resultName = "";
                return resultName;
            }
            return resultName;
        }else{
            resultName = dmz;
            return resultName;
        }
    }

    /**
     * returnfield names the column to read, such as dmsm2. An empty result map yields "".
     */
    public String getCodeValue(String dmlb,String dmz,String returnfield) throws Exception{
       String sql = "select dmlb,dmz,dmsm1,dmsm2,dmsm3,dmsm4,dmsx,zt from T_AC_CODE where dmlb=? and dmz=? and zt=?";
       String zt = "1";
       Map<String,Object> map = findOneBySQL(sql, new Object[]{dmlb,dmz,zt});
       if (map.size() == 0){
           return "";
       }else{
           return map.get(returnfield).toString();
       }

    }

    public Map<String,Object> getCodeByDmz(String dmlb, String dmz) throws Exception{
        String sql = "select dmlb,dmz,dmsm1,dmsm2,dmsm3,dmsm4,dmsx,zt from T_AC_CODE where dmlb=? and dmz=? and zt=?";
        String zt = "1";
        return findOneBySQL(sql, new Object[]{dmlb,dmz,zt});
    }

    public List<Map<String,Object>> getCodeTypeList() throws Exception{
        String sql = "select dmlb,lbsm,dmcd,lbsx,lbbz,bz from T_AC_CODETYPE";
        return queryDataBySQL(sql, new Object[0]);
    }

    /**
     * Example: dmz {"A","B"} builds "?,?", with params [dmlb, "A", "B", "1"] in placeholder order.
     * An empty array leaves the buffer empty, so substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public List<Map<String,Object>> getCodeByDmz(String dmlb, String[] dmz) throws Exception{
        StringBuffer sb = new StringBuffer();
        List<Object> params = new ArrayList<Object>();
        params.add(dmlb);
        if(dmz.length > 0) {
            for(int i = 0; i <dmz.length; i++) {
                // one bind placeholder per requested code value
                sb.append("?,");
                params.add(dmz[i]);
            }
        }
        String queryDmz = sb.toString().substring(0, sb.length() - 1);
        String sql = "select dmlb,dmz,dmsm1,dmsm2,dmsm3,dmsm4,dmsx,zt from T_AC_CODE where dmlb=? and dmz in ("+ queryDmz +") and zt=?";
        String zt = "1";
        params.add(zt);
        return queryDataBySQL(sql,params.toArray());
    }

}
