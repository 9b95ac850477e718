/*
 * Stand-in for the Scoreloop client library, which can't be had here: what an achievement is for.
 */
package com.scoreloop.client.android.core.model;

public class Award {
    private final String identifier;

    public Award(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
