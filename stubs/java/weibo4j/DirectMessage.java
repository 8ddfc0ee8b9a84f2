// Stands in for the direct message model of the microblogging service's Java client library.
package weibo4j;

import java.util.Date;

public class DirectMessage extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	String text;
	User sender, recipient;

	public int getId() { return (int) id; }
	public Date getCreatedAt() { return createdAt; }
	public String getText() { return text; }
	public User getSender() { return sender; }
	public User getRecipient() { return recipient; }
	public int getSenderId() { return (int) sender.id; }
	public int getRecipientId() { return (int) recipient.id; }
	public String getSenderScreenName() { return sender.name; }
	public String getRecipientScreenName() { return recipient.name; }
}
