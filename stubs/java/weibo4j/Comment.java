// Stands in for the comment model of the microblogging service's Java client library.
package weibo4j;

import java.util.Date;

public class Comment extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	String text;
	User user, replyTo; // replyTo: author of the comment answered, null when none
	Status status;

	public long getId() { return id; }
	public Date getCreatedAt() { return createdAt; }
	public String getText() { return text; }
	public User getUser() { return user; }
	public Status getStatus() { return status; }

	@Override
	public boolean equals(Object o) { return o instanceof Comment && ((Comment) o).id == id; }
	@Override
	public int hashCode() { return (int) id; }
}
