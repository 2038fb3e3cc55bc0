/*
 * Panel with a bordered title header above a content area that callers fill through getContent.
 * The constructor nests the header and the content in an inner panel with a 10-pixel margin, and
 * setTitle writes to an antialiased label inside the header.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class TitlePanel extends JPanel {

	private GradientPanel header;

	private AntialiasedLabel title;

	private JPanel content = new JPanel();

	public TitlePanel() {

		setLayout(new BorderLayout());
		
		header = new GradientPanel();
		title = new AntialiasedLabel();
		header.setBorder(new LineBorder(Color.black));
		header.setBackground(Color.white);
		header.add(title);
		
		content.setBorder(new EmptyBorder(10, 0, 0, 0));
		// A 1x1 grid makes the single component a caller adds fill the whole content area; the
		// 10-pixel top border separates it from the header.
		content.setLayout(new GridLayout(1, 1));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add(header, BorderLayout.NORTH);
		panel.add(content, BorderLayout.CENTER);
		// Empty panels on both sides add horizontal padding at their preferred width.
		add(new JPanel(), BorderLayout.WEST);
		add(new JPanel(), BorderLayout.EAST);
		add(panel, BorderLayout.CENTER);
		
	}

	public TitlePanel(String title) {
		this();
		setTitle(title);
	}

	public final void setTitle(String title) {
		this.title.setText(title);
	}

	public final String getTitleText() {
		return title.getText();
	}

	public final JPanel getContent() {
		return content;
	}
	
	
}
