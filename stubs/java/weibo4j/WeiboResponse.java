// Stands in for the base class of the models in the microblogging service's Java client library
// (package weibo4j); the models here are filled by the in-process MicroblogService.
package weibo4j;

import java.io.Serializable;
import java.util.Date;

public class WeiboResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	long id;
	Date createdAt;
}
