/*
 * Declares paged lookups of areas by xzqh and of ways by county.
 */
package com.peldevia.common.service;

import java.util.List;

public interface CommonInfoService {

   List findAreaByXzqh(String xzqh, int pageIndex, int pageSize) throws Exception;

   List findWayByCounty(String county,int pageIndex,int pageSize) throws Exception;

}
