package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface for retrieving commands from persistence.
 */
public interface IPersistenceRead
{
    boolean isFailover();
    boolean isPrimary();

    /**
     * Find a command matching the specified order key, major and minor secuence numbers.
     *
     * @param orderKey the order key of the command to return.
     * @param majorSeq seuence in production
     * @param minorSeq seuence in production
     *
     * @return the ProductionCmd corresponding to the given data or null if it does not exist.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveStoredCmd(Date orderKey, String orderStr, int majorSeq, int minorSeq)
        throws RecoverableException;

    /**
     * Find a command matching the specified sequence number.
     *
     * @param seqNr the sequence number of the command to return.
     *
     * @return the ProductionCmd corresponding to the given data or null if it does not exist.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveStoredCmd(int seqNr)
        throws RecoverableException;

    /**
     * Retrieves a delayed multi order command.
     *
     * @param seqNo sequence number of the multi order.
     *
     * @return the multi order or null if it does not exist.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveDelayedMultiOrderCmd(int seqNo)
        throws RecoverableException;

    /**
     * Finds the command that match the specified parameters.
     *
     * @return ProductionCmd A filled production command.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveStoredCmd(String orderStr, int commandType)
        throws RecoverableException;

    /**
     * Finds the order stored that match the specified order sequence number and prodId
     *
     * @param seqNo      The sequence number.
     * @param xferTestGuid tandem string
     * @return ProductionCmd A filled production command
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveRoutedCmd(int seqNo, String xferTestGuid)
        throws RecoverableException;

    /**
     * Returns the delayed order command given the seqNo.
     *
     * @param seqNo the order's sequence number.
     *
     * @return ProductionCmd the delayed command or null if it does not exist.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveDelayedOrder(int seqNo)
        throws RecoverableException;

    /**
     * Returns the redirected orders that have match the xferTestGuid specified
     *
     * @param xferTestGuid tandem string
     * @return ProductionCmd[] Array of redirected ProductionCmd
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd[] retrieveRoutedCmdByDestination(String xferTestGuid)
        throws RecoverableException;

    /**
     * Returns the delayed command given its id.
     *
     * @param delayedStrId The command's id.
     *
     * @return ProductionCmd the delayed command or null if it does not exists
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd retrieveDelayedMultiOrder(int delayedStrId)
        throws RecoverableException;

    /**
     * Returns the redirected orders that have the majorSeqNo specified
     *
     * @param majorSeqNo the major sequence number
     *
     * @return ProductionCmd[] array of ProductionCmd
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public ProductionCmd[] retrieveRoutedCmds(int majorSeqNo)
        throws RecoverableException;

    /**
     * Finds the sequence number stored that match the specified order key.
     *
     * @param orderKey  The order key.
     *
     * @return int The sequence number. -1 If not found.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int retrieveSeqNoForOrderKey(String orderKey)
        throws RecoverableException;

    /**
     * Finds the sequence number stored that match the specified multi order key.
     *
     * @param orderStr  The multi order key.
     * @return int The sequence number. -1 If not found.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int retrieveSeqNoForMultiOrderKey(String orderStr)
        throws RecoverableException;

    /**
     * Returns the followup orders for the given order, that has qtyProducedInOrder > 0
     *
     * @param orderStr  The order key.
     *
     * @return QueueInfo[] The followup orders.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfo(String orderStr)
        throws RecoverableException;

    /**
     * Links QUERY_ORDER_KEY_FOR_SEQ_NR to retrieveOrderKey
     *
     * @param seqNr  This is the sequential number associated with the order.
     * @return QueueInfo This is the queue information container.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo retrieveOrderInfo(int seqNr)
        throws RecoverableException;

    /**
     * Links QUERY_DELAYED_CMDS_INFO to retrieveDelayedInfo()
     *
     * @return QueueInfo[] the commands entered as delayed, is Header object
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveDelayedInfo()
        throws RecoverableException;

    /**
     * Returns the multi orders that are delayed
     *
     * @return QueueInfo[] array of multi orders that are delayed
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveDelayedMultiOrderInfo()
        throws RecoverableException;

    /**
     * Get the information about the last command for the product
     * associated to the message filter.
     * The retrieval type is tied to the mvpId.
     * @param mvpId Message filter product id
     * @param orderType Last order flag type
     * @return Last order for the product which is associated with
     * the message filter.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByStatus(String mvpId, int orderType)
        throws RecoverableException;

    /**
     * Returns all queued orders except the one that match orderType
     *
     * @param mvpId Message filter product id
     *
     * @param orderType Order type flag to compare.
     * @return QueueInfo Array of queued orders.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoExceptStatus(String mvpId,
                                           int orderType)
            throws RecoverableException;

    /**
     * Returns all orders that does NOT match the given orderType
     *
     * @param mvpId Message filter product id
     *
     * @param orderType Order type flag to compare.
     * @return QueueInfo Array of queued orders.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoExceptMobileAndStatus(String mvpId, int orderType)
        throws RecoverableException;

    /**
     * Returns the orders that have qtyToProduce > 0 and
     * status doesn't match the given orderType.<br>
     *
     * If the given prodId is not "", the list will be filtered
     * by prodId.
     *
     * @param mvpId Message filter product id
     * @param orderType Order type flag to compare
     * @return QueueInfo Array of queued orders.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveRoutedInfoExceptStatus(String mvpId, int orderType)
        throws RecoverableException;

    /**
     * Returns all the queued orders except the followup that belongs to the same
     * transferTestGuid and match the mobileId
     *
     * @param mvpId Message filter product id
     *
     * @return QueueInfo Array of orders available.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveRoutedInfoSortedByTandem(String mvpId, int orderType)
        throws RecoverableException;

    /**
     * Returns the queued orders that has qtyPending = 0 and orderqty > 0
     *
     * @param mvpId Filter product id to retrieve queued orders.
     * @return QueueInfo[] an array of queued orders
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoSortedByTandem(String mvpId, int orderType)
        throws RecoverableException;

    /**
     * Returns the MultiOrders that have qtyPending = 0 
     *
     * @param mvpId Filter product id to retrieve multi orders.
     * @return QueueInfo[] an array of multi orders
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveMultiOrderInfoSortedByTandem(String mvpId)
        throws RecoverableException;

    /**
     * Returns the orders that have qtyPending = 0.
     *
     * @param minutes minutes after the order has been created to wait before looking for this queue.
     * @return QueueInfo[] an array of queued orders
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoSortedByTandem(int minutes)
        throws RecoverableException;

    /**
     * Retrieves an array of QueueInfo containing information about
     * old commands (commands created before the given targetDate).
     *
     * The header information is the one required to repost or cancel.
     *
     * @param targetDate Date used to compare the CREATION_DATE column of each command in the
     *                   production queue.
     *
     * @return QueueInfo[] Old commands or null if no mobile needs to wake for this mvpId.
     * @throws RecoverableException
     */
    public QueueInfo[] retrieveInfoOlderThan(Date targetDate)
            throws RecoverableException;

    /**
     * Returns all the queued orders except the that belongs to the different transferTestGuid
     * and match the mobileId
     *
     * @param mvpId Message filter product id
     *
     * @return QueueInfo Array of orders available.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveRoutedInfoNonServed(String mvpId)
        throws RecoverableException;

    /**
     * Returns, the non served items for the area associated
     * with prodId, that belongs to the different transferTestGuid of
     * the area that match the orderstatus
     *
     * @param mvpId Message filter product id
     * @param orderStatus Order status to retrieve for.
     * @return QueueInfo Array of items matching the criteria.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveRoutedInfoByStatus(String mvpId, int orderStatus)
        throws RecoverableException;

    /**
     * Retrieve de following items that matches orderStatus
     *
     * @param prodId       The product id.
     * @param orderStatus  The order status.
     *
     * @return The array of queued orders that matches the criteria.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByStatusSorted(String prodId, int orderStatus)
        throws RecoverableException;

    /**
     * Given a major sequence number, retrieves all the commands that have the same major number
     *
     * @param majorSeqNo The major sequence number.
     *
     * @return The group of QueueInfo object that match the given major sequence number.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByMajor(int majorSeqNo)
        throws RecoverableException;

    /**
     * Given a prodId and a major sequence number, retrieves all the commands that have the same
     * major number and the same prodId
     *
     * @param majorSeqNo The major sequence number.
     * @param prodId     The product id.
     *
     * @return The group of QueueInfo object that match the given major sequence number and product id.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByMajorAndQueue(int majorSeqNo, String prodId)
        throws RecoverableException;
    
    /**
     * Given a mobileId and a prodId, retrieves all the commands that have the same
     * mobileId and the same prodId
     *
     * @param mobileId
     * @param prodId     The product id.
     *
     * @return The group of QueueInfo object that match the given mobileId and product id.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByMobileAndQueue(String mobileId, String prodId)
        throws RecoverableException;

    /**
     * Given a mobileId, a status and location and a mvpId, retrieves all the matching commands
     *
     * @param mobileId
     * @param mvpId     The product id.
     *
     * @return The group of QueueInfo object that match the given mobileId and product id and mobileDTStatus and mobileLocation.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveInfoByMobileStatusAndLocationAndQueue(String mobileId, 
                                                                     String statusAndLocation, 
                                                                     String mvpId)
        throws RecoverableException;

    /**
     * Returns the commands routed to that area
     *
     * @param prodId This is the product filter id to retrieve commands.
     * @return QueueInfo The commands in queue for the specified area
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public QueueInfo[] retrieveRoutedInfo(String prodId)
        throws RecoverableException;

    /**
     * Returns the last major number used
     *
     * @param prodId The product id
     *
     * @return The last major number
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int retrieveLastMajor(String prodId)
        throws RecoverableException;

    /**
     * Returns the last minor number used
     *
     * @param prodId The product id
     * @param majorSeqNo
     *
     * @return int the last minor number used
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public int retrieveLastMinor(String prodId, int majorSeqNo)
        throws RecoverableException;

    /**
     * this method is responsible for retrieving a segment given
     * a  product id
     * a segment date
     * a segment name
     *
     * @param prodId The product id
     * @param segDt This is the segment's date.
     * @param segNm This is the segment's name.
     * @return GlobalSegment This is the global segment queried.
     * @throws RecoverableException
     */
    public GlobalSegment retrieveSegment(String prodId, Date segDt, String segNm)
        throws RecoverableException;

    /**
     * This method is for retrieving a specific segment
     *
     * @param prodId The product id
     * @param segDt This is the segment's date.
     * @param segNm This is the segment's name.
     * @return the string that is the segment requested.
     * @throws RecoverableException
     */
    public String retrieveSegmentDetail(String prodId, Date segDt, String segNm)
        throws RecoverableException;

    /**
     * this method is responsible for retrieving a segment given
     * a segment date, a  product id,
     *
     * @param prodId The product id
     * @param date This is the soc date.
     * @return list of segments in the day requested.
     * @throws RecoverableException
     */
    public List retrieveDaySegments(String prodId, Date date)
        throws RecoverableException;

    /**
     * this method is responsible for retrieving a segment given
     * a segment date, a  product id,
     *
     * @param prodId The product id. (this is technically an mvpId.)
     * @param date This is the soc date.
     * @param chronicityCount  this is the number of days; should be > 0
     * @return the segments requested.
     * @throws RecoverableException
     */
    public XMLString retrieveDaySegmentsDetail(String prodId, Date date, int chronicityCount)
        throws RecoverableException;

    /**
     * this method is responsible for retrieving the minimum segment date.
     * @param mvpId The product id. (this is technically an mvpId.)
     * @param date This is the soc date.
     * @return the minimum segment date.
     * @throws RecoverableException
     */
    public Date retrieveSinceDate(String mvpId, Date date)
        throws RecoverableException;
    
    public XMLString retrieveDaySegmentsDetail(String prodId, Date date)
        throws RecoverableException;
    
    /**
     * Retrieves the Repository using a given prodId and cfgKey
     *
     * @param prodId This is the product id that the repository belongs.
     *
     * @param cfgKey The key of the configuration to be used as filter.
     *
     * @return Map the Map corresponding to the key and prodId or null if it does not exists
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public Map retrieveRepository(String prodId, String cfgKey)
        throws RecoverableException;

    /**
     * Retrieves the next sequence number that will be used to insert a tandem command
     *
     * @param mvpId This is the multi product grouping.
     *
     * @return long the next sequence number to use
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public long retrieveNextTandemSeq(String mvpId)
        throws RecoverableException;

    /**
     * This method is responsible for retrieving the next major number
     *
     * @param mvpId This is the multi product grouping.
     * @return The next sequence major number
     * @throws RecoverableException
     */
    public int retrieveNextMajor(String mvpId)
        throws RecoverableException;

    /**
     * This method is responsible for retrieving the next rtm number
     *
     * @return The next rtm sequence number
     * @throws RecoverableException
     */
    public int retrieveNextRtmSequence()
        throws RecoverableException;

    /**
     * Retrieve a picture from db given the pictureId
     *
     * @param mvpId This is the multi product grouping.
     *
     * @param picId This is the picture id contained in the order
     *
     * @return The picture encoded or null if could not be found
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public byte[] retrievePicture(String mvpId, String picId)
        throws RecoverableException;

    /**
     * Retrieves the content of an invoice.
     * @param invoiceId The id of the invoice.
     * @return The content of the invoice.
     * @throws RecoverableException
     */
    public String retrieveInvoice(String invoiceId)
        throws RecoverableException;

    /**
     * Retrieves any stored halted invoices data.
     * @return String containing the halted invoices, if any exist,
     * null otherwise.
     * @throws RecoverableException if a persistence related error occurs.
     */
    public String retrieveHaltedInvoices()
        throws RecoverableException;

    /**
     * Retrieve the data inserted in the cfg table.
     *
     * @param prodId This is the product id to find the config info.
     *
     * @param key This is the key used to filter in the config table.
     *
     * @return The data associated with the key, if do not exist null
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public String retrieveConfig(String prodId, String key)
        throws RecoverableException;

    /**
     * Method defined for ERROR RECOVERABLE mobile devices.
     * Returns the old cancelled commands stored in the DB.
     *
     * Note: only the info for header is filled, in this case we use the real sequence number
     * instead of the db sequence.
     *
     * @return QueueInfo[] Array of old cancelled commands
     * @throws RecoverableException
     */
    public QueueInfo[] retrieveOldCmdsInfo()
            throws RecoverableException;

    /**
     * Method used to retrieve the errors associated with the given string.
     * Each error is a String with the following format:
     * prodAlias == ERROR_MESSAGE
     *
     * @param majorMinorSeq String containing the string to match
     * @return String[] Errors matching the prodId or null if nothing matches.
     * @throws RecoverableException
     */
    public String[] retrieveGrillError(String majorMinorSeq)
            throws RecoverableException;

    /**
     * Retrieves orders matching any of the queues (filter) from the given orderStatus.
     * This method is used by the STP (Short Time Parking) to recover all orders picked up
     * by a certain account.
     *
     * @param filter        Queues to retrieve information from (filter).
     * @param orderStatus   The order status.
     *
     * @return QueueInfo an array of orders matching the given filter and orderStatus.
     *                   null if nothing have matched the query.
     * @throws RecoverableException
     */
    public QueueInfo[] retrieveInfoByAccModeAndStatus(String[] filter, int orderStatus)
            throws RecoverableException;


    /**
     * Retrieve the account mode set by the grill display or station for the command given its seqNo.
     *
     * @param seqNr The seqNo of the order
     *
     * @return int The account mode for such order.
     *
     * @throws RecoverableException If a persistence error occurs, this exception will be thrown.
     */
    public int retrieveAccountMode(int seqNr)
            throws RecoverableException;

    /**
     * Retrieve the account mode set by the grill display or station for the command given order key
     * @param orderKey The orderKey of the order.
     * @return int The account mode for the specified orderKey.
     * @throws RecoverableException If a persistence error occurs, this exception will be thrown.
     */
    public int retrieveAccountModeByOrderKey(String orderKey)
            throws RecoverableException;

    public List retrieveLot(String orderKey) throws SQLException;

    /**
     * Method which simply counts the number of rows in the lot table
     * @return The number of rows in the lot table.
     */
    public int retrieveLotRows() throws SQLException;

    /**
     * Retrieve the picture from the DB using the order key.
     *
     * @param orderKey The order key.
     *
     * @return byte[] the thumbnail or null if order does not exist or it does not have a picture
     * @throws RecoverableException
     */
    public byte[] retrievePictureByOrderKey(String orderKey)
            throws RecoverableException;

    /**
     * Checks the status of all the fired order externals.
     *
     * @return true if there is an FOE order, false otherwise.
     *
     * @throws RecoverableException if a persistence related error occurs.
     */
    public boolean hasNotProcessedFOEOrders()
            throws RecoverableException;

    public boolean checkOrderExists(String queueId);

    String getPublishProductionSwitchCommands();

    String getLocalNpsResourceName();

    public ProductionCmd retrieveStoredCmdByOrderKey(String orderKey)
            throws RecoverableException;

    public List retrieveSeqNoAndQUEForKey(String orderKey)
            throws RecoverableException;

    public Segment retrieveSegmentDetailForSOS(String prodId, Date segDt, String segNm)
    throws RecoverableException;
}
