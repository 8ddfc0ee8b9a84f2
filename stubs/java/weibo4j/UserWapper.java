// Stands in for the cursor page of users of the microblogging service's Java client library;
// the next cursor is 0 after the last page.
package weibo4j;

import java.util.List;

public class UserWapper {
	final List<User> users;
	final long nextCursor;

	UserWapper(List<User> users, long nextCursor) {
		this.users = users;
		this.nextCursor = nextCursor;
	}

	public List<User> getUsers() { return users; }
	public long getNextCursor() { return nextCursor; }
}
