/*
 * Test helpers that start the program and drive its Swing components from the test thread. Lookups
 * walk the component tree depth-first and return the first match, or null. Waits poll a condition
 * on the event thread every 50 ms, up to 200 times, about ten seconds, and fail the test when it
 * never holds. Clicks are queued with invokeLater, so a modal dialog a click opens cannot block
 * the test; the test then finds that dialog with dialogWith, titled or chooseFile.
 */
package com.pelvivan.defsim;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Test helper: starts the program through DefSim.main and drives its Swing components. */
final class Gui {

    static MainFrame start() throws Exception {
        // Windows left from earlier tests are disposed first, so the search below cannot return an
        // old main frame.
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(w::dispose);
        }
        DefSim.main(new String[0]);
        // Frame.getFrames also lists disposed frames, so only a displayable MainFrame counts;
        // DefSim.main must have created it by the time it returns.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MainFrame && f.isDisplayable()) {
                return (MainFrame) f;
            }
        }
        throw new AssertionError("no main window");
    }

    /**
     * A match inside an earlier child wins over a later sibling; null means no component of that
     * type exists.
     */
    static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The text must match exactly, including markup and trailing spaces as in "Exhaustive Test ";
     * null means no such button.
     */
    static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static javax.swing.JMenuItem menuItem(MainFrame app, String menu, String item) {
        javax.swing.JMenuBar bar = app.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            javax.swing.JMenu m = bar.getMenu(i);
            // The menu test sits in the loop condition, so items of other menus are never read;
            // null items are separators.
            for (int j = 0; menu.equals(m.getText()) && j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && item.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** The labels and text of the result window at the given index of the manager. */
    static String resultText(MainFrame app, int index) throws Exception {
        return text(resultWindow(app, index));
    }

    /** The showing result window at the given index of the manager. */
    static Frame resultWindow(MainFrame app, int index) throws Exception {
        Frame[] window = new Frame[1];
        // The title is read inside each poll, since the manager may not have the window yet; among
        // showing frames with that title the last listed wins.
        waitFor(() -> {
            String title = app.resultsManager.getWindowTitle(index);
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && title.equals(f.getTitle())) {
                    window[0] = f;
                }
            }
            return window[0] != null;
        });
        return window[0];
    }

    /**
     * Label and text-component contents are collected depth-first, one per line; other containers
     * are searched, but their own text, such as button labels, is not collected.
     */
    static String text(Container parent) {
        StringBuilder s = new StringBuilder();
        for (Component c : parent.getComponents()) {
            if (c instanceof javax.swing.JLabel) {
                s.append(((javax.swing.JLabel) c).getText()).append('\n');
            } else if (c instanceof javax.swing.text.JTextComponent) {
                s.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
            } else if (c instanceof Container) {
                s.append(text((Container) c));
            }
        }
        return s.toString();
    }

    /** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * The condition runs on the event thread, so it reads component state in step with the UI; the
     * one-element array carries its answer out of the lambda.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            final boolean[] done = new boolean[1];
            SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
            if (done[0]) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached after 200 failed polls, about ten seconds plus the time the checks take.
        fail("timed out");
    }

    /** Waits for a showing dialog that holds a button with the given text. */
    static JDialog dialogWith(String buttonText) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // The first showing dialog in window order with the button is returned.
                if (w instanceof JDialog && w.isShowing() && button((JDialog) w, buttonText) != null) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing dialog with the given title. */
    static JDialog titled(String title) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Unlike dialogWith, the loop goes on, so the last showing dialog with that title
                // is taken.
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void chooseFile(java.io.File file) throws Exception {
        chooseFile(file, null);
    }

    /** Picks the file, and the filter with the given description, in the showing file chooser. */
    static void chooseFile(java.io.File file, String filter) throws Exception {
        javax.swing.JFileChooser[] chooser = new javax.swing.JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    chooser[0] = find((JDialog) w, javax.swing.JFileChooser.class);
                }
            }
            return chooser[0] != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            for (javax.swing.filechooser.FileFilter f : chooser[0].getChoosableFileFilters()) {
                // Filters match by description prefix, so a description that adds extensions after
                // its name still matches; a null filter keeps the chooser's current one.
                if (filter != null && f.getDescription().startsWith(filter)) {
                    chooser[0].setFileFilter(f);
                }
            }
            // approveSelection closes the chooser as if its approve button were pressed, with the
            // file set just before.
            chooser[0].setSelectedFile(file);
            chooser[0].approveSelection();
        });
    }
}
