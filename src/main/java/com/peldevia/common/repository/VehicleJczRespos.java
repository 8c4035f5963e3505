/*
 * Reads rows from the T_VS_JCZ table, filtered by their modification time xgsj.
 */
package com.peldevia.common.repository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository(value = "vehicleJczRespos")
public class VehicleJczRespos extends DataRepositoryJDBC {

    public VehicleJczRespos() {
        masterTable = "T_VS_JCZ";
        masterTablePK = "JCZ_ID";
        // isAutoKey is true: JCZ_ID is treated as generated.
        isAutoKey = true;
    }

    public List findJczByGxsj(String beginTime, String endTime) throws Exception{
        // The table name comes from masterTable, so changing it in the constructor redirects this
        // query.
        String sql = "Select jczbh, jczmc, ssdw, xzqhbm, jd, wd, zt, jczdz, cjsj, cjrjh, xgsj, " +
                "szdl,szdllx, zddj,jcztp, zbsl, jczjc from " + super.masterTable +" Where 1=1";
        List<String> paramList = new ArrayList<String>();
        // Same (beginTime, endTime] window as the gate sync: a blank bound is omitted.
        if(StringUtils.isNotBlank(beginTime)){
            sql += " and xgsj > ? ";
            paramList.add(beginTime);
        }
        if(StringUtils.isNotBlank(endTime)){
            sql += " and xgsj <= ? ";
            paramList.add(endTime);
        }
        return queryDataBySQL(sql,paramList.toArray());
    }
}
