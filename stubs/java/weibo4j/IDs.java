// Stands in for the id list (friends / followers ids) of the microblogging service's Java client library.
package weibo4j;

public class IDs {
	final long[] ids;

	IDs(long[] ids) { this.ids = ids; }

	public long[] getIDs() { return ids; }
}
