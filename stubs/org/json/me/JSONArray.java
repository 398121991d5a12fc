/*
 * Stand-in for the Java ME JSON library, which no registry serves: its JSONArray, with only
 * the members that the MIDlet calls, handing the work on to org.json.
 */
package org.json.me;

public class JSONArray {

    private final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public JSONArray(String text) throws JSONException {
        try {
            json = new org.json.JSONArray(text);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public int length() {
        return json.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(index));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }
}
