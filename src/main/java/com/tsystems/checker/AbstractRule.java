package com.tsystems.checker;

import java.io.File;

import odx201.ODX;

import com.tsystems.odx.V201.IF_OdxDataStorage;

/**
 * One checking rule. The Checker creates each rule, calls init once with the rule directory,
 * and then execute for every ODX file. lang is 0 for English and 1 for German.
 */
public abstract class AbstractRule {

    /** Checks one ODX file and writes every finding to mq. */
    public abstract void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang);

    public abstract String getShortDescription(int lang);

    public abstract String getDescription(int lang);

    /** Loads what the rule needs from the rule directory; false drops the rule. */
    public abstract boolean init(File ruleDirectory);

    /** Orders execution: rules with a higher prio run first. */
    public abstract int getPrio();

    /** Whether a finding of this rule matters at run time. */
    public abstract boolean getRTRelevance();

    /** 1 warning, 2 error. */
    public abstract int getLevel();

    public abstract String getRuleVersion();
}
