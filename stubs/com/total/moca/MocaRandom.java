/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

/**
 * Random numbers of the engine (SplitMix64): the whole state is one long, so a state can be kept
 * and put back (stepping back in the interactive simulation, seeds of the histories).
 */
final class MocaRandom {
    private long _state;

    MocaRandom(long seed) {
        _state = seed;
    }

    long getState() {
        return _state;
    }

    void setState(long s) {
        _state = s;
    }

    long nextLong() {
        long z = (_state += 0x9E3779B97F4A7C15L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** Uniform in [0, 1). */
    double nextDouble() {
        return (nextLong() >>> 11) * 0x1.0p-53;
    }

    /** Uniform in (0, 1]. */
    double nextOpen() {
        return 1.0 - nextDouble();
    }

    /** Standard normal draw (Box-Muller). */
    double nextGaussian() {
        double u1 = nextOpen();
        double u2 = nextDouble();
        return Math.sqrt(-2 * Math.log(u1)) * Math.cos(2 * Math.PI * u2);
    }

    /** Log-normal draw of the given mean and error factor (sigma = ln(EF)/1.645). */
    double nextLogNormal(double mean, double ef) {
        double sigma = (ef > 1) ? Math.log(ef) / 1.645 : 0;
        double mu = Math.log(mean) - sigma * sigma / 2;
        return Math.exp(mu + sigma * nextGaussian());
    }
}
