/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

import java.util.Map;

/**
 * A table's data access, as the REST controller template uses it.
 */
public interface DataRepository {

    /** One page of the table's rows, filtered by equality on the keys that are its columns. */
    ExArrayList findByPage(Map paramMap, int pageIndex, int pageSize);

    /** The row whose primary key is id; an empty map when there is none. */
    Map findById(Object id);

    Object doInsert(Map dataMap);

    int doUpdate(Object id, Map dataMap);

    int doDelete(Object id);

    Map getColumnValueListMap();
}
