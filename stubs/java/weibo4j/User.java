// Stands in for the user model of the microblogging service's Java client library.
package weibo4j;

import java.net.URL;

public class User extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	String name, location = "", description = "", gender = "n";
	URL url, profileImageURL;
	boolean verified;
	int followersCount, friendsCount, statusesCount, favouritesCount;

	public long getId() { return id; }
	public String getName() { return name; }
	/**
	 * The screen name is simply the name field in this stub, while the library reads screen_name
	 * into a separate field.
	 */
	public String getScreenName() { return name; }
	public String getLocation() { return location; }
	public String getDescription() { return description; }
	public String getGender() { return gender; }
	public URL getURL() { return url; }
	public URL getProfileImageURL() { return profileImageURL; }
	public boolean isVerified() { return verified; }
	public int getFollowersCount() { return followersCount; }
	public int getFriendsCount() { return friendsCount; }
	public int getStatusesCount() { return statusesCount; }
	public int getFavouritesCount() { return favouritesCount; }

	@Override
	public boolean equals(Object o) { return o instanceof User && ((User) o).id == id; }
	@Override
	public int hashCode() { return (int) id; }
}
