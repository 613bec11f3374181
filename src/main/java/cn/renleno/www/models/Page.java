/*
 * Pagination state built from an offset and a page size, with derived page numbers.
 */
package cn.renleno.www.models;

public class Page {
	private int start;
	private int limit;
	private int total;

	public Page(int start, int limit) {
		this.start = start;
		// Forces the page size to at least 1, so the divisions below cannot divide by zero.
		this.limit = (limit <= 0) ? 1 : limit;
	}

	public Page(int start, int limit, int total) {
		this.start = start;
		this.limit = (limit <= 0) ? 1 : limit;
		// The two-argument constructor leaves total at 0, so its total page count and nextStart
		// are both 0.
		this.total = total;
	}

	public int getCurrentPage() {
		// One-based page number: start 20 with limit 10 gives 30 / 10 = 3.
		return (start + limit) / limit;
	}

	public int getTotalPage() {
		// Rounds up; total 25 with limit 10 gives 34 / 10 = 3 pages.
		return (total + limit - 1) / limit;
	}

	public int nextStart() {
		// Returns 0 once the next offset reaches total, so paging starts again from the beginning.
		return ((start + limit) < total) ? (start + limit) : 0;
	}

	public int getStart() {
		return start;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotal() {
		return total;
	}
}
