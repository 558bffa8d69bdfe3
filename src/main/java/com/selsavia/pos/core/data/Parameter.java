/*
 * Holds a mutable name/value pair for an action; the no-argument constructor leaves both null
 * until the setters run.
 */
package com.selsavia.pos.core.data;

import com.selsavia.arch.datatypes.IActionParameter;
import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * A name and value pair of an {@link Action}.
 */
public class Parameter implements IActionParameter, IXMLalizable {

    private String name;
    private String value;

    public Parameter() {
    }

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Both IXMLalizable hooks supply null rather than an empty array.
     */
    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {
        return null;
    }
}
