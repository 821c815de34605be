package com.tsystems.checker;

import org.apache.xmlbeans.XmlObject;

/** Takes the findings of the rules. */
public interface IF_MessageQueue {

    /**
     * @param rule the rule's class name
     * @param id the message id, such as "A003-1"
     * @param message the text in the chosen language
     * @param level 1 warning, 2 error
     * @param rtRelevant the rule's RT relevance
     * @param element the element the finding points at, may be null
     */
    void writeMessage(String rule, String id, String message, int level, boolean rtRelevant,
            XmlObject element);
}
