/*
 * Holds a long numerator and denominator and scales ints by them with truncating long division.
 * Each operation returns 0 instead of throwing when its divisor is 0.
 */
package com.zalvavik.whitelabel.component.model;

/**
 * A mutable numerator/denominator pair with integer results.
 */
public class Fraction extends Number {

    private long numerator;
    private long denominator;

    public Fraction(long numerator, long denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public void setNumerator(int numerator) {
        this.numerator = numerator;
    }

    public void setDenominator(int denominator) {
        this.denominator = denominator;
    }

    /**
     * @return value * numerator / denominator
     */
    public int of(int value) {
        // The multiplication is done in long because numerator is long, so the product need not
        // fit in an int before dividing. For example, Fraction(3, 4).of(10) is 30 / 4 = 7.
        return denominator == 0 ? 0 : (int) (value * numerator / denominator);
    }

    /**
     * @return value * denominator / numerator
     */
    public int inverseOf(int value) {
        // Fraction(3, 4).inverseOf(10) is 40 / 3 = 13, truncated toward zero.
        return numerator == 0 ? 0 : (int) (value * denominator / numerator);
    }

    @Override
    public int intValue() {
        // Narrows the truncated long quotient to int.
        return (int) longValue();
    }

    @Override
    public long longValue() {
        return denominator == 0 ? 0 : numerator / denominator;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        return denominator == 0 ? 0 : (double) numerator / denominator;
    }
}
