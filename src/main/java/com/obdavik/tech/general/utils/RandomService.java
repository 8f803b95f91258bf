package com.obdavik.tech.general.utils;

import java.util.Random;

public class RandomService {

    private static final Random s_random = new Random();

    /**
     * A whole number from min to max, both included.
     */
    public static int rand(int min, int max) {
        return min + s_random.nextInt(max - min + 1);
    }
}
