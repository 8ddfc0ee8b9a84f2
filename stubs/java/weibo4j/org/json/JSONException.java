// Stands in for the JSON error type bundled with the microblogging service's Java client library.
package weibo4j.org.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	JSONException(Exception cause) { super(cause.getMessage(), cause); }
}
