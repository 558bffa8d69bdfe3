/*
 * Declares one line of a transaction: a kind code, a product code, a quantity and an operation
 * type, plus an ordered list of transaction items that callers append to and read back.
 */
package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.unrecoverable.TransactionException;

import java.util.ArrayList;

/**
 * This class represents the transactionline
 */
public interface ITransactionLine {

  /**
   * Possible lines inside a transaction
   */
  public static final int SALE_LINE = 1;
  public static final int VOID_LINE = 5;
  public static final int VOID_LAST_LINE = 8;
  public static final int PROMO_LINE = 49;
  public static final int GRILL_LINE = 202;
  public static final int TOTAL_LINE = 10;
  public static final int CHOICE_LINE = 205;
  
  int getKind();

  ITransactionItem getItem(int index) throws TransactionException;

  /**
   * The raw ArrayList leaves element types unchecked at compile time, so callers must cast each
   * entry.
   */
  ArrayList getItems();

  ITransactionItem getLastItem();

  void addTransactionItem(ITransactionItem transactionItem);

  String getProductCode();

  int getQuantity();
  
  int getOperationType();
}
