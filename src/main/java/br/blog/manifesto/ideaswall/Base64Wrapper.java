/*
 * Encodes bytes as standard Base64 text with '=' padding, taking three bytes at a time into one
 * 24-bit group; empty input gives an empty string, and null input throws NullPointerException at
 * data.length.
 */
package br.blog.manifesto.ideaswall;

public class Base64Wrapper {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            // up to three bytes make one group of 24 bits, written as four characters
            int left = data.length - i;
            int b = (data[i] & 0xff) << 16;
            if (left > 1) {
                b |= (data[i + 1] & 0xff) << 8;
            }
            if (left > 2) {
                b |= data[i + 2] & 0xff;
            }
            sb.append(ALPHABET.charAt((b >> 18) & 63));
            sb.append(ALPHABET.charAt((b >> 12) & 63));
            // With two bytes left the group gives three characters and one '='; with one byte
            // left, two characters and '=='.
            sb.append(left > 1 ? ALPHABET.charAt((b >> 6) & 63) : '=');
            sb.append(left > 2 ? ALPHABET.charAt(b & 63) : '=');
        }
        return sb.toString();
    }
}
