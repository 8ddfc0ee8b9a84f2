// Stands in for the JSON array bundled with the microblogging service's Java client library;
// a thin wrapper over the platform's org.json.
package weibo4j.org.json;

public class JSONArray {
	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) { this.array = array; }

	public int length() { return array.length(); }

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}
}
