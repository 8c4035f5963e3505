/*
 * Declares lookups of code values, single codes, code types and batches of codes by category dmlb
 * and code dmz.
 */
package com.peldevia.common.service;

import java.util.List;
import java.util.Map;

public interface VehicleCodeService {

    public List getCode(String dmlb) throws Exception;

    public String getCodeValue(String dmlb, String dmz) throws Exception;

    public List getCodeForWeb(String dmlb) throws Exception;

    public Map<String,Object> getCodeByDmz(String dmlb, String dmz) throws Exception;

    public String getCodeValue(String dmlb,String dmz,String returnfield) throws Exception;

    public List<Map<String,Object>> getCodeTypeList() throws Exception;

    /**
     * Takes several dmz values in one category and returns all of their matching rows together.
     */
    public List getCodeByDmzBatch(String dmlb, String[] dmz) throws Exception;
}
