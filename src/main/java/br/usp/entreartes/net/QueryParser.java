/*
 * Splits a URL query string into a key-to-decoded-value map once, in the constructor, and answers
 * later lookups from that map. advance moves over '&'-separated pairs and clears the cached key
 * and value, so getKey and decodeValue are valid only after it returns true. A repeated key keeps
 * its last value, and a key without '=' maps to null.
 */
package br.usp.entreartes.net;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class QueryParser {
    private final String query;
    private String value;
    private String key;
    private int keyEnd;
    /**
     * -1 means no pair has been read yet, so the first pair starts at index 0.
     */
    private int pairEnd = -1;
    private int pairStart;
    private Map<String, String> params = new HashMap<String, String>();

    public QueryParser(String query) {
        this.query = query;
        while (advance()) {
            params.put(getKey(), decodeValue());
        }
    }

    private String getKey() {
        if (key == null) {
            key = query.substring(pairStart, keyEnd);
        }

        return key;
    }

    private String decodeValue() {
        if (value == null) {
            if (keyEnd == pairEnd) {
                return null;
            } else {
                try {
                    value = URLDecoder.decode(query.substring(keyEnd + 1, pairEnd));
                } catch (Exception e) {
                    // A malformed escape such as a lone '%' makes the decoder throw, and that
                    // surfaces as an Error from the constructor.
                    throw new Error(e);
                }
            }
        }
        return value;
    }

    private boolean advance() {
        // A null query throws NullPointerException here, during construction.
        int end = query.length();
        int next;
        while (pairEnd != end) {
            pairStart = pairEnd == -1 ? 0 : pairEnd + 1;
            next = query.indexOf('&', pairStart);
            pairEnd = next == -1 ? end : next;
            if (pairEnd > pairStart) { // if we start with & for example
                next = query.indexOf('=', pairStart);
                // For "a&b=2", the first pair spans [0,1) but the first '=' is at index 3, past
                // pairEnd, so keyEnd becomes 1 and "a" gets no value.
                keyEnd = next == -1 || next > pairEnd ? pairEnd : next;
                key = null;
                value = null;
                return true; // new pair
            }
        }
        return false; // end
    }

    public String lookup(String query) {
        return params.get(query);
    }
}
