// Stands in for the error type of the microblogging service's Java client library; the message
// starts with the service's error code.
package weibo4j;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) { super(msg); }
	public WeiboException(Exception cause) { super(cause.getMessage(), cause); }
	public WeiboException(String msg, Exception cause) { super(msg, cause); }
}
