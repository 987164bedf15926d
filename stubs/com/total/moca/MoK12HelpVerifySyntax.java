/*
 * Replacement of the outside Monte Carlo Petri-net engine "com.total.moca", which cannot be had:
 * a small working engine written for this project from its callers. Not the original engine.
 */
package com.total.moca;

/**
 * Helper for a syntax-only check of some code: no name is looked up.
 */
public class MoK12HelpVerifySyntax implements MoK12HlpVerifyCode {
    private String _code = "";
    private int _target = 1;

    public MoK12HelpVerifySyntax() {
    }

    public void setCode(String code) {
        _code = (code == null) ? "" : code;
    }

    public void setTarget(int target) {
        _target = target;
    }

    @Override
    public String getCode() {
        return _code;
    }

    @Override
    public int getTarget() {
        return _target;
    }

    /** Syntax only. */
    @Override
    public int getVerify() {
        return 1;
    }

    /** Any name is taken as a float variable of unknown value. */
    @Override
    public String findVariable(String name) {
        return "F";
    }

    /** Any place is taken as empty. */
    @Override
    public int findPlace(int number) {
        return 0;
    }

    @Override
    public String findTab(int number) {
        return "";
    }

    /** Any table is taken as a float table of unknown size. */
    @Override
    public String findTab(String name) {
        return "F[]${}";
    }

    @Override
    public double getMissionTime() {
        return 0;
    }

    /** A syntax-only check keeps no message: the errors come as MocaException. */
    @Override
    public void printMsgDebug(String message) {
    }
}
