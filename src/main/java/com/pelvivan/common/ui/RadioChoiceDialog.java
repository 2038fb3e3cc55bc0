/*
 * Dialog asking the user to pick one of several options with radio buttons, and recording the
 * numeric id attached to the chosen button. Each button carries its id as its component name, and
 * the item listener parses that name back into selectedId.
 */
package com.pelvivan.common.ui;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class RadioChoiceDialog extends BaseDialog implements
    ItemListener {
  JLabel messageLabel;

  /**
   * Holds an id from ids, not a position in options; it is -1 only until the constructor selects
   * the first button.
   */
  int selectedId = -1;

  private RadioChoiceDialog(JFrame parentJFrame, String title, String message,
      String[] options, int[] ids) {

    super(parentJFrame, title);
    messageLabel = new JLabel(message);
    messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    JPanel panel;
    JRadioButton[] radioButtons = new JRadioButton[options.length];
    final ButtonGroup group = new ButtonGroup();

    panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    panel.add(messageLabel);
    for (int i = 0; i < options.length; i++) {
      radioButtons[i] = new JRadioButton(options[i]);
      group.add(radioButtons[i]);
      panel.add(radioButtons[i]);
      radioButtons[i].addItemListener(this);
      // options and ids must be parallel, with ids at least as long as options.
      radioButtons[i].setName(ids[i] + "");
    }
    // Fires an item event, so selectedId becomes ids[0] before the dialog is shown; an empty
    // options array makes this line throw.
    radioButtons[0].setSelected(true);
    contentPanel.setLayout(new GridLayout(1, 1));
    contentPanel.add(panel);
    pack();
  }

  private int getSelectedId() {
    return selectedId;
  }

  public final void itemStateChanged(ItemEvent e) {
    // Runs for deselection as well as selection, since the state is not checked; when the choice
    // switches, Swing fires the old button's deselection first, so the new button's id is what
    // remains.
    JRadioButton btn = (JRadioButton) e.getSource();
    selectedId = new Integer(btn.getName()).intValue();
  }

}
