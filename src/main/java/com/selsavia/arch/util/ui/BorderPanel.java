/*
 * Wraps one component in a BorderLayout panel and surrounds it with optional transparent spacer
 * panels on up to four sides, whose preferred size sets the gap. The layout constraint names come
 * from the positions table, built when the class loads by passing each entry through toChars and
 * then toText. Every panel built is recorded in a static list, so resizeAllGaps can change the
 * gaps of all of them at once, while changeComponent and activeBorder change a single panel after
 * it is built.
 */
package com.selsavia.arch.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This control put a border all around a component
 */
public class BorderPanel extends JPanel {

  /**
   * A spacer stays null when its side was not requested, so resizeAllGaps and activeBorder check
   * for null before using it.
   */
  private JPanel borderNorth, borderSouth, borderEast, borderWest;

  private Component component;

  /**
   * The constructor adds the north spacer under index 4, south under 3, east under 0, west under 1
   * and the wrapped component under 2; activeBorder matches its argument against indexes 0 and 1.
   */
  private static String[] positions = {

    toText(toChars("")),
    toText(toChars("")),
    toText(toChars("")),
    toText(toChars("")),
    toText(toChars("")), 

  };

  private final static Dimension DEFAULT_BORDER_SIZE = new Dimension(5, 5);

  /**
   * Shared by all instances; only the constructor adds to it, and nothing here removes from it.
   */
  private static LinkedList bordersList = new LinkedList();

  /**
   * Raw constructor
   */
  public BorderPanel(Component comp, boolean north, boolean south, boolean east, boolean west, Dimension theSize) {
    setLayout(new BorderLayout());
    setOpaque(false);

    // add borders and sets theirs sizes
    if (north) {
      borderNorth = new JPanel();
      borderNorth.setPreferredSize(theSize);
      borderNorth.setOpaque(false);
      add(borderNorth, positions[4]);
    }
    if (south) {
      borderSouth = new JPanel();
      borderSouth.setPreferredSize(theSize);
      borderSouth.setOpaque(false);
      add(borderSouth, positions[3]);
    }
    if (east) {
      borderEast = new JPanel();
      borderEast.setPreferredSize(theSize);
      borderEast.setOpaque(false);
      add(borderEast, positions[0]);
    }
    if (west) {
      borderWest = new JPanel();
      borderWest.setPreferredSize(theSize);
      borderWest.setOpaque(false);
      add(borderWest, positions[1]);
    }

    add(comp, positions[2]);
    component = comp;

    bordersList.add(this);
  }

  public BorderPanel(Component comp, boolean north, boolean south, boolean east, boolean west) {
    this(comp, north, south, east, west, DEFAULT_BORDER_SIZE);
  }

  public BorderPanel(Component comp){
    this(comp, true, true, true, true, DEFAULT_BORDER_SIZE);
  }

  public void changeComponent(Component other){
    remove(component);
    add(other, positions[2]);
    component = other;
    updateUI();
  }

  public Component getComponent(){
    return component;
  }

  /**
   * One Dimension with equal width and height goes to every spacer, so a size of 8 makes each
   * existing spacer 8 by 8.
   */
  public static void resizeAllGaps(int theSize) {
    int i = 0, len = bordersList.size();
    Dimension d = new Dimension(theSize, theSize);
    for (BorderPanel b = null; i < len;) {
      b = (BorderPanel) bordersList.get(i++);
      if (b.borderNorth != null) {
        b.borderNorth.setPreferredSize(d);
      }
      if (b.borderSouth != null) {
        b.borderSouth.setPreferredSize(d);
      }
      if (b.borderEast != null) {
        b.borderEast.setPreferredSize(d);
      }
      if (b.borderWest != null) {
        b.borderWest.setPreferredSize(d);
      }
    }
  }

  /**
   * where must not be null; values other than positions[0] or positions[1] change nothing, and a
   * missing spacer skips setVisible but still refreshes.
   */
  public void activeBorder(String where, boolean state){
    if (where.equals(positions[0])){      
      if (borderEast != null) {
        borderEast.setVisible(state);
      }
      updateUI();
    } else if (where.equals(positions[1])){      
      if (borderWest != null) {
        borderWest.setVisible(state);
      }
      updateUI();
    }
  }

  public static void main(String[] a){
    BorderPanel p = new BorderPanel(new JLabel(), true, true, false, false);
    p.activeBorder("", true);
  }

  // Text translations
  private static final char[] toChars(String s) {
    // Only a one-character string is XORed with 10; longer strings pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 10;
    }
    return chars;
  }
  private static final String toText(char[] chars) {
    // Each char is XORed in place with a key picked by index mod 5, so the array from toChars is
    // changed before it becomes an interned string.
    for (int i = 0, len = chars.length; len > i; ++i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 'I';
          break;
        case 1:
          key = 'W';
          break;
        case 2:
          key = 'Y';
          break;
        case 3:
          key = 'A';
          break;
        default:
          key = 10;
      }
      chars[i] ^= (char) (key);
    }
    return new String(chars).intern();
  }
}
