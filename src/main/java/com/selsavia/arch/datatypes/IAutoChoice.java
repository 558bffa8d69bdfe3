package com.selsavia.arch.datatypes;

import com.selsavia.pos.core.AutoChoiceException;
import com.selsavia.pos.core.newtransaction.TransactionItem;

import java.util.Map;

public interface IAutoChoice 
{
  // void constructor

   void initialize() throws AutoChoiceException;
  // void the object

   void finish() throws AutoChoiceException;
  // void the object instance

   void destroySingleton();

   /**
    * Free items, value meals and choices each follow the same order: feed with add, finish with
    * close, then read with next and the matching get methods.
    */
   void addFreeItem(TransactionItem i_item, int i_packId, Map parameters) throws AutoChoiceException;
  // add a free item to the summary

   void closeFreeItems() throws AutoChoiceException;
  // free items, if any, are added here

   void addValueMealItem(TransactionItem i_item, int i_packId) throws AutoChoiceException;
  // add a valuemeal to the summary

   void closeValueMeals() throws AutoChoiceException;
  // valuemeals, if any, are added here

   void addChoiceItem(TransactionItem i_item, Map parameters) throws AutoChoiceException;
  // add a choice to the summary

   void closeChoices() throws AutoChoiceException;
  // choices, if any, are added here

   void autoChoice() throws AutoChoiceException;

  // free items
  // ==========
   int getFreeItems() throws AutoChoiceException;

   /**
    * Cursor step: the getFreeItem methods read the entry it moved to, so call them only after this
    * returns true.
    */
   boolean nextFreeItem() throws AutoChoiceException;

   /**
    * Item codes are long, while quantities and stamps are int.
    */
   long getFreeItemCode() throws AutoChoiceException;

   int getFreeItemQuantity() throws AutoChoiceException;

   int getFreeItemStamp() throws AutoChoiceException;

  // valuemeals
  // ==========
   boolean nextValueMeal() throws AutoChoiceException;

   /**
    * Like the free item getters, this reads the entry last reached by nextValueMeal.
    */
   long getValueMealCode() throws AutoChoiceException;

   int getValueMealQuantity() throws AutoChoiceException;

   int getValueMealStamp() throws AutoChoiceException;

  // choices
  // =======
   boolean nextChoice() throws AutoChoiceException;

   /**
    * Reads the entry last reached by nextChoice.
    */
   long getChoiceCode() throws AutoChoiceException;

   int getChoiceQuantity() throws AutoChoiceException;

   int getChoiceStamp() throws AutoChoiceException;

   /**
    * Answers for the current choice only, the one last reached by nextChoice.
    */
   boolean choiceHasComponents() throws AutoChoiceException;

}
