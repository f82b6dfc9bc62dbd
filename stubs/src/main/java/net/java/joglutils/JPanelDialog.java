/*
 * Stand-in for joglutils' JPanelDialog, which is not served anywhere: a modal dialog showing a
 * panel, any components added to it below the panel, and OK and Cancel buttons.
 */
package net.java.joglutils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JPanelDialog extends JDialog {
    private final JPanel extras = new JPanel();
    private boolean ok;

    public JPanelDialog(JPanel panel) {
        this("", panel);
    }

    public JPanelDialog(String title, JPanel panel) {
        setTitle(title);
        setModal(true);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> close(true));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> close(false));
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        extras.setLayout(new BoxLayout(extras, BoxLayout.Y_AXIS));
        JPanel south = new JPanel(new BorderLayout());
        south.add(extras, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    private void close(boolean okPressed) {
        ok = okPressed;
        setVisible(false);
    }

    /** Puts c under the panel, above the buttons. */
    public Component add(Component c) {
        extras.add(c);
        pack();
        return c;
    }

    /** Shows the dialog and waits; true only when OK closed it. */
    public boolean showAsModal() {
        ok = false;
        setVisible(true);
        return ok;
    }
}
