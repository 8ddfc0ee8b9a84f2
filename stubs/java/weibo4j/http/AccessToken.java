// Stands in for the access token pair of the microblogging service's Java client library.
package weibo4j.http;

public class AccessToken {
	private final String token, tokenSecret;

	public AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() { return token; }
	public String getTokenSecret() { return tokenSecret; }
}
