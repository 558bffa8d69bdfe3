package com.selsavia.arch.jpos.core.services;

/**
 * Base class for customer order display (COD) device driver services: a line display
 * whose text is a COD view.
 */
public abstract class AbstractCOD extends AbstractCustomerDisplay {
}
