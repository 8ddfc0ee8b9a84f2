// Stands in for the in-memory picture upload of the microblogging service's Java client library.
package weibo4j.http;

public class ImageItem {
	private final byte[] content;

	public ImageItem(byte[] content) { this.content = content; }

	public byte[] getContent() { return content; }
}
