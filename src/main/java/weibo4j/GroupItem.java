/*
 * Turns group data from JSON responses into objects. The package-private constructor reads "id"
 * and "name" from one JSON object and wraps any JSONException in a WeiboException that carries the
 * offending JSON text. constructGroups works on its own: it reads the response's "lists" array and
 * builds GroupInfoItem pairs rather than GroupItem objects, HTML-decoding each name on the way.
 */
package weibo4j;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.org.json.JSONArray;
import weibo4j.org.json.JSONException;
import weibo4j.org.json.JSONObject;

public class GroupItem extends WeiboResponse implements Serializable {
    
    private long id;
    private String name;
    private Weibo weibo;
    
    public long getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }

    GroupItem(JSONObject json) throws WeiboException {
        super();
        init(json);
    }
    
    private void init(JSONObject json) throws WeiboException {
        try {
            id = json.getLong("id");
            name = json.getString("name");
        } catch (JSONException jsone) {
            throw new WeiboException(jsone.getMessage() + ":" + json.toString(),
                    jsone);
        }
    }
   /**
    * An empty "lists" array gives an empty list, while a missing or mistyped one raises
    * WeiboException.
    */
   public static List<GroupInfoItem> constructGroups(Response res) throws WeiboException {
        try {
            JSONArray list = res.asJSONObject().getJSONArray("lists");
            int size = list.length();
            List<GroupInfoItem> groups = new ArrayList<GroupInfoItem>(size);
            for (int i = 0; i < size; i++) {
               // Html.fromHtml turns an entity-encoded name such as "a&amp;b" into "a&b" before it
               // is stored.
               GroupInfoItem itemTemp =new GroupInfoItem(Html.fromHtml(list.getJSONObject(i).getString("name")).toString(),list.getJSONObject(i).getLong("id"));
                groups.add(itemTemp);
            }

            return groups;
        } catch (JSONException jsone) {
            throw new WeiboException(jsone);
        } catch (WeiboException te) {
            throw te;
        }
    }
    static final String[] POSSIBLE_ROOT_NAMES = {"lists"};
   
}
