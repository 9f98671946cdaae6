/*
 * Runs one game on a square grid: every tile has one colour except a single lighter tile. Tapping
 * the lighter tile raises the level and score and deals a fresh board, and tapping any other tile
 * ends the game. Level, score and grid side arrive as intent extras. The best score for each side
 * length is kept in Preferences, and the end of a game is reported with RESULT_OK.
 */
package com.ralnotro.android.animals2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralnotro.android.animals2.R;
import com.ralnotro.android.animals2.utility.Preferences;
import com.ralnotro.android.animals2.utility.Utility;

import java.util.Random;

public class PlayActivity extends Activity {

    private final Random mRandom = new Random();
    private Preferences mPreferences;
    private ToneGenerator mToneGenerator;
    private GridLayout mGrid;
    private int mLevel;
    private int mScore;
    /**
     * Tiles per side, 3 when the extra is absent; it is also the key for the stored best score and
     * the points each find is worth.
     */
    private int mSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mPreferences = new Preferences(this);
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        mLevel = getIntent().getIntExtra("INTENT_ACTUAL_LEVEL", 0);
        mScore = getIntent().getIntExtra("INTENT_ACTUAL_SCORE", 0);
        mSize = getIntent().getIntExtra("INTENT_ACTUAL_SIZE", 3);
        mGrid = findViewById(R.id.play_grid);
        dealBoard();
    }

    @Override
    protected void onDestroy() {
        mToneGenerator.release();
        super.onDestroy();
    }

    private void dealBoard() {
        ((TextView) findViewById(R.id.play_level_text)).setText(getString(R.string.play_level, mLevel));
        ((TextView) findViewById(R.id.play_score_text)).setText(getString(R.string.play_score, mScore));
        int color = Utility.getRandomColor();
        // The odd tile's index is drawn from 0 to mSize*mSize-1, so on a 3-wide grid any of the 9
        // tiles can be it.
        int odd = mRandom.nextInt(mSize * mSize);
        mGrid.removeAllViews();
        for (int i = 0; i < mSize * mSize; i++) {
            boolean isOdd = i == odd;
            View tile = new View(this);
            tile.setBackgroundColor(isOdd ? lighterShade(color, mLevel) : color);
            tile.setOnClickListener(v -> onTileTapped(isOdd));
            // The row is i / mSize and the column is i % mSize, so with mSize 3 tile 5 lands in
            // row 1, column 2; weight 1 with zero width and height gives every tile an equal
            // share.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / mSize, 1f), GridLayout.spec(i % mSize, 1f));
            params.width = 0;
            params.height = 0;
            params.setMargins(4, 4, 4, 4);
            mGrid.addView(tile, params);
        }
    }

    // Each level brings the shade closer to the colour, yet it stays at least one step lighter in each channel.
    private static int lighterShade(int color, int level) {
        // Level 0 gives a step of 50 and level 8 gives 10; from level 98 on, 100/(level+2) is 1 or
        // less, so the step stays at 1.
        int step = Math.max(1, 100 / (level + 2));
        return Color.rgb(Math.min(255, Color.red(color) + step), Math.min(255, Color.green(color) + step),
                Math.min(255, Color.blue(color) + step));
    }

    private void onTileTapped(boolean isOdd) {
        if (isOdd) {
            mLevel++;
            // Each find is worth the side length, so on a 4-wide grid three finds score 12.
            mScore += mSize;
            if (mPreferences.isSound()) {
                mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
            }
            dealBoard();
        } else {
            // The record is kept per grid size and replaced only when beaten; an equal score
            // leaves it as it is.
            if (mScore > mPreferences.getBestScore(mSize)) {
                mPreferences.setBestScore(mSize, mScore);
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
