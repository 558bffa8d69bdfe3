package com.selsavia.arch.datatypes;

import com.selsavia.arch.util.xml.XMLString;

/**
 * Defines the methods that all Product Mix implementations must support.
 * 
 */
public interface IProductMix {
    /**
     * Finalize the product mix for this session.
     * 
     */
    void close();

    /**
     * Update the product mix using the provided order summary.
     * 
     * @param order
     *            The order summary to update data from.
     */
    void update(IOrderSummary order);

    /**
     * Converts the product mix into its XML string representation
     * 
     * @param xmlString
     *            The <code>XMLString</code> to receive the XML representation.
     */
    void toXML(XMLString xmlString);

    /**
     * Login an operator to the product mix and initialize the current login
     * time data.
     * 
     * @param operator
     */
    public void login(ICrewMember operator);

    /**
     * Finalize the current operator session.
     * 
     */
    public void logout();

    /**
     * Returns the rgister this IProductMix is connected with.
     * 
     * @return the rgister this IProductMix is connected with.
     */
    public IRegister getRegister();

    /**
     * Returns the total quantity sold of a product in a given business day.
     * 
     * @param prodCode
     *            The product code
     * 
     * @param businessDay
     *            The business day
     * 
     * @return The total quantity sold of the product.
     */
    public int getSoldQuantity(int prodCode, String businessDay);

    /**
     * Returns the Product Mix POD Id.
     * 
     * @return the Product Mix POD Id.
     */
    public int getPodId();
}
