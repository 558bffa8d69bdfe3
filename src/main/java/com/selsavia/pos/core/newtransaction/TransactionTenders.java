/*
 * Tracks the tenders entered for one Transaction, the running total per configured tender type,
 * and the change owed. applyTender first asks calculateDynChangeAmount how far the received
 * amounts plus the new amount exceed the transaction totals, in both local and foreign currency.
 * When that excess is positive, createChangeTender builds the change tender. The tender is then
 * appended to onGoingTenders and added into its entry in acummulatedSortedTenders. Later, flush
 * turns the non-persistent tenders into TlogTender records and removes them, and clearTenders
 * removes tenders and recomputes the change. The received and tendered totals, the view rows and
 * the end-of-sale test all read onGoingTenders and changeTender.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.view.ItemTenderView;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TlogTender;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TransactionTenders
{
  /** LOG. */
  private static final Log LOG = LogFactory.getLog(TransactionTenders.class);

  /** The transaction. */
  private final Transaction transaction;

  /** The tenders. */
  private final List onGoingTenders = new ArrayList();

  /** The acummulated sorted tenders. */
  private final List acummulatedSortedTenders = new LinkedList();

  /** The change tender. */
  private TransactionTender changeTender;

  /**
   * Instantiates a new transaction tenders.
   * 
   * @param transaction
   *          the transaction
   */
  protected TransactionTenders( final Transaction transaction )
  {
    super();
    this.transaction = transaction;

    // With no StoreDB or no tender types, the constructor returns early and
    // acummulatedSortedTenders stays empty, so addToAccumulated and getAcummulatedTender find no
    // match.
    final StoreDB storeDB = StoreDB.getInstance();
    if( storeDB == null )
    {
      return;
    }
    final TenderTypes tenderDB = storeDB.getTenderTypes();
    if( tenderDB == null )
    {
      return;
    }
    final List tenders = tenderDB.getTenderType();
    if( tenders != null )
    {
      for( final Iterator i = tenders.iterator(); i.hasNext(); )
      {
        final TenderType tenderType = (TenderType) i.next();
        this.acummulatedSortedTenders.add( new TransactionTender( tenderType , SystemHelper.ZERO ,
            SystemHelper.ZERO , 0 ) );
        // When Transaction.alternateFlow is set, only the first configured tender type gets an
        // accumulator.
        if( Transaction.alternateFlow )
        {
          break;
        }
      }
    }
    // Sorts the configured tender type list itself with TENDER_COMPARATOR, not the accumulator
    // list built above.
    Collections.sort( tenders , TransactionTenders.TENDER_COMPARATOR );
  }

  /**
   * Reset.
   */
  protected void reset()
  {
    // Drops the entered tenders and the change but leaves the per-type accumulators unchanged.
    this.changeTender = null;
    this.onGoingTenders.clear();
  }

  /**
   * Apply tender.
   * 
   * @param tenderType
   *          the tender type
   * @param localAmount
   *          the local amount
   * @param foreignAmount
   *          the foreign amount
   * @param flags
   *          the flags
   * 
   * @return the transaction tender
   */
  public TransactionTender applyTender( final TenderType tenderType , final BigDecimal localAmount ,
      final BigDecimal foreignAmount , final int flags )
  {
    return applyTender( tenderType , localAmount , foreignAmount , flags , null );
  }

  /**
   * Apply tender.
   * 
   * @param tenderType
   *          the tender type
   * @param localAmount
   *          the local amount
   * @param foreignAmount
   *          the foreign amount
   * @param flags
   *          the flags
   * @param extAuth
   *          the ext auth
   * 
   * @return the transaction tender
   */
  public TransactionTender applyTender( final TenderType tenderType , final BigDecimal localAmount ,
      final BigDecimal foreignAmount , final int flags , final String extAuth )
  {
    /** Manages the change. */

    final BigDecimal[] changeAmounts = calculateDynChangeAmount( tenderType ,
        tenderType.isLocalCurrency() ? localAmount : foreignAmount );

    // The excess is tested in the currency of the tender type's change tender, which
    // changeCurrencyIndex picks; a tender with flags value 4 never creates change.
    if( changeAmounts[changeCurrencyIndex( tenderType )].signum() > 0
        && flags != 4 )
    {
      final TransactionTender newTransactionTender = createChangeTender(
          tenderType ,
          tenderType.isLocalCurrency() ? localAmount : foreignAmount ,
          changeAmounts );
      // A null result means createChangeTender refused the change, either because it exceeds the
      // allowed amount or because the change type is 2, and the tender is rejected before it is
      // recorded.
      if( newTransactionTender == null )
      {
        throw new TransactionException(
          TransactionTenders.strings[0] );
      }
      // A change tender whose amounts are both zero or less does not replace the current
      // changeTender.
      if( newTransactionTender.getLocalAmount().signum() > 0
          || newTransactionTender.getForeignAmount().signum() > 0 )
      {
        this.changeTender = newTransactionTender;
      }
    }
    /** Commits the tender. */
    final TransactionTender transactionTender = new TransactionTender( tenderType ,
        localAmount , foreignAmount , flags );
    transactionTender.setExtAuth( extAuth );
    this.onGoingTenders.add( transactionTender );

    // Tenders with flags value 4 are listed in onGoingTenders but are not added into the per-type
    // accumulators.
    if( flags != 4 )
    {
      addToAccumulated( transactionTender );
    }

    return transactionTender;
  }

  /**
   * Adds the to accumulated.
   * 
   * @param transactionTender
   *          the transaction tender
   */
  private void addToAccumulated( final TransactionTender transactionTender )
  {
    for( final Iterator i = this.acummulatedSortedTenders.iterator(); i.hasNext(); )
    {
      final TransactionTender tender = (TransactionTender) i.next();
      if( tender.getId().equals( transactionTender.getId() ) )
      {
        tender.addAmounts( transactionTender.getLocalAmount() ,
            transactionTender.getForeignAmount() );
        return;
      }
    }
  }

  /**
   * Calculate dyn change amount.
   * 
   * @param tenderType
   *          the tender type
   * @param localAmount
   *          the amount in the tender's currency
   * 
   * @return the big decimal[]
   */
  protected BigDecimal[] calculateDynChangeAmount( final TenderType tenderType ,
      final BigDecimal localAmount )
  {
    final BigDecimal[] changeAmount = { SystemHelper.ZERO , SystemHelper.ZERO };

    BigDecimal changeAmountLocal = localAmount;
    if( !tenderType.isLocalCurrency() )
    {
      changeAmountLocal = ForeignCurrencyHelper.exchangeAmount( localAmount , true );
    }

    BigDecimal sumAmountLocal = getTotalLocalReceived();
    final BigDecimal totalLocalAmount = this.transaction.getGrossTotalAmount();
    sumAmountLocal = sumAmountLocal.add( changeAmountLocal ).subtract( totalLocalAmount );
    changeAmount[0] = sumAmountLocal.signum() > 0 ? sumAmountLocal : SystemHelper.ZERO;

    BigDecimal changeAmountForeign = localAmount;
    if( tenderType.isLocalCurrency() )
    {
      changeAmountForeign = ForeignCurrencyHelper.exchangeAmount( localAmount , false );
    }

    BigDecimal sumAmountForeign = getTotalForeignReceived();
    final BigDecimal totalForeignAmount = this.transaction.getForeignTotalAmount();
    sumAmountForeign = sumAmountForeign.add( changeAmountForeign ).subtract( totalForeignAmount );
    changeAmount[1] = sumAmountForeign.signum() > 0 ? sumAmountForeign : SystemHelper.ZERO;

    return changeAmount;
  }

  /**
   * Calculate multi currency change amount.
   * 
   * @param tenderType
   *          the tender type
   * @param amount
   *          the amount
   * 
   * @return the big decimal
   */
  public BigDecimal calculateMultiCurrencyChangeAmount( final TenderType tenderType ,
      final BigDecimal amount )
  {
    // STATUS_ALLOWED_TO_TENDER is a bit mask; sale status values without bit 2 cannot take
    // tenders.
    if( ( this.transaction.getSaleStatus() & TransactionTenders.STATUS_ALLOWED_TO_TENDER ) == 0 )
    {
      return null;
    }

    BigDecimal dueAmount = null;
    if( tenderType.isLocalCurrency() )
    {
      dueAmount = this.transaction.getDueTotalAmount();
    }
    else
    {
      dueAmount = this.transaction.getForeignDueTotalAmount();
    }
    // When the sale is already fully paid, a non-zero amount is only priced if the last tender
    // carries flag bit 4.
    if( ( dueAmount.compareTo( SystemHelper.ZERO ) <= 0 ) && amount.signum() != 0
        && isLastTenderNotPersistent() )
    {
      return null;
    }
    final BigDecimal[] changeAmounts = calculateDynChangeAmount( tenderType , amount );

    // If the due amount covers the whole amount there is no overpayment, so the clamped excess
    // from calculateDynChangeAmount is returned without building a change tender.
    if( dueAmount.compareTo( amount ) >= 0 )
    {
      /** No more tender fits. */
      return changeAmounts[changeCurrencyIndex( tenderType )];
    }
    final TransactionTender newTransactionTender = createChangeTender( tenderType ,
        amount , changeAmounts );
    if( newTransactionTender == null )
    {
      return null;
    }

    return newTransactionTender.isLocalCurrency() ? newTransactionTender.getLocalAmount()
        : newTransactionTender.getForeignAmount();
  }

  /**
   * Checks if is last tender not persistent.
   * 
   * @return true, if is last tender not persistent
   */
  private boolean isLastTenderNotPersistent()
  {
    TransactionTender last = getLastEnteredTender();
    if( last == null )
    {
      return true;
    }
    return ( last.getFlags() & 4 ) == 0;
  }

  /**
   * Change currency index.
   * 
   * @param tenderType
   *          the tender type
   * 
   * @return the int
   */
  private int changeCurrencyIndex( final TenderType tenderType )
  {
    final StoreDB storeDB = StoreDB.getInstance();
    final TenderType tenderoverringType = storeDB.getTenderTypes().getTenderType(
        tenderType.getTenderChange().getId() );
    return tenderoverringType.isLocalCurrency() ? 0 : 1;
  }

  /**
   * Creates the change tender.
   * 
   * @param tenderType
   *          the tender type
   * @param amount
   *          the amount
   * @param changeAmounts
   *          the change amounts
   * 
   * @return the transaction tender
   */
  private TransactionTender createChangeTender( final TenderType tenderType ,
      final BigDecimal amount , final BigDecimal[] changeAmounts )
  {
    TransactionTender changeTender = null;
    int flag = 5;
    int changeOff = changeCurrencyIndex( tenderType );

    if( changeAmounts[changeOff].signum() > 0 )
    {

      TransactionTender sourceChangeTender = null;
      TransactionTender tender;

      /** Calculate the real change value if is not controlled. */
      for( final Iterator i = this.acummulatedSortedTenders.iterator(); i.hasNext(); )
      {
        tender = (TransactionTender) i.next();
        // Looks for an accumulated tender that already holds a positive local amount and has
        // change type 0, and takes it as the source of the change.
        if( tender.getLocalAmount().signum() > 0
            && tender.getTenderChangeType() == 0 )
        {
          sourceChangeTender = tender;
          flag = 4;
          if( !Transaction.alternateFlow )
          {
            break;
          }
        }
        // On an iteration that does not break, the source is reset to null, so a match survives
        // the loop only through the break when alternateFlow is off.
        sourceChangeTender = null;
      }
      if( sourceChangeTender == null )
      {
        // Without an accumulated source, the tender being entered becomes the source, with its
        // amount expressed in both currencies through the transaction's exchange rate.
        sourceChangeTender = new TransactionTender(
            tenderType,
            tenderType.isLocalCurrency() ? amount : this.transaction.exchangeAmount( amount , true ) ,
            tenderType.isLocalCurrency() ? this.transaction.exchangeAmount( amount , false )
                : amount , 0 );
        if( tenderType.getTenderChange().getType() == 0 )
        {
          flag = 4;
        }
      }

      if( tenderType.getTenderChange().getType() == 0 )
      {
        // A nonzero allowed change amount is a ceiling. Example: allowed 20 and excess 25 logs an
        // error and refuses the change; an allowed amount of zero means no limit.
        if( sourceChangeTender.getChangeAmountAllowed().signum() != 0
            && changeAmounts[changeOff].compareTo( sourceChangeTender
                .getChangeAmountAllowed() ) > 0 )
        {
          LOG.error( TransactionTenders.strings[5] + changeAmounts[changeOff]
              + TransactionTenders.strings[8]
              + sourceChangeTender.getName()
              + TransactionTenders.strings[7]
              + sourceChangeTender.getChangeAmountAllowed() );
          return null;
        }
      }
      else if( tenderType.getTenderChange().getType() == 2 )
      {
        LOG.error( TransactionTenders.strings[4] + tenderType.getTenderName()
            + TransactionTenders.strings[6] );
        return null;
      }

      /** Commits the change tender. */

      /** Resolves the overring reference fiscal index. */
      final StoreDB storeDB = StoreDB.getInstance();
      final TenderType tenderoverringType = storeDB.getTenderTypes().getTenderType(
          tenderType.getTenderChange().getId() );
      // The change tender takes its id, name, category and currency from the configured change
      // tender type, and its fiscal index, change id and type, and flags from the source tender;
      // its exchange rate is zero when the change is in local currency.
      changeTender = new TransactionTender( tenderoverringType.getTenderId() ,
          tenderoverringType.getTenderName() , sourceChangeTender.getFiscalIndex() ,
          flag , tenderoverringType.getTenderCategory() , changeAmounts[0] ,
          changeAmounts[1] , ( tenderoverringType.isLocalCurrency() ? SystemHelper.ZERO
              : tenderoverringType.getForeignCurrency().getExchangeRate() ) ,
          tenderoverringType.getTenderOverringId() , sourceChangeTender.getId() ,
          sourceChangeTender.getTenderChangeType() , sourceChangeTender.getFlags() ,
          tenderoverringType.isLocalCurrency() );
    }

    return changeTender;
  }

  /**
   * Gets the change.
   * 
   * @return the change
   */
  public TransactionTender getChange()
  {
    return this.changeTender;
  }

  /**
   * Gets the total local tendered.
   * 
   * @return the total local tendered
   */
  protected BigDecimal getTotalLocalTendered()
  {
    BigDecimal totalTenderAmount = getTotalLocalReceived();

    if( this.changeTender != null )
    {
      totalTenderAmount = totalTenderAmount.subtract( this.changeTender.getLocalAmount() );
    }
    return totalTenderAmount;
  }

  /**
   * Gets the total foreign tendered.
   * 
   * @return the total foreign tendered
   */
  protected BigDecimal getTotalForeignTendered()
  {
    BigDecimal totalTenderAmount = getTotalForeignReceived();

    if( this.changeTender != null )
    {
      totalTenderAmount = totalTenderAmount.subtract( this.changeTender.getForeignAmount() );
    }
    return totalTenderAmount;
  }

  /**
   * Gets the total local received.
   * 
   * @return the total local received
   */
  protected BigDecimal getTotalLocalReceived()
  {
    BigDecimal totalTenderAmount = SystemHelper.ZERO;

    /** The tender. */
    TransactionTender tender;

    for( final Iterator i = onGoingTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      totalTenderAmount = totalTenderAmount.add( tender.getLocalAmount() );
      if( Transaction.alternateFlow )
      {
        break;
      }
    }

    return totalTenderAmount;
  }

  /**
   * Gets the total foreign received.
   * 
   * @return the total foreign received
   */
  protected BigDecimal getTotalForeignReceived()
  {
    boolean done = Transaction.alternateFlow;
    BigDecimal totalTenderAmount = SystemHelper.ZERO;
    BigDecimal totalTenderAmountLocal = SystemHelper.ZERO;

    /** The tender. */
    TransactionTender tender;

    for( final Iterator i = onGoingTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      // Under alternateFlow, done is true, so a local tender also adds its foreign amount and the
      // loop stops after the first tender.
      if( tender.isLocalCurrency() )
      {
        totalTenderAmountLocal = totalTenderAmountLocal.add( tender.getLocalAmount() );
        if( !done )
        {
          continue;
        }
      }
      totalTenderAmount = totalTenderAmount.add( tender.getForeignAmount() );
      if( done )
      {
        break;
      }
    }

    return ForeignCurrencyHelper.exchangeAmount( totalTenderAmountLocal , false ).add(
        totalTenderAmount );
  }

  /**
   * Gets the total tendered by category.
   * 
   * @param category
   *          the category
   * 
   * @return the total tendered by category
   */
  public BigDecimal getTotalTenderedByCategory( final int category )
  {
    BigDecimal totalTenderAmount = SystemHelper.ZERO;

    /** The tender. */
    TransactionTender tender;

    for( final Iterator i = this.onGoingTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      if( tender.getTenderCategory() != category )
      {
        continue;
      }
      totalTenderAmount = totalTenderAmount.add( tender.getLocalAmount() );
      if( Transaction.alternateFlow )
      {
        break;
      }
    }

    return totalTenderAmount;
  }

  /**
   * Tender commited.
   * 
   * @return the tlog tender[]
   */
  public TlogTender[] flush()
  {
    boolean done = Transaction.alternateFlow;

    /*
     * Verifies if all tendered amounts are corrects.
     */
    BigDecimal displayDue = this.transaction.isOnForeignMode()? this.transaction.getForeignDueTotalAmount() : this.transaction.getDueTotalAmount( );
    // Outside foreign mode, an unpaid or overpaid balance aborts with TransactionException; in
    // foreign mode it is only logged as a warning.
    if( displayDue.signum() != 0 )
    {
      if( this.transaction.isOnForeignMode() )
      {
        LOG.warn( TransactionTenders.strings[10] + displayDue );
      }
      else
      {
        throw new TransactionException(
            TransactionTenders.strings[9] );
      }
    }

    /** The tenders itens. */
    ArrayList items = new ArrayList();

    /** Processes the tenders. */
    TransactionTender transactionTender;
    TlogTender itemTender;
    for( int i = 0; i < this.onGoingTenders.size(); i++ )
    {
      transactionTender = (TransactionTender) this.onGoingTenders.get( i );
      // Persistent tenders are skipped here, because flushPersistent writes their records.
      if( transactionTender.isPersistent() && !done )
      {
        continue;
      }

      /** Generates the tlog tender. */
      itemTender = TransactionTelogHelper.createTElogTender(
          transactionTender.getKind() ,
          transactionTender.getId() ,
          transactionTender.getName() ,
          transactionTender.getFiscalIndex() ,
          transactionTender.getLocalAmount() ,
          transactionTender.getForeignAmount() ,
          transactionTender.getTenderOverringId() ,
          transactionTender.getTenderChangeId() ,
          transactionTender.getTenderChangeType() ,
          transactionTender.getFlags() ,
          transactionTender.getTenderCategory() );
      itemTender.setTlogAux( transactionTender.getExtAuth() );

      /** Adds the tlog tender item. */
      items.add( itemTender );
      if( done )
      {
        break;
      }
    }

    /** Removes the non persistent tenders. */
    for( int i = this.onGoingTenders.size() - 1; i >= 0; i-- )
    {
      if( !( (TransactionTender) this.onGoingTenders.get( i ) ).isPersistent() )
      {
        this.onGoingTenders.remove( i );
      }
      if( done )
      {
        break;
      }
    }

    /** Returns the tlog tenders array. */
    return (TlogTender[]) items.toArray( new TlogTender[items.size()] );
  }

  /**
   * Flush persistent.
   * 
   * @param transactionTender
   *          the transaction tender
   * 
   * @return the tlog tender
   */
  public TlogTender flushPersistent( final TransactionTender transactionTender )
  {
    /** The tlog tender. */
    TlogTender itemTender = null;

    if( transactionTender.isPersistent() )
    {
      /** Generates the tlog tender. */
      itemTender = TransactionTelogHelper.createTElogTender(
          transactionTender.getKind() ,
          transactionTender.getId() ,
          transactionTender.getName() ,
          transactionTender.getFiscalIndex() ,
          transactionTender.getLocalAmount() ,
          transactionTender.getForeignAmount() ,
          transactionTender.getTenderOverringId() ,
          transactionTender.getTenderChangeId() ,
          transactionTender.getTenderChangeType() ,
          transactionTender.getFlags() ,
          transactionTender.getTenderCategory() );
      itemTender.setTlogAux( transactionTender.getExtAuth() );
    }

    return itemTender;
  }

  /**
   * Commit.
   * 
   * @param transactionTender
   *          the transaction tender
   */
  protected void commit( final TransactionTender transactionTender )
  {
    this.onGoingTenders.add( transactionTender );
  }

  /**
   * Test end sale.
   * 
   * @return true, if is end sale
   */
  public boolean isEndOfSale()
  {
    /** Gets the current due tender amount. */
    BigDecimal dueAmount = null;
    if( this.transaction.isOnForeignMode() )
    {
      dueAmount = this.transaction.getForeignDueTotalAmount();
    }
    else
    {
      dueAmount = this.transaction.getDueTotalAmount();
    }

    if( dueAmount.signum() <= 0 )
    {
      TransactionTender last = getLastEnteredTender();
      if( last == null )
      {
        return true;
      }
      return ( last.getFlags() & 4 ) == 0;
    }

    return false;
  }

  /**
   * Gets the last entered tender.
   * 
   * @return the last entered tender
   */
  public TransactionTender getLastEnteredTender()
  {
    if( this.onGoingTenders.size() > 0 )
    {
      return (TransactionTender) this.onGoingTenders.get( this.onGoingTenders.size() - 1 );
    }
    return null;
  }

  /**
   * Gets the tenders.
   * 
   * @return the tenders
   */
  public List getTenders()
  {
    return this.onGoingTenders;
  }

  /**
   * Checks if a tender of the given category was entered.
   * 
   * @param category
   *          the category
   * 
   * @return true, if a tender of the category exists
   */
  public boolean hasTender( final int category )
  {
    for( final Iterator i = this.onGoingTenders.iterator(); i.hasNext(); )
    {
      if( ( (TransactionTender) i.next() ).getTenderCategory() == category )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Clear tenders.
   * 
   * @param usePersistent
   *          the use persistent
   */
  protected void clearTenders( final boolean usePersistent )
  {
    clearTenders( null , usePersistent );
  }

  /**
   * Clear tenders.
   */
  protected void clearTenders()
  {
    clearTenders( null );
  }

  /**
   * Clear tenders.
   * 
   * @param tenderType
   *          the tender type
   */
  protected void clearTenders( final TenderType tenderType )
  {
    clearTenders( tenderType , false );
  }

  /**
   * Clear tenders.
   * 
   * @param tenderType
   *          the tender type
   * @param usePersistent
   *          the use persistent
   */
  protected void clearTenders( final TenderType tenderType , final boolean usePersistent )
  {
    boolean done = Transaction.alternateFlow;

    /** Removes the tenders selected for removing. */
    TransactionTender tender;
    for( final Iterator i = this.onGoingTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      // A tender is kept if it is persistent and persistent clearing was not requested, or if it
      // belongs to a different type than the one given.
      if( ( tender.isPersistent() && !usePersistent )
          || ( tenderType != null && !tender.getId().equals( tenderType.getTenderId() ) ) )
      {
        continue;
      }
      i.remove();
      if( done )
      {
        break;
      }
    }

    /** Clears the acummulated inforrmation. */
    for( final Iterator i = this.acummulatedSortedTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      if( ( tender.isPersistent() && !usePersistent )
          || ( tenderType != null && !tender.getId().equals( tenderType.getTenderId() ) ) )
      {
        continue;
      }
      // Accumulators are zeroed rather than removed, so the list keeps its entry for each
      // configured type.
      tender.clear();
      if( done )
      {
        break;
      }
    }
    // Change is always dropped; it is recomputed below only after a type-specific clear.
    this.changeTender = null;

    if( tenderType == null )
    {
      return;
    }

    /** Recalculates the change including the current unremoved tender. */
    TransactionTender last = getLastEnteredTender();
    if( last == null )
    {
      return;
    }
    TenderType lastTenderType = last.getTender();
    // Recomputes change from the remaining tenders alone by passing a zero new amount, and uses
    // the last remaining tender's type to pick the change currency.
    final BigDecimal[] changeAmounts = calculateDynChangeAmount( lastTenderType ,
        SystemHelper.ZERO );
    if( changeAmounts[changeCurrencyIndex( lastTenderType )].signum() > 0 )
    {
      this.changeTender = createChangeTender( lastTenderType , SystemHelper.ZERO ,
          changeAmounts );
    }
  }

  /**
   * Gets the acummulated tender.
   * 
   * @param tenderType
   *          the tender type
   * 
   * @return the acummulated tender
   */
  public BigDecimal getAcummulatedTender( final TenderType tenderType )
  {
    for( final Iterator i = this.acummulatedSortedTenders.iterator(); i.hasNext(); )
    {
      final TransactionTender tender = (TransactionTender) i.next();
      if( tender.getId().equals( tenderType.getTenderId() ) )
      {
        if( tenderType.isLocalCurrency() )
        {
          return tender.getLocalAmount();
        }
        return tender.getForeignAmount();
      }
    }
    return SystemHelper.ZERO;
  }

  /**
   * Creates the tender view items.
   * 
   * @return the array list
   */
  protected ArrayList createTenderViewItems()
  {

    boolean done = Transaction.alternateFlow;

    /** Gets some information from properties store. */
    final boolean groupValues = Boolean.valueOf(
        PosDB.getInstance().getParameter( TransactionTenders.strings[2] ,
            TransactionTenders.strings[1] , TransactionTenders.strings[3] ) ).booleanValue();

    // One extra slot is reserved for the change row added at the end.
    final ArrayList items = new ArrayList( onGoingTenders.size() + 1 );

    /** The tender view. */
    TransactionTender tender;
    ItemTenderView itemTenderView;
    for( final Iterator i = onGoingTenders.iterator(); i.hasNext(); )
    {
      tender = (TransactionTender) i.next();
      itemTenderView = null;

      final int size = items.size();
      /** Checks if we need to group the tenders. */
      if( groupValues )
      {
        for( int j = 0; j < size; j++ )
        {
          itemTenderView = (ItemTenderView) items.get( j );
          // Tenders of kind 4 are never merged into an existing row.
          if( itemTenderView.getId().equals( tender.getId() )
              && tender.getKind() != 4 )
          {
            itemTenderView.addAmount( tender.getLocalAmount() , tender.getForeignAmount() );
            // Under alternateFlow the inner loop does not break, so the reset to null below runs
            // and the tender gets its own row.
            if( !done )
            {
              break;
            }
          }
          itemTenderView = null;
        }
      }

      // A non-null view here means the amounts were merged into an existing row, so no new row is
      // added.
      if( itemTenderView != null )
      {
        continue;
      }

      items.add( toItemTenderView( tender ) );
      if( done )
      {
        break;
      }
    }

    // The change row is appended only when no row of kind 4 is already present.
    if( this.changeTender != null && !containsKindFour( items ) )
    {
      items.add( toItemTenderView( this.changeTender ) );
    }

    return items;
  }

  /**
   * Contains kind four.
   * 
   * @param views
   *          the views
   * 
   * @return true, if successful
   */
  private boolean containsKindFour( final List views )
  {
    for( final Iterator i = views.iterator(); i.hasNext(); )
    {
      if( ( (ItemTenderView) i.next() ).getKind() == 4 )
      {
        return true;
      }
    }
    return false;

  }

  /**
   * Transform the TransactionTender to the view object (ItemTenderView).
   * 
   * @param transactionTender
   *          the transaction tender
   * 
   * @return the item tender view
   */
  private ItemTenderView toItemTenderView( final TransactionTender transactionTender )
  {
    final ItemTenderView itemTenderView = new ItemTenderView();
    itemTenderView.setCode( transactionTender.getId() );
    itemTenderView.setDescription( transactionTender.getName() );
    itemTenderView.setFiscalIndex( transactionTender.getFiscalIndex() );
    itemTenderView.setKind( transactionTender.getKind() );
    itemTenderView.setValue( transactionTender.getLocalAmount() );
    itemTenderView.setValueForeign( transactionTender.getForeignAmount() );
    itemTenderView.setExchangeRate( transactionTender.getExchangeRate() );
    itemTenderView.setTenderOverringId( transactionTender.getTenderOverringId() );
    itemTenderView.setTenderChangeId( transactionTender.getTenderChangeId() );
    itemTenderView.setTenderCategory( transactionTender.getTenderCategory() );
    itemTenderView.setExtAuth( transactionTender.getExtAuth() );

    return itemTenderView;
  }

  /** The Constant STATUS_ALLOWED_TO_TENDER. */
  private static final int STATUS_ALLOWED_TO_TENDER = 2;

  /** The Constant CHANGE_NATIVE. */
  private static final int CHANGE_NATIVE = 0;

  /** The Constant CHANGE_FOREIGN. */
  private static final int CHANGE_FOREIGN = CHANGE_NATIVE + 1;

  /** TENDER_COMPARATOR. */
  private static final Comparator TENDER_COMPARATOR = new Comparator()
  {
    public int compare( final Object o1 , final Object o2 )
    {
      final TenderType i1 = (TenderType) o1;
      if( "".equals( i1.getTenderId() ) )
      {
        return -1;
      }
      if( i1.getTenderChange().getType() == TransactionTenders.CHANGE_FOREIGN
          || i1.getTenderChange().getType() == 2 )
      {
        return 1;
      }

      final TenderType i2 = (TenderType) o2;
      if( "".equals( i2.getTenderId() ) )
      {
        return 1;
      }
      if( i2.getTenderChange().getType() == TransactionTenders.CHANGE_FOREIGN
          || i2.getTenderChange().getType() == 2 )
      {
        return -1;
      }

      return 0;
    }
  };

  /**
   * Copies the string into a char array; a single-character string also has its only character
   * XORed with 0x25.
   */
  private static char[] zzToCharArray( final String string )
  {
    final char[] s = string.toCharArray();

    /* Short strings get an extra mask on the first character. */
    if( s.length == 1 )
    {
      s[0] ^= 0x25;
    }

    return s;
  }

  /**
   * XORs each character in place with one of five masks chosen by its position modulo 5, then
   * returns the interned result.
   */
  private static String zzDecode( final char[] buf )
  {
    for( int count = buf.length , j = 0 ; count > j ; j++ )
    {
      final int mask;
      switch( j % 5 )
      {
        case 0:
          mask = 0x49;
          break;
        case 1:
          mask = 0x2c;
          break;
        case 2:
          mask = 0x11;
          break;
        case 3:
          mask = 0x77;
          break;
        default:
          mask = 0x25;
          break;
      }
      buf[j] ^= mask;
    }
    return ( new String( buf ) ).intern();
  }

  /**
   * Messages and parameter names used by the methods above, built once when the class loads.
   */
  private static String[] strings =
  {
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
      TransactionTenders.zzDecode( zzToCharArray( "" ) ) ,
  };
}
