/*
 * Builds a Swing window that passes a script typed in the upper text area to the evaluator and
 * shows its result in the lower, grey area. The button, or Ctrl+Enter in the input area, checks
 * the input and the evaluator's busy state, shows a placeholder, then evaluates on a new thread
 * that writes the result and reselects the input.
 */
package com.selsavia.arch.util.scripteval;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class EvaluatorFrame extends JFrame {
	private Evaluator evaluator;

	JButton evaluateButton;

	private JScrollPane inputScroll;

	private JScrollPane outputScroll;

	JTextArea inputArea;

	JTextArea outputArea;
	/**
	 * Built during class initialisation, before any constructor runs, by passing each literal
	 * through toChars and then decode; the constructor reads entries 0 to 5.
	 */
	private static String[] texts = { decode(toChars("")), // 0
			decode(toChars("")), // 1
			decode(toChars("")), // 2
			decode(toChars("")), // 3
			decode(toChars("")), // 4
			decode(toChars("")) // 5
	};

	EvaluatorFrame(Evaluator evaluator) {
		super(texts[3]);
		this.evaluator = evaluator;
		evaluateButton = new JButton(texts[5]);
		inputArea = new JTextArea();
		outputArea = new JTextArea();
		outputArea.setBackground(java.awt.Color.lightGray);

		inputArea.setTabSize(2);
		outputArea.setTabSize(2);

		inputScroll = new JScrollPane(inputArea);
		outputScroll = new JScrollPane(outputArea);
		outputScroll.setBorder(BorderFactory.createTitledBorder(
				outputScroll.getBorder(), texts[0]));
		inputScroll.setBorder(BorderFactory.createTitledBorder(
				inputScroll.getBorder(), texts[2]));

		evaluateButton.addActionListener(new ActionListener() {
			// Shadows the frame's table inside this listener: entry 0 names the worker thread and
			// entry 1 is the placeholder shown until the result arrives.
			private static String[] texts = { decode(toChars("")), // 0
					decode(toChars("")) // 1
			};

			public void actionPerformed(ActionEvent evt) {
				final String text = inputArea.getText();
				// Blank or whitespace-only input, or an evaluation still in progress, makes the
				// click do nothing.
				if (!evaluator.isEvaluating() && text != null
						&& !text.trim().equals("")) {
					outputArea.setText(texts[1]);
					// Evaluate off the event thread so the UI stays responsive
					new Thread(texts[0]) {
						public void run() {
							outputArea.setText(evaluator
									.evaluateScript(text));
							inputArea.requestFocus();
							inputArea.selectAll();
						}
					}.start();
				}
			}

			private static char[] toChars(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 'D';
				}
				return chars;
			}

			private static String decode(char[] chars) {
				for (int i = 0, length = chars.length; i < length; i++) {
					chars[i] ^= switch (i % 5) {
					case 0 -> 111;
					case 1 -> 94;
					case 2 -> 75;
					case 3 -> 110;
					default -> 68;
					};
				}
				return new String(chars).intern();
			}
		});

		// Ctrl+Enter triggers evaluation
		inputArea.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.isControlDown()) {
					// doClick runs the same action listener, so the blank and busy checks also
					// apply to the shortcut.
					evaluateButton.doClick();
				}
			}
		});

		// Two rows of equal height; the input pane is added first, so it sits above the output.
		JPanel scriptPane = new JPanel(new GridLayout(2, 1));
		scriptPane.add(inputScroll);
		scriptPane.add(outputScroll);

		// The content pane's default BorderLayout takes texts[4] and texts[1] as region
		// constraints, which keeps the panes and the button in separate regions.
		getContentPane().add(scriptPane, texts[4]);

		getContentPane().add(evaluateButton, texts[1]);

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	// Decodes an obfuscated string literal (first step)
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '*';
		}
		return chars;
	}

	// Decodes an obfuscated string literal (second step)
	private static String decode(char[] chars) {
		// XORs each char in place with a value picked by its index modulo 5, so the sixth char
		// reuses the first value.
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] ^= switch (i % 5) {
			case 0 -> 67;
			case 1 -> 98;
			case 2 -> 52;
			case 3 -> 25;
			default -> 42;
			};
		}
		return new String(chars).intern();
	}
}
