/*
 * Typed getters and setters over the private SharedPreferences file named preferences, holding
 * premium, consent, launch count, rating, sound and best-score state. Every setter uses apply, so
 * a new value is visible to readers at once and written to disk in the background. Context returns
 * one shared object per file name, so separate Preferences instances see each other's writes.
 */
package com.ralnotro.android.animals2.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public boolean getPremium() {
        return mPreferences.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        mPreferences.edit().putBoolean("premium", premium).apply();
    }

    public int getLaunch() {
        return mPreferences.getInt("launch", 0);
    }

    public void setLaunch(int launch) {
        mPreferences.edit().putInt("launch", launch).apply();
    }

    public int getGameReturned() {
        return mPreferences.getInt("game_returned", 0);
    }

    public void setGameReturned(int gameReturned) {
        mPreferences.edit().putInt("game_returned", gameReturned).apply();
    }

    public boolean isPrivacy() {
        return mPreferences.getBoolean("privacy", false);
    }

    public void setPrivacy(boolean privacy) {
        mPreferences.edit().putBoolean("privacy", privacy).apply();
    }

    public boolean isNotificationDialog() {
        return mPreferences.getBoolean("notification_dialog", false);
    }

    public void setNotificationDialog(boolean notificationDialog) {
        mPreferences.edit().putBoolean("notification_dialog", notificationDialog).apply();
    }

    public boolean isRated() {
        return mPreferences.getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        mPreferences.edit().putBoolean("rated", rated).apply();
    }

    /**
     * Sound is the one flag that defaults to true, so a fresh install plays the beep.
     */
    public boolean isSound() {
        return mPreferences.getBoolean("sound", true);
    }

    public void setSound(boolean sound) {
        mPreferences.edit().putBoolean("sound", sound).apply();
    }

    public int getBestScore(int size) {
        // There is one key per grid size, such as best_score_4 for a 4-wide grid; a size never
        // played reads 0.
        return mPreferences.getInt("best_score_" + size, 0);
    }

    public void setBestScore(int size, int score) {
        mPreferences.edit().putInt("best_score_" + size, score).apply();
    }
}
