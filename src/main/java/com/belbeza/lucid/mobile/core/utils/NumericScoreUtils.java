package com.belbeza.lucid.mobile.core.utils;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

/**
 * Compares numeric inputs with the ranges of numeric scores.
 */
public class NumericScoreUtils {

    /**
     * @return true when the input value, or any part of the input range, lies in [min, max]
     */
    public static boolean compareInput(double min, double max, NumericInputHolder input) {
        return input.getLower().getValue() <= max && input.getUpper().getValue() >= min;
    }
}
