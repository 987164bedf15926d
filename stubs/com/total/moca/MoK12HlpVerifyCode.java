/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

/**
 * Callbacks of {@link MoKSimulator#verifyCode}: the code, what it is (the target) and how deep the
 * check goes.
 */
public interface MoK12HlpVerifyCode extends MoK12HlpEvaluateCode {
    /**
     * Kind of code: 1 (or 3) expression, 2 condition, 4 (or 5) parallel assignments separated by
     * commas, 7 (or 6) sequential code.
     */
    int getTarget();

    /**
     * 1: syntax only; 2 (or more): the names are also resolved through the callbacks, and
     * assignments to constants are refused.
     */
    int getVerify();
}
