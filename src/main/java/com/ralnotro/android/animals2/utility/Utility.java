package com.ralnotro.android.animals2.utility;

import android.graphics.Color;

import java.util.Random;

public class Utility {

    private static int sRandomColor = generateRandomColor();

    // A random hue, saturated and dark enough that a lighter shade of it still stands out.
    public static int generateRandomColor() {
        sRandomColor = Color.HSVToColor(new float[]{new Random().nextInt(360), 0.7f, 0.8f});
        return sRandomColor;
    }

    public static int getRandomColor() {
        return sRandomColor;
    }
}
