package com.tsystems.odx.V201;

import java.util.ArrayList;
import java.util.List;

import odx201.BASEVARIANT;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.GLOBALNEGRESPONSE;
import odx201.PARAM;
import odx201.PARAMS;

import org.apache.xmlbeans.XmlObject;

/**
 * The elements visible in one diag layer (or multiple ECU job spec): its own, and those it inherits
 * through its PARENT-REFS, less the NOT-INHERITED ones. An own element hides an inherited one of
 * the same SHORT-NAME; among parents, the first in PARENT-REFS order wins.
 */
public interface IF_InheritanceResolver {

    /** The target of a link (ID-REF) or of a short-name reference (SNREF). */
    XmlObject getElement(XmlObject ref);

    DIAGCOMM[] getDiagComms();

    DIAGCOMM getDiagComm(String shortName);

    DIAGVARIABLE[] getDiagVariables();

    DIAGVARIABLE getDiagVariable(String shortName);

    DOPBASE[] getDops();

    DOPBASE getDop(String shortName);

    /** The DOP that the parameter's DOP-REF or DOP-SNREF names, or null. */
    DOPBASE getDopForParam(PARAM param);

    GLOBALNEGRESPONSE[] getGlobNegResponses();

    /**
     * The parameters of a PARAMS, INPUT-PARAMS, OUTPUT-PARAMS or NEG-OUTPUT-PARAMS element added to
     * list (a new one for null), each PARAM of a STRUCTURE followed by the parameters of that
     * structure.
     */
    ArrayList getParams(XmlObject params, ArrayList list);

    /** The summed bit length of the parameters; negative (minus the minimum) if it is variable. */
    long getBitlenByParams(PARAMS params);

    /** The first BASE-VARIANT among the involved layers, or null. */
    BASEVARIANT getBaseVariant();

    /** The layer itself and its parents up the hierarchy. */
    List<DIAGLAYER> getInvolvedLayers();
}
