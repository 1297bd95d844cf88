package com.belbeza.lucid.mobile.core.model;

/**
 * A numeric input: a single value (lower and upper the same) or a range. An empty input holds NaN.
 */
public class NumericInputHolder {

    private final Value lower;

    private final Value upper;

    public NumericInputHolder(double lower, double upper) {
        this.lower = new Value(lower);
        this.upper = new Value(upper);
    }

    public Value getLower() {
        return lower;
    }

    public Value getUpper() {
        return upper;
    }

    /**
     * The form that NumericInputUtils.parseInput reads back: "" when empty, "5" or "2-5.5".
     */
    @Override
    public String toString() {
        if (Double.isNaN(upper.getValue())) {
            return "";
        }
        if (lower.getValue() == upper.getValue()) {
            return lower.toString();
        }
        return lower + "-" + upper;
    }

    /**
     * One bound of the input.
     */
    public static class Value {

        private final double value;

        public Value(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return (value == Math.rint(value)) ? Long.toString((long) value) : Double.toString(value);
        }
    }
}
