/*
 * Stand-in for the Java ME JSON library, which no registry serves: its JSONException,
 * thrown where org.json, which the stand-in hands on to, finds no JSON or no such key.
 */
package org.json.me;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
