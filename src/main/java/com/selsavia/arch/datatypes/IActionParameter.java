/*
 * A name and value pair of strings, each readable and settable.
 */
package com.selsavia.arch.datatypes;

public interface IActionParameter 
{
  public String getName();

  public String getValue();

  public void setName(String name);

  public void setValue(String value);

}
