// Stands in for the counts model of the microblogging service's Java client library: comment and
// repost counts of one status (getCounts), or the unread counts of an account (getUnread).
package weibo4j;

public class Count extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	long comments, rt, mentions, dm, followers;

	public long getId() { return id; }
	public long getComments() { return comments; }
	public long getRt() { return rt; }
	public long getMentions() { return mentions; }
	public long getDm() { return dm; }
	public long getFollowers() { return followers; }
}
