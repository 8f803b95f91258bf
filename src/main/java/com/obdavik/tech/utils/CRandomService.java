package com.obdavik.tech.utils;

import com.obdavik.tech.general.utils.RandomService;

import java.util.Arrays;
import java.util.Collections;

public class CRandomService {

    /**
     * A whole number from min to max, both included.
     */
    public int rand(int min, int max) {
        return RandomService.rand(min, max);
    }

    /**
     * Shuffles the array in place.
     */
    public void shuffle(Object[] array) {
        Collections.shuffle(Arrays.asList(array));
    }
}
