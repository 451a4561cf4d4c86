/*
 * Implements Spring Data paging by a row offset and row limit instead of a page index, so a query
 * can start mid-page. Navigation methods return new instances with the same limit and sort, and
 * the page number is derived from the offset.
 */
package com.cyralor.onerx.service.pojo;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * A Pageable that starts at any row offset rather than at a page boundary.
 */
public class OffsetBasedPageRequest implements Pageable {

    private final long offset;

    private final int limit;

    private final Sort sort;

    public OffsetBasedPageRequest(long offset, int limit, Sort sort) {
        if (offset < 0) {
            throw new IllegalArgumentException("Offset index must not be less than zero");
        }
        if (limit < 1) {
            throw new IllegalArgumentException("Limit must not be less than one");
        }
        this.offset = offset;
        this.limit = limit;
        // A null sort becomes Sort.unsorted(), so getSort never returns null.
        this.sort = sort == null ? Sort.unsorted() : sort;
    }

    public OffsetBasedPageRequest(PageFilter pageFilter) {
        // A blank sort field means no sorting; otherwise "desc" in any case sorts descending, and
        // anything else, including null, ascending.
        this(pageFilter.getOffset(), pageFilter.getCount(), StringUtils.isBlank(pageFilter.getSortField()) ? Sort.unsorted()
                : Sort.by("DESC".equalsIgnoreCase(pageFilter.getSortOrder()) ? Sort.Direction.DESC : Sort.Direction.ASC,
                        pageFilter.getSortField()));
    }

    @Override
    public int getPageNumber() {
        // Integer division: offset 25 with limit 10 reports page 2.
        return (int) (offset / limit);
    }

    @Override
    public int getPageSize() {
        return limit;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public Sort getSort() {
        return sort;
    }

    @Override
    public Pageable next() {
        return new OffsetBasedPageRequest(offset + limit, limit, sort);
    }

    @Override
    public Pageable previousOrFirst() {
        // With offset 5 and limit 10 there is no full page before, so this returns the page at
        // offset 0 instead of a negative offset.
        return hasPrevious() ? new OffsetBasedPageRequest(offset - limit, limit, sort) : first();
    }

    @Override
    public Pageable first() {
        return new OffsetBasedPageRequest(0, limit, sort);
    }

    @Override
    public Pageable withPage(int pageNumber) {
        // Multiplied as long so large page numbers cannot overflow int; page 3 at limit 10 starts
        // at row 30.
        return new OffsetBasedPageRequest((long) pageNumber * limit, limit, sort);
    }

    @Override
    public boolean hasPrevious() {
        return offset >= limit;
    }
}
