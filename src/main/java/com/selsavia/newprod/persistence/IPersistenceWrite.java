package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.rtm.RtmMainComponent;
import com.selsavia.newprod.rtm.RtmRoutedOrder;
import com.selsavia.newprod.rtm.RtmStoredComponents;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface for writing commands to permanent storage.
 */
public interface IPersistenceWrite
{
    /**
     * Save a command.
     *
     * @param cmdToSave the ProductionCmd to save.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void save(ProductionCmd cmdToSave)
        throws RecoverableException;

    /**
     * Generates a new sequence number.
     *
     * @return int the new sequence number
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int createNextSeqNo()
        throws RecoverableException;

    /**
     * Remove the commands matching the given date
     *
     * @param d The date, commands older than this date will be deleted
     *
     * @return The number of deleted commands
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int removeCmdsOlderThan(Date d)
        throws RecoverableException;

    /**
     * Completes an order delivery
     *
     * @param seqNr the command sequence number, that corresponds to an order
     *
     * @return number of branches orders removed (-1 the order does not exist in
     * the production database or has already been delivered)
     *
     * @throws RecoverableException if a persistence related error occurs.
     */ 
    public int removeCmdByOrderSeqNo(int seqNr, String initializer)
        throws RecoverableException;

    /**
     * Remove old commands.
     *
     * @return The number of deleted commands.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int removeOldCommands()
        throws RecoverableException;

    /**
     * This method is responsible for saving a segment
     *
     * @param prodId This is the product id to find the segment.
     *
     * @param segDt This is the date corresponding to the segment to be saved.
     *
     * @param segment This is the segment to save.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void save(String prodId, Date segDt, GlobalSegment segment)
        throws RecoverableException;

    /**
     * Saves the specified segment detail.
     *
     * @param prodId This is the product id to find the segment.
     *
     * @param segDt This is the date corresponding to the segment to be saved.
     *
     * @param segment This is the segment to save.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void saveDetail(String prodId, Date segDt, Segment segment)
        throws RecoverableException;

    /**
     * Saves the Repository in the persistence using the given prodId, cfgKey
     *
     * @param prodId This is the product id this repository belongs to.
     *
     * @param cfgKey The key of the repository to use as filter.
     *
     * @param repository The repository to save.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void save(String prodId, String cfgKey, Map repository)
        throws RecoverableException;

    /**
     * Removes non deleted pictures older than the given date
     *
     * @param targetDate The datetime used for deleting pictures CREATED_DATE col.
     *
     * @return int the number of deleted records
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int removePicturesOlderThan(Date targetDate)
        throws RecoverableException;

    /**
     * Requests the persistence to remove a picture
     *
     * @param mvpId This is the multi product grouping.
     *
     * @param picId The picture id comming encoded on the order
     *
     * @return true if deleted, false if otherwise
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public boolean removePicture(String mvpId, String picId)
        throws RecoverableException;

    /**
     * Remove a stored invoice.
     *
     * @param invoiceId - The ID of the invoice to remove.
     *
     * @return boolean - true if delete was done, false otherwise.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public boolean removeInvoice(String invoiceId)
        throws RecoverableException;

    /**
     * Remove all the stored invoices.
     *
     * @return boolean - true if delete was done, false otherwise.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public boolean removeHaltedInvoice()
        throws RecoverableException;

    /**
     * Removes the invoices older than the given date.
     *
     * @param date - The date, invoices older than this date will be deleted.
     * @return int the number of deleted records
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int removeInvoicesOlderThan(Date date)
        throws RecoverableException;

    /**
     * Save/update the data in the cfg table.
     *
     * @param prodId This is the product id to find the config info of.
     * @param key  The key of the configuration.
     * @param data The data to be stored.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void saveConfig(String prodId, String key, String data)
        throws RecoverableException;

    /**
     * Completely removes the specified configuration associated with the prodId and key.
     *
     * @param prodId Prod alias
     * @param key Configuration key.
     * @throws RecoverableException
     */
    public void removeConfig(String prodId, String key)
            throws RecoverableException;

    /**
     * Store the command for execution
     *
     * @param cmd The ProductionCmd saved as delayed
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void saveDelayed(ProductionCmd cmd)
        throws RecoverableException;

    /**
     * Remove the order from the delayed store
     *
     * @param seqNo order's sequence number
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void removeDelayedOrder(int seqNo)
        throws RecoverableException;

    /**
     * Clears all stored delayed orders.
     * 
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void resetDelayedCmdsId()
        throws RecoverableException;

    /**
     * Store a delayed multi order
     *
     * @param delayed The delayed multi order to save.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void saveDelayedMultiOrder(ProductionCmd delayed)
        throws RecoverableException;

    /**
     * Remove the delayed multi order
     *
     * @param id multi order key
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void removeDelayedMultiOrder(String id)
        throws RecoverableException;

    /**
     * Clears all stored delayed multi orders.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public void resetDelayedMultiOrderCmdsId()
        throws RecoverableException;

    /**
     * Removes all configurations whose key matches the given one.
     *
     * @param likeKey Configuration key matching like
     * @throws RecoverableException
     */
    public void removeConfig(String likeKey)
            throws RecoverableException;

    /**
     * Stores all reported grill errors.
     *
     * @param majorMinorSeq   Sequence of order in production (xxx-y).
     * @param prodAlias     Product area's alias.
     * @param errorName     Error message.
     *
     */
    public void saveGrillError(String majorMinorSeq,
                               String prodAlias,
                               int errorName)
            ;

    /**
     * Removes the saved grill error messages older than given date.
     *
     * @param targetDate    Date used to compare the CREATION_DATE column of each command in the
     *                      production queue.
     *
     * @return int the number of deleted records.
     *
     * @throws RecoverableException
     */
    public int removeGrillErrorsOlderThan(Date targetDate)
        throws RecoverableException;

    /**
     *
     * @param seqNo sequence number of the order.
     * @param params [0] ID for the auxiliary kvs,
     *               [1] Account mode for the order.
     *
     * @throws RecoverableException If an error occurs while accessing the persistence, this exception
     *                              will be thrown.
     */
    public int setAccountMode(int seqNo, String[] params)
            throws RecoverableException;

    public void insertParkingLocation(int accountId, String orderId) throws SQLException;

    public void updateParkingLocation(String orderId, String parkingLocation) throws SQLException;

    void manualMaintenance(int task);

    int removeOldMobileDTCommands() throws RecoverableException;

    public void saveSos(ProductionCmd cmd)
        throws RecoverableException;

    //
    // RTM
    /**
     * Saves a RTM component in the persistence.
     *
     * @param rtmComponent An RTM component informantion object.
     */
    public void saveRtmStoredComponent(RtmStoredComponents rtmComponent);

    /**
     * Updates an already persisted RTM component
     *
     * @param rtmComponent An RTM component informantion object.
     */
    public void updateRtmStoredComponent(RtmStoredComponents rtmComponent);

    /**
     * Retrieve the RTM stored components from the persistance.
     *
     * @param miniOrdStorageKey String The string key used to query.
     * @return RtmStoredComponents The RTM components with miniOrdStorageKey='miniOrdStorageKey'
     */
    public RtmStoredComponents recoverRtmStoredComponents(String miniOrdStorageKey);

    /**
     * This method retrieves the next module integrated RTM routed order
     * available for removal.
     *
     * @param parent           The parent main component.
     * @param excludedOrderIds The routed order ids to exclude from the query.
     *
     * @return The next available module integrated RTM routed order.
     */
    public RtmRoutedOrder getAvailableMvpRtmOrderToRemove(RtmMainComponent parent,
                                                          List excludedOrderIds);

    /**
     * This method retrieves the next module integrated RTM routed order
     * available for state update.
     *
     * @param parent           The parent main component.
     * @param excludedOrderIds The routed order ids to exclude from the query.
     *
     * @return The next available module integrated RTM routed order.
     */
    public RtmRoutedOrder getAvailableMvpRtmOrderForUpdate(RtmMainComponent parent, List excludedOrderIds);

    /**
     * Save an RTM routed order into the database.
     *
     * @param rtmOrder The RTM rotuted order to store.
     */
    public void saveRtmRoutedOrder(RtmRoutedOrder rtmOrder);

    /**
     * Updates the values of the routed order.
     *
     * @param routedRtmOrder The rtm routed order component.
     */
    public void updateRtmRoutedOrder(RtmRoutedOrder routedRtmOrder);

    /**
     * Retrieves all served RTM routed orders
     * for the specified destination.
     *
     * @param excludedOrderIds Orders to exclude from the result.
     *
     * @param transferAreaProdID Destination for which to retreive the RTM Routed orders.
     *
     * @return List An List containing the Serverd RTM routed orders.
     */
    public List getRtmOrdersToRemove(List excludedOrderIds, String transferAreaProdID);

    /**
     * Returns the number of not served rtm orders for the given module.
     *
     * @param transferAreaProdId The transferAreaProdID.
     *
     * @return An integer containing the number of not served rtm orders.
     */
    public int getNotServedRtmOrderQuantity(String transferAreaProdId);

    /**
     * Retrieves the RTM routed order whose id matches the specified one.
     *
     * @param rtmOrderId This is the rtm order id used to retrieve the order.
     * @return The RTM routed order requested.
     */
    public RtmRoutedOrder getRtmOrderById(int rtmOrderId);

    /**
     * Removes the RTM routed order whose id is the specified one.
     * 
     * @param rtmOrderId This is the rtm order id used to remove the order.
     */
    public void removeRtmRoutedOrder(int rtmOrderId);

    /**
     * Retrieves the fixed rtm order for the specified routed order id.
     *
     * @param routedOrderId id for which the fixed rtm order is desired.
     * @param transferArea the destination area for the order.
     * @return the rtm fixed order.
     */
    public RtmRoutedOrder isFixedRtmOrderAvailable(int routedOrderId, String transferArea);

    /**
     * Retrieves the RTM Routed Orders matching the specified destination.
     * 
     * @param transferArea The destination for which the orders are going to be retrieved.
     * @return List An List containing rtm routed orders matching the specified destination.
     */
    public List getRtmOrdersByDestination(String transferArea);

    /**
     * Removes all the RTM Stored Components whose formation time is older than the 
     * specified one.
     * 
     * @param timestamp The formation timestamp to use in search for the components to remove. 
     */
    public void removeRtmStoredComponentsOlderThan(Timestamp timestamp);

    /**
     * Retrieves a List containing all the Non-fixed RTM Routed orders formed prior
     * to the specified time.
     * 
     * @param timestamp The formation timestamp to use in search for the orders. 
     */
    public List getNonFixedRtmOrderIdsOlderThan(Timestamp timestamp);
}
