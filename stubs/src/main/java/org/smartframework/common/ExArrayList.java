/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common;

import java.util.ArrayList;

/**
 * The list a paged query returns: one page of rows and the total row count of the query.
 */
public class ExArrayList<E> extends ArrayList<E> {

    private long total;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
