/*
 * Stand-in for the Java ME JSON library, which no registry serves: its JSONObject, with only
 * the members that the MIDlet calls, handing the work on to org.json.
 */
package org.json.me;

public class JSONObject {

    private final org.json.JSONObject json;

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    public JSONObject(String text) throws JSONException {
        try {
            json = new org.json.JSONObject(text);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    /** The text of whatever value stands under the key. */
    public String getString(String key) throws JSONException {
        try {
            return json.get(key).toString();
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    /**
     * Returns nothing in this stub, unlike the library's put, which returns the object for
     * chaining.
     */
    public void put(String key, Object value) throws JSONException {
        try {
            json.put(key, value);
        } catch (org.json.JSONException ex) {
            throw new JSONException(ex.getMessage());
        }
    }

    public String toString() {
        return json.toString();
    }

    public String toString(int indentFactor) {
        return json.toString(indentFactor);
    }
}
