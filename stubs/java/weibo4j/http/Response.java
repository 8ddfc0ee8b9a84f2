// Stands in for the HTTP response body of the microblogging service's Java client library.
package weibo4j.http;

import weibo4j.WeiboException;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class Response {
	private final String body;

	public Response(String body) { this.body = body; }

	public JSONObject asJSONObject() throws WeiboException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + body, e);
		}
	}
}
