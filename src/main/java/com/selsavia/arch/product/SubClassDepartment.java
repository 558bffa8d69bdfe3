package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

/**
 * Sub class of a class department (see {@link ClassDepartment#getSubClassDepartment()}), known by its id.
 */
public class SubClassDepartment implements IXMLalizable {
    /** Child tag of the id; hidden like the other product tags. */
    private static final String[] TAGORDER = { "" };

    private String id;

    public SubClassDepartment() {
        super();
    }

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String[] retrieveTagAttributes() {
        return null;
    }

    public String[] retrieveParameters() {
        return TAGORDER;
    }
}
