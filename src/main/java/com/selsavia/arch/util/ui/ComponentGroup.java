/*
 * Broadcasts common AWT Component setters to many components at once. Components sit in an
 * insertion-ordered list, and each setter walks that list, casting each element to Component and
 * making the same call on it. An empty group makes every setter do nothing, and a component added
 * twice receives each call twice. Only setDropTarget is synchronized. If any call throws, the loop
 * stops, leaving earlier components changed and later ones untouched.
 */
package com.selsavia.arch.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

/**
 * This class a group of component that you can operated on. It make easy operates on many JComponents
 * with same method call, Ex: setBackground(Color) or setVisible(boolean)
 */
public class ComponentGroup {

  /**
   * Raw list whose elements are only Components, since addComponent is the only way in; the casts
   * in every setter rely on that.
   */
  private LinkedList components = new LinkedList();

  /**
   * Adds a component to group
   * 
   * @param comp
   *          The component to be added
   */
  public void addComponent(Component comp) {
    components.add(comp);
  }

  /**
   * Removes a component to group
   * 
   * @param comp
   *          The component to be removed
   * 
   * @return <b>true </b> if succeeded.
   */
  public boolean removeComponent(Component comp) {
    // LinkedList.remove drops only the first matching entry, so a second copy of a component added
    // twice stays in the group; returns false when the component is absent.
    return components.remove(comp);
  }

  /**
   * Removes all the components from the group
   */
  public void removeAll() {
    components.clear();
  }

  public void setBackground(Color c) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setBackground(c);
    }
  }

  /**
   * Every member gets the same absolute bounds, so members inside one container end up stacked on
   * one rectangle; setLocation and setSize behave the same way.
   */
  public void setBounds(int x, int y, int width, int height) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setBounds(x, y, width, height);
    }
  }

  public void setBounds(Rectangle r) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setBounds(r);
    }
  }

  public void setComponentOrientation(ComponentOrientation o) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setComponentOrientation(o);
    }
  }

  public void setCursor(Cursor cursor) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setCursor(cursor);
    }
  }

  public synchronized void setDropTarget(DropTarget dt) {
    // The first component takes dt itself. Each later one gets a new DropTarget with no component
    // of its own, dt's actions and flavor map, and dt as its listener. With three members and a
    // non-null dt, the second and third get fresh targets that forward to dt; with a null dt,
    // every member's drop target is cleared.
    DropTarget target = dt;
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setDropTarget(target);
      // a drop target serves one component only: the next one gets its own, passing its events on to dt
      if (dt != null && i.hasNext()) {
        target = new DropTarget(null, dt.getDefaultActions(), dt, true, dt.getFlavorMap());
      }
    }
  }

  public void setEnabled(boolean b) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setEnabled(b);
    }
  }

  public void setFocusable(boolean b) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setFocusable(b);
    }
  }

  /**
   * Component.setFocusTraversalKeys throws IllegalArgumentException for an invalid id or key set,
   * and that throw ends the loop at the member that rejected it.
   */
  public void setFocusTraversalKeys(int id, Set ks) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setFocusTraversalKeys(id, ks);
    }
  }

  public void setFocusTraversalKeysEnabled(boolean b) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setFocusTraversalKeysEnabled(b);
    }
  }

  public void setFont(Font f) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setFont(f);
    }
  }

  public void setForeground(Color fg) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setForeground(fg);
    }
  }

  public void setIgnoreRepaint(boolean ignoreRepaint) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setIgnoreRepaint(ignoreRepaint);
    }
  }

  public void setLocale(Locale l) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setLocale(l);
    }
  }

  public void setLocation(int x, int y) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setLocation(x, y);
    }
  }

  public void setLocation(Point point) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setLocation(point);
    }
  }

  public void setName(String name) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setName(name);
    }
  }

  public void setSize(Dimension d) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setSize(d);
    }
  }

  public void setSize(int width, int height) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setSize(width, height);
    }
  }

  public void setVisible(boolean aFlag) {
    for (Iterator i = components.iterator(); i.hasNext();) {
      ((Component) i.next()).setVisible(aFlag);
    }
  }
}
