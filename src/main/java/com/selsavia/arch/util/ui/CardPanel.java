package com.selsavia.arch.util.ui;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * A panel showing one of its children at a time (a CardLayout). Cards are added by name,
 * or without one and then shown by the component itself.
 */
public class CardPanel extends JPanel {

    private final CardLayout cards = new CardLayout();

    public CardPanel() {
        setLayout(cards);
    }

    /** Adds a card named after the component itself. */
    public Component add(Component card) {
        super.add(card, nameOf(card));
        return card;
    }

    /** Shows the card with the given name. */
    public void showCard(String name) {
        cards.show(this, name);
    }

    /** Shows the card that was added as this component. */
    public void showCard(Component card) {
        cards.show(this, nameOf(card));
    }

    private static String nameOf(Component card) {
        return String.valueOf(System.identityHashCode(card));
    }
}
