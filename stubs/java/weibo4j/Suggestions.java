// Stands in for a mention suggestion (id and nickname of a followed user) of the microblogging
// service's Java client library.
package weibo4j;

public class Suggestions {
	final long id;
	final String nickName;

	Suggestions(long id, String nickName) {
		this.id = id;
		this.nickName = nickName;
	}

	public long getId() { return id; }
	public String getNickName() { return nickName; }
}
