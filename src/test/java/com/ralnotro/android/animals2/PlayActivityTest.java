/*
 * Robolectric tests of PlayActivity's tile grid: play() starts a game at level 0, score 0 and a
 * given size, tiles() splits the grid's children by whether their colour matches
 * Utility.getRandomColor(), and the tests tap tiles and check the texts, tone, stored best score
 * and finishing that follow.
 */
package com.ralnotro.android.animals2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralnotro.android.animals2.activity.PlayActivity;
import com.ralnotro.android.animals2.utility.Preferences;
import com.ralnotro.android.animals2.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /**
     * Reads back the best score the games store per grid size, and turns sound off before a game.
     */
    private final Preferences mPreferences = new Preferences(RuntimeEnvironment.getApplication());

    private static PlayActivity play(int size) {
        Utility.generateRandomColor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("INTENT_ACTUAL_LEVEL", 0).putExtra("INTENT_ACTUAL_SCORE", 0).putExtra("INTENT_ACTUAL_SIZE", size);
        // setup() takes the activity through create, start and resume to visible, so the grid
        // exists and takes clicks.
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    // The tiles whose colour is not Utility's (odd), or those whose colour is.
    private static List<View> tiles(PlayActivity activity, boolean odd) {
        GridLayout grid = activity.findViewById(R.id.play_grid);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // The inequality equals odd only for differing tiles when odd is true and only for
            // matching ones when it is false; any background but a ColorDrawable makes the cast
            // throw.
            if ((((ColorDrawable) tile.getBackground()).getColor() != Utility.getRandomColor()) == odd) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    private static String text(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oddTileScoresAndOtherTileEndsGameKeepingBestScore() {
        PlayActivity activity = play(3);
        // At size 3 the nine tiles are eight in the common colour and one odd.
        assertEquals(8, tiles(activity, false).size());
        List<View> odd = tiles(activity, true);
        assertEquals(1, odd.size());
        odd.get(0).performClick();
        assertEquals("Level 1", text(activity, R.id.play_level_text));
        assertEquals("Score 3", text(activity, R.id.play_score_text));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, tiles(activity, true).size());
        // The odd tile is now another view, so the tap built a new grid.
        assertNotSame(odd.get(0), tiles(activity, true).get(0));
        tiles(activity, false).get(0).performClick();
        assertEquals(3, mPreferences.getBestScore(3));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A second game at size 3 ends on its first tap from score 0, and the best score stays 3.
        PlayActivity lower = play(3);
        tiles(lower, false).get(0).performClick();
        assertEquals(3, mPreferences.getBestScore(3));
        assertTrue(lower.isFinishing());
    }

    @Test
    public void soundOffPlaysNoTone() {
        // Stored before play(), so it is in place for the whole game.
        mPreferences.setSound(false);
        tiles(play(4), true).get(0).performClick();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
    }
}
