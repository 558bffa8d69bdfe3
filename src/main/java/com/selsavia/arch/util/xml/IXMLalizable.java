/*
 * Serializable type that supplies its tag attributes and parameters as string arrays.
 */
package com.selsavia.arch.util.xml;

import java.io.Serializable;

public interface IXMLalizable extends Serializable {
    String[] retrieveTagAttributes();
    String[] retrieveParameters();
}
