/*
 * Maps department codes (glbm) in t_vs_department to their names (bmmc), falling back to the code
 * itself when no row matches.
 */
package com.peldevia.common.repository;

import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository("vehicleDepartRepository")
public class VehicleDepartRepository extends DataRepositoryJDBC {

    public VehicleDepartRepository() {
        // Uses client 0 and user "system" for the inherited context.
        this(0, "system");
    }

    public VehicleDepartRepository(int clientId, String loginUserId) {
        super(clientId, loginUserId);
        masterTable = "t_vs_department";
        masterTablePK = "glbm";
        isAutoKey = false;
    }
    public String findDepartmentByglbm(String glbm){
        String bmmc = "";
        String sql = "select glbm,bmmc from t_vs_department where glbm = ?";
        Map<String, Object> rowMap = findOneBySQL(sql,new Object[]{glbm});
        if(rowMap !=null && rowMap.size() >0){
            // String.valueOf turns a null bmmc into the text "null".
            bmmc = String.valueOf(rowMap.get("bmmc"));
            return bmmc;
        }else{
            return glbm;
        }
    }
}
