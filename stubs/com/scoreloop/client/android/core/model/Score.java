/*
 * Stand-in for the Scoreloop client library, which can't be had here: a score of one game.
 */
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
    private final Double result;
    private int mode;

    public Score(Double result, Map<String, Object> context) {
        this.result = result;
    }

    public Double getResult() {
        return result;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
