package com.belbeza.lucid.mobile.core.utils;

import com.belbeza.lucid.mobile.core.model.NumericInputHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads numeric inputs: a single value ("5") or a range ("2-5.5", in either order).
 */
public class NumericInputUtils {

    private static final Pattern INPUT =
            Pattern.compile("\\s*(-?\\d*\\.?\\d+)\\s*(?:-\\s*(-?\\d*\\.?\\d+)\\s*)?");

    /**
     * @return the input; one that holds NaN when the text is empty or not a number or range
     */
    public static NumericInputHolder parseInput(String text) {
        Matcher matcher = (text != null) ? INPUT.matcher(text) : null;
        if (matcher == null || !matcher.matches()) {
            return new NumericInputHolder(Double.NaN, Double.NaN);
        }

        double first = Double.parseDouble(matcher.group(1));
        double second = (matcher.group(2) != null) ? Double.parseDouble(matcher.group(2)) : first;
        return new NumericInputHolder(Math.min(first, second), Math.max(first, second));
    }
}
