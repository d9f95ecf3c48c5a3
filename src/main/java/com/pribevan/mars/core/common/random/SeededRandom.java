/*
 * Process-wide pseudo-random integers from one static seed taken from the clock. Every overload
 * advances that shared seed and reduces the 15-bit result, 0 to 32767, by modulo.
 */
package com.pribevan.mars.core.common.random;

public class SeededRandom
{
    private static int seed;
    
    static {
        SeededRandom.seed = (int)(System.currentTimeMillis() % 2147483648L);
    }
    
    // Linear congruential step; returns bits 16..30 of the new seed.
    private static int advanceSeed() {
        return (SeededRandom.seed = SeededRandom.seed * 214013 + 2531011) >> 16 & 0x7FFF;
    }
    
    public static int nextInt() {
        return advanceSeed() % 100;
    }
    
    public static int nextInt(final int upper) {
        if (upper <= 0) {
            return 0;
        }
        return advanceSeed() % upper;
    }
    
    /**
     * Yields lower to upper-1, and returns lower if upper <= lower.
     */
    public static int nextInt(final int lower, final int upper) {
        return lower + nextInt(upper - lower);
    }
}
