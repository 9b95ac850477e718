/*
 * Stand-in for the Scoreloop client library, which can't be had here: the leaderboard screen. It
 * lists the local table when started with "leaderboard" 3, else the global one.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scoreloop.client.android.core.model.Score;

public class LeaderboardsScreenActivity extends Activity {
    private static final String[] MODE_NAMES = {"Атака времени", "Выживание", "Головоломка"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean local = getIntent().getIntExtra("leaderboard", -1) == 3;
        StringBuilder text = new StringBuilder(local ? "Локальная таблица\n\n" : "Глобальная таблица\n\n");
        int place = 1;
        for (Score score : a_2.a().scores(local)) {
            text.append(place++).append(". ").append(score.getResult().intValue())
                    .append(" - ").append(MODE_NAMES[score.getMode()]).append('\n');
        }
        if (place == 1) {
            text.append("Нет результатов");
        }
        TextView list = new TextView(this);
        list.setTextSize(22);
        list.setText(text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
