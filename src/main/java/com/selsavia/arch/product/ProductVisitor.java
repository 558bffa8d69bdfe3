package com.selsavia.arch.product;

/**
 * ProductVisitor interface provides the method required to be implemented by
 * the user in order to traverse through the products in the Product DB. when
 * the client uses the <code>ProductVisitor</code> to traverse through the
 * ProductDB, there are call backs implemented to invoke user written code
 * visitProduct().
 * 
 * 
 * @see com.selsavia.arch.product.ProductDb
 * 
 */
public interface ProductVisitor {

    /**
     * invoked to signal the start of product visits.
     * 
     * <p>
     * Implementations can provide initialization required prior to the
     * products being visited.
     * </p>
     * 
     * @param productDb
     *            The ProductDb that will be visited.
     * 
     */
    void init(ProductDb productDb);

    /**
     * invoked to visit a particular product in the <code>ProductDb</code>.
     * 
     * <p>
     * the specified product record is one of the product records active in the
     * <code>ProductDb</code>.
     * </p>
     * 
     * @param product
     *            the current active product record to be visited.
     * 
     * @see com.selsavia.arch.product.Product
     * 
     */
    void visitProduct(Product product);

    /**
     * invoked to signal the end of product visits.
     * 
     * <p>
     * Implementations can provide cleanup required following the products
     * being visited.
     * </p>
     * 
     * @param productDb
     *            The ProductDb that was visited.
     * 
     */
    void end(ProductDb productDb);
}
