/*
 * Computes the bounds of one page from a record count, a page size and a requested page index. The
 * page size is raised to at least 1 and the index is clamped to the existing pages, so getStart
 * and getEnd stay inside the records for a non-negative count.
 */
package com.topcmm.core.util;

/**
 * One page of a list: pages count from 0, the page number is clamped to the existing pages.
 */
public final class Pagination {
	private final int totalRecords;
	private final int pageSize;
	private final int totalPages;
	private final int pageNumber;

	public Pagination(final int totalRecords, final int pageSize, final int pageNumber) {
		this.totalRecords = totalRecords;
		this.pageSize = pageSize < 1 ? 1 : pageSize;
		// Ceiling division, for example 25 records with size 10 gives (25 + 9) / 10 = 3 pages.
		this.totalPages = (totalRecords + this.pageSize - 1) / this.pageSize;
		// With no records the page stays 0 rather than becoming totalPages - 1 = -1.
		if (this.totalPages == 0 || pageNumber < 0) {
			this.pageNumber = 0;
		} else if (pageNumber > this.totalPages - 1) {
			this.pageNumber = this.totalPages - 1;
		} else {
			this.pageNumber = pageNumber;
		}
	}

	public final int getTotalPages() {
		return this.totalPages;
	}

	public final int getPageSize() {
		return this.pageSize;
	}

	public final int getPageNumber() {
		return this.pageNumber;
	}

	public final int getTotalRecords() {
		return this.totalRecords;
	}

	public final int getStart() {
		return this.pageNumber * this.pageSize;
	}

	/**
	 * Exclusive end of the page.
	 */
	public final int getEnd() {
		// Cuts the last page short, for example page 2 of 25 records with size 10 gives start 20
		// and end min(30, 25) = 25.
		return Math.min(getStart() + this.pageSize, this.totalRecords);
	}
}
