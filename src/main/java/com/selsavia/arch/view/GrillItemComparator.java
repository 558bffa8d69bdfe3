/*
 * Orders item views for display by ascending product type, then by description, through one shared
 * stateless instance.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.datatypes.views.IItemView;

import java.util.Comparator;

/**
 * A comparator that allows ordering menu for display
 */

public class GrillItemComparator implements Comparator
{

  private static final GrillItemComparator INSTANCE = 
      new GrillItemComparator();
  
  private GrillItemComparator()
  {
  }
  
  /**
   * Compares entries for proper ordering.
   */
  public int compare(Object o1, Object o2)
  {
    // Throws ClassCastException if either argument is not an IItemView.
    IItemView item1 = (IItemView)o1;
    IItemView item2 = (IItemView)o2;
    int code1 = item1.getProductType();
    int code2 = item2.getProductType();
    if (code1 != code2) {
      // For example, types 2 and 5 give -3, so type 2 sorts first.
      return code1 - code2;
    }
    // Items of equal type are ordered by description; a null description throws
    // NullPointerException.
    return item1.getDescription().compareTo(item2.getDescription());
  }
  
  public static GrillItemComparator getInstance()
  {
    return INSTANCE;
  }

}
