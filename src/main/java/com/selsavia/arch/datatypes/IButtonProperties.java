package com.selsavia.arch.datatypes;

/**
 * This object represents the properties of a button on the touch screen
 *
 */
public interface IButtonProperties
{
  /** Gets the Identification number of the button */
  public int getNumber();

  /** Gets the text of the button adapted to touch screen */
  public String getTitle();

  /** Gets the text of the button when depressed */
  public String getTextdn();

  /** Gets the text of the button when up */
  public String getTextup();

  /** Gets the file path of the bitmap for the button */
  public String getBitmap();

  /** Gets the file path of the bitmap for the button when depressed*/
  public String getBitmapdn();

  /** Gets the backgroud RGB color when depressed (e.g. #rrggbb) */
  public String getBgdn();

  /** Gets the backgroud RGB color (e.g. #rrggbb) */
  public String getBgup();

  /** Gets the key scan code for the button */
  public String getKeyscan();

  /** Gets the key shift state for the button */
  public String getKeyshift();

  /** Sets the number of the button */
  public void setNumber(int i_number);

  /** Sets the title is the text on the button. Used as tags for the bitmap */
  public void setTitle(String i_title);

  /** Sets the text shown when the button is pressed */
  public void setTextdn(String i_text);

  /** Sets the text shown when the button is up */
  public void setTextup(String i_text);

  /** Sets the bitmap file name which will be presented when the button is up */
  public void setBitmap(String i_filename);

  /** Sets the bitmap file name which will be presented when the button is pressed */
  public void setBitmapdn(String i_filename);

  /** Sets the background RGB pressed (e.g. #rrggbb) */
  public void setBgdn(String i_color);
  
  /** Sets the background RGB (e.g. #rrggbb) */
  public void setBgup(String i_color);

  /** Sets the key scan code if there is an associated keyboard key */
  public void setKeyscan(String i_keyscanCode);
  
  /** Sets the key shift state for the button */
  public void setKeyshift(String i_keyshiftName);  

  /** Gets the visible state of the button */  
  public Boolean getVisible();
  
  /** Sets the visible state of the button */
  public void setVisible(Boolean i_bVisible);

  /** Gets the area of the screen */  
  public Integer getCategory();
  
  /** Sets the area of the screen */
  public void setCategory(Integer i_iCategory);

  /** Gets the H position on the touch screen */  
  public Integer getH();

  /** Gets the V position on the touch screen */  
  public Integer getV();

  /** Sets the V position on the touch screen */  
  public void setV(Integer i_iV);

  /** Sets the H position on the touch screen */  
  public void setH(Integer i_iH);
}
