package com.tsystems.odx.V201;

import javax.xml.namespace.QName;

/** The names of the ODX attributes that identify elements and links. */
public final class QNames {

    public static final QName ID = new QName("ID");

    public static final QName ID_REF = new QName("ID-REF");

    public static final QName DOCREF = new QName("DOCREF");

    public static final QName DOCTYPE = new QName("DOCTYPE");

    public static final QName SHORT_NAME = new QName("SHORT-NAME");

    private QNames() {
    }
}
