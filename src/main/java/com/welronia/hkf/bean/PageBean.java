/*
 * Generic page envelope: paging counters such as current page, page count, size, skip and total,
 * with the page's items in val. It computes nothing, so the counters agree with each other and
 * with val only as far as whatever filled them.
 */
package com.welronia.hkf.bean;

import java.util.List;

public class PageBean<T> {

    private int currentPage;
    private int page;
    private int pageCount;
    private int pageSize;
    private int rows;
    private int skip;
    private int totalCount;
    private List<T> val;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRows() {
        return rows;
    }

    public int getSkip() {
        return skip;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<T> getVal() {
        return val;
    }
}
