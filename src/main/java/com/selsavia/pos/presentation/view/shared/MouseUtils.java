package com.selsavia.pos.presentation.view.shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JRootPane;

/**
 * Utility per calcolare coordinate e componenti
 * a partire dalla posizione del mouse.
 *
 */
public class MouseUtils {
    private MouseUtils() {
        super();
    }
    
    /**
     * Calcola la Y del componente rispetto al root pane
     * 
     * @param component Il componente
     * @return La Y assoluta
     */
    public static int getUnrelativeY(Component component) {
        return getUnrelativeY(component, component.getY());
    }

    private static int getUnrelativeY(Component component, int y) {
        if (component.getParent() == null || component.getParent() instanceof JRootPane)
            return y;
        Container parent = component.getParent();
        return getUnrelativeY(parent, y + parent.getY());
    }
    
    /**
     * Calcola la X del componente rispetto al container indicato
     * 
     * @param component Il componente
     * @param finalContainer Il container di riferimento
     * 
     * @return La X relativa al container
     */
    public static int getRelativeX(Component component, Container finalContainer) {
        return getRelativeX(component, component.getX(), finalContainer);
    }

    
    private static int getRelativeX(Component component, int x, Container finalContainer) {
        if (component.getParent() == null || component.getParent() == finalContainer)
            return x;
        Container parent = component.getParent();
        return getRelativeX(parent, x + parent.getX(), finalContainer);
    }
    
    /**
     * Stessa cosa di {@link #getRelativeX(Component, Container)}, ma per getY
     * @param component Il componente
     * @param finalContainer Il container di riferimento
     * @return La Y relativa al container
     */
    public static int getRelativeY(Component component, Container finalContainer) {
        return getRelativeY(component, component.getY(), finalContainer);
    }

    private static int getRelativeY(Component component, int y, Container finalContainer) {
        if (component.getParent() == null || component.getParent() == finalContainer)
            return y;
        Container parent = component.getParent();
        return getRelativeY(parent, y + parent.getY(), finalContainer);
    }
      
    /**
     * Calcola la X del componente rispetto al root pane
     * 
     * @param component Il componente
     * @return La X assoluta
     */
    public static int getUnrelativeX(Component component) {
        return getUnrelativeX(component, component.getX());  
    }
    
    private static int getUnrelativeX(Component component, int x) {
        if (component.getParent() == null || component.getParent() instanceof JRootPane)
            return x;
        Container parent = component.getParent();
        return getUnrelativeX(parent, x + parent.getX()); 
    }
    
    /**
     * Dato l'evento del mouse, calcola il punto rispetto al root pane
     * 
     * @param me L'evento del mouse
     * @return Il punto assoluto
     */
    public static Point getUnrelativePointFromEvent(MouseEvent me) {
        int posX = me.getX() + getUnrelativeX(me.getComponent());
        int posY = me.getY() + getUnrelativeY(me.getComponent());
        return new Point(posX, posY);
    }
    
    /**
     * Dato l'evento del mouse, calcola la X rispetto al root pane
     * 
     * @param me L'evento del mouse
     * @return La X assoluta
     */
    public static int getUnrelativeXfromEvent(MouseEvent me) {
        return me.getX() + getUnrelativeX(me.getComponent());
    }
    
    /**
     * Dato l'evento del mouse, calcola la Y rispetto al root pane
     * 
     * @param me L'evento del mouse
     * @return La Y assoluta
     */
    public static int getUnrelativeYfromEvent(MouseEvent me) {
        return me.getY() + getUnrelativeY(me.getComponent());
    }

    /**
     * Cerca il componente piu' interno che si trova alle coordinate indicate
     */
    public static Component getUnrelativeComponentAt(final int x, final int y, final Container frame) {
        final Component result = frame.getComponentAt(x, y);
        
        if (result == frame) {
            return result;
        }
        
        if (result instanceof Container && ((Container) result).getComponentCount() > 0) {
            return getUnrelativeComponentAt(x - result.getX(), y - result.getY(), (Container) result);
        }
        
        return result;
       
    }
    
    /**
     * Come {@link #getUnrelativeComponentAt(int, int, Container)}
     * 
     * @param point Il punto
     * @param frame Il container in cui cercare
     * @return Il componente trovato
     */
    public static Component getUnrelativeComponentAt(final Point point, final Container frame) {
        return getUnrelativeComponentAt(point.x, point.y, frame);
    }
}
