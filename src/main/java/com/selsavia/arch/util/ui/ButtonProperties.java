/*
 * Mutable value holder for one button's settings, exposed through IButtonProperties. Each getter
 * returns its field and each setter overwrites it as given, with no validation, copying or
 * conversion. The object therefore holds only what a caller has set.
 */
package com.selsavia.arch.util.ui;

import com.selsavia.arch.datatypes.IButtonProperties;

/**
 * This class holds the properties value of a button 
 */
public class ButtonProperties implements IButtonProperties {

  /**
   * Primitive, so it reads 0 until setNumber is called.
   */
  private int number;

  private String keyscan, keyshift, title;

  /**
   * Boxed, like v, h and visible, so these read null until set; a caller unboxing them to int or
   * boolean must check for null first.
   */
  private Integer category;
  private String textup, textdn, bgup, bgdn, bitmap, bitmapdn;

  private Integer v, h;

  private Boolean visible;

  public String getBgdn() {
    return bgdn;
  }

  public String getBgup() {
    return bgup;
  }

  public String getBitmap() {
    return bitmap;
  }

  public String getBitmapdn() {
    return bitmapdn;
  }

  public String getKeyscan() {
    return keyscan;
  }

  public String getKeyshift() {
    return keyshift;
  }

  public int getNumber() {
    return number;
  }

  public String getTextdn() {
    return textdn;
  }

  public String getTextup() {
    return textup;
  }

  public String getTitle() {
    return title;
  }

  public void setBgdn(String v) {
    bgdn = v;
  }

  public void setBgup(String v) {
    bgup = v;
  }

  public void setBitmap(String v) {
    bitmap = v;
  }

  public void setBitmapdn(String v) {
    bitmapdn = v;
  }

  public void setKeyscan(String v) {
    keyscan = v;
  }

  public void setKeyshift(String v) {
    keyshift = v;
  }

  public void setNumber(int v) {
    number = v;
  }

  public void setTextdn(String v) {
    textdn = v;
  }

  public void setTextup(String v) {
    textup = v;
  }

  public void setTitle(String v) {
    title = v;
  }

  public Integer getCategory() {
    return category;
  }

  public Integer getH() {
    return h;
  }

  public Integer getV() {
    return v;
  }

  public Boolean getVisible() {
    return visible;
  }

  public void setCategory(Integer v) {
    category = v;
  }

  public void setH(Integer v) {
    h = v;
  }

  /**
   * The parameter v hides the field v here, so this.v is required; in the other setters a bare v
   * means the parameter.
   */
  public void setV(Integer v) {
    this.v = v;
  }

  public void setVisible(Boolean v) {
    visible = v;
  }

}
