// Stands in for the status (post) model of the microblogging service's Java client library.
package weibo4j;

import java.util.Date;

public class Status extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	String text, source;
	String thumbnail_pic = "", bmiddle_pic = "", original_pic = "";
	User user;
	Status retweeted_status;
	long parent; // the status reposted directly, 0 when none
	private Count count;

	public long getId() { return id; }
	public Date getCreatedAt() { return createdAt; }
	public String getText() { return text; }
	public String getSource() { return source; }
	public String getThumbnail_pic() { return thumbnail_pic; }
	public String getBmiddle_pic() { return bmiddle_pic; }
	public String getOriginal_pic() { return original_pic; }
	public User getUser() { return user; }
	public Status getRetweet_status() { return retweeted_status; }
	public Count getCount() { return count; }
	public void setCount(Count count) { this.count = count; }
}
