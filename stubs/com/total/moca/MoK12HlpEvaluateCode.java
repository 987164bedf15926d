/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

/**
 * Callbacks through which {@link MoKSimulator#evaluateCode} reads the code and resolves the names
 * it meets. A callback may throw an unchecked exception: the engine lets it through.
 */
public interface MoK12HlpEvaluateCode {
    /** Code to evaluate or to check. */
    String getCode();

    /**
     * Encoding of a variable: type letter {@code B}, {@code I} or {@code F}, then {@code =value}
     * for a constant, {@code $value} for a variable, or nothing when the value is not known.
     */
    String findVariable(String name);

    /** Marking of the place with this ID, -1 when there is no such place. */
    int findPlace(int number);

    /** Cell values of the table with this number, separated by commas, or null. */
    String findTab(int number);

    /** Encoding of a table: e.g. {@code F[2]${1.0,2.0}} ({@code ={} for a flow table). */
    String findTab(String name);

    /** Mission time in hours, the value of {@code time()} during an evaluation. */
    double getMissionTime();

    /** Message of the engine during the evaluation. */
    void printMsgDebug(String message);
}
