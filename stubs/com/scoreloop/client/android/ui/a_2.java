/*
 * Stand-in for the Scoreloop client library, which can't be had here: the shared client. It holds
 * the scores posted online, the scores kept locally and the achievements in memory for the life of
 * the process.
 */
package com.scoreloop.client.android.ui;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final List<Score> onlineScores = new ArrayList<Score>();
    private final List<Score> localScores = new ArrayList<Score>();
    private final Map<String, Achievement> achievements = new HashMap<String, Achievement>();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Posts a score online for a mode. */
    public void a(Double result, Integer mode) {
        Score score = new Score(result, null);
        score.setMode(mode);
        onlineScores.add(score);
    }

    /** Keeps a score locally, or posts it online when local is false. */
    public void a(Score score, Boolean local) {
        (local ? localScores : onlineScores).add(score);
    }

    /** Loads the achievements; here they are already held in memory. */
    public void o() {
    }

    /** The player's achievement for an award. */
    public Achievement b(String awardId) {
        Achievement achievement = achievements.get(awardId);
        if (achievement == null) {
            achievement = new Achievement(new Award(awardId));
            achievements.put(awardId, achievement);
        }
        return achievement;
    }

    /** Marks an award achieved. */
    public void a(String identifier) {
        b(identifier).setAchieved();
    }

    /** The scores of the global (online) or local table, best first. */
    public List<Score> scores(boolean local) {
        List<Score> table = new ArrayList<Score>(local ? localScores : onlineScores);
        table.sort((first, second) -> second.getResult().compareTo(first.getResult()));
        return table;
    }
}
