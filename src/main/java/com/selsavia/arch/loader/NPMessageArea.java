/*
 * Swing panel that shows a log of messages as colored, word-wrapped labels stacked in a
 * transparent vertical scroll box. It also keeps all appended text in one buffer. Each append
 * scrolls the view to the bottom.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.util.ui.MultiLineLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class is responsive for displaying the messages.
 */
public class NPMessageArea extends JPanel {

	private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 11);

	private StringBuffer message;
	private JScrollPane scroll;
	private Box mainPanel;

	/**
	 * Create a new instance.
	 */
	public NPMessageArea() {
		this.message = new StringBuffer(3000);
		setLayout(new BorderLayout());
		mainPanel = Box.createVerticalBox();
		mainPanel.setOpaque(false);
		scroll = new JScrollPane(mainPanel);
		scroll.setBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		// Labels wrap their words instead, so the width never needs scrolling.
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		add(scroll);
	}

	/**
	 * Append a message.
	 */
	public void append(String text, Color color) {
		// Text is joined with no separator, so getMessage returns the pieces run together.
		message.append(text);
		JLabel label = new JLabel(text);
		label.setUI(new MultiLineLabelUI().setAutoWordWrap(true));
		label.setForeground(color);
		label.setFont(DEFAULT_FONT);
		mainPanel.add(label);
		label.updateUI();
		// Lays out the new label first, so the view size read on the next line includes it.
		scroll.validate();
		// With a view 500 high and 200 visible, y is 300, which shows the bottom. When content is
		// shorter than the viewport, y is clamped to 0.
		int y = Math.max(0, scroll.getViewport().getViewSize().height - scroll.getViewport().getVisibleRect().height);
		scroll.getViewport().setViewPosition(new Point(0, y));
	}

	/**
	 * Get the text logged in this area.
	 */
	public String getMessage() {
		return message.toString();
	}
}
