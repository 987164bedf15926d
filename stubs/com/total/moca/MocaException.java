/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers (see MocaNetReader for the
 * syntax it reads). Not the original engine.
 */
package com.total.moca;

/**
 * Error of the engine: syntax error in a net or in code, evaluation error, simulation error.
 * Messages start with {@code line N : } (net text) or {@code line N (char M) : } (code).
 */
public class MocaException extends Exception {
    private static final long serialVersionUID = 1L;

    public MocaException(String message) {
        super(message);
    }

    public MocaException(String message, Throwable cause) {
        super(message, cause);
    }
}
