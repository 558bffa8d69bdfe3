/*
 * Callbacks for walking a Transaction: start and end of the transaction, of its item list and each
 * item, of its tender list and each tender, and of its custom key/value info. The start methods
 * for lists, items and tenders return a boolean. endTransaction returns an Object as the walk's
 * result.
 */
package com.selsavia.pos.core.newtransaction;

public abstract class TransactionVisitor
{
  public abstract void startTransaction( Transaction transaction );

  public abstract Object endTransaction( Transaction transaction );

  public abstract boolean startItemList();

  public abstract void endItemList();

  public abstract boolean startItem( TransactionItem item );

  public abstract void endItem( TransactionItem item );

  public abstract boolean startTenderList();

  public abstract void endTenderList();

  public abstract boolean startTender( TransactionTender tender );

  public abstract void endTender( TransactionTender tender );

  public abstract void startCustomInfo();

  public abstract void startInfo( final String key , final String value );

  public abstract void endInfo( final String key );

  public abstract void endCustomInfo();

  /**
   * No-op base implementation. Every boolean callback returns false and endTransaction returns
   * null, so a subclass overrides only the callbacks it needs.
   */
  public static abstract class DefaultVisitor extends TransactionVisitor
  {
    public void startTransaction( final Transaction transaction )
    {
    }

    public Object endTransaction( final Transaction transaction )
    {
      return null;
    }

    public boolean startItemList()
    {
      return false;
    }

    public void endItemList()
    {
    }

    public boolean startItem( final TransactionItem item )
    {
      return false;
    }

    public void endItem( final TransactionItem item )
    {
    }

    public boolean startTenderList()
    {
      return false;
    }

    public void endTenderList()
    {
    }

    public boolean startTender( final TransactionTender tender )
    {
      return false;
    }

    public void endTender( final TransactionTender tender )
    {
    }

    public void startCustomInfo()
    {
    }

    public void startInfo( final String key , final String value )
    {
    }

    public void endInfo( final String key )
    {
    }

    public void endCustomInfo()
    {
    }
  }
}
