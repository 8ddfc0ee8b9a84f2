// Stands in for the search query of the microblogging service's Java client library.
package weibo4j;

public class Query {
	final String query;

	public Query(String query) { this.query = query; }
}
