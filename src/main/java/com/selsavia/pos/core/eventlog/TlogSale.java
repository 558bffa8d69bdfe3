/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.selsavia.pos.core.eventlog;

public class TlogSale {
}
