// Stands in for the paging parameters of the microblogging service's Java client library: count
// per page, page number, since_id (strictly newer) and max_id (not newer).
package weibo4j;

public class Paging {
	int page = 1, count;
	long sinceId, maxId;

	public Paging() {
	}

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	public Paging count(int count) { this.count = count; return this; }
	public Paging sinceId(long sinceId) { this.sinceId = sinceId; return this; }
	public Paging maxId(long maxId) { this.maxId = maxId; return this; }
	public void setSinceId(long sinceId) { this.sinceId = sinceId; }
}
