/*
 * Stand-in for joglutils' lighting.ColorButton, which is not served anywhere: a button that shows
 * its colour as a swatch next to its label and, when pressed, lets the user pick a new colour in a
 * JColorChooser dialog (Cancel keeps the old one).
 */
package net.java.joglutils.lighting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

@SuppressWarnings("serial")
public class ColorButton extends JButton {
    private static final int SWATCH_SIZE = 14;

    private Color color = Color.WHITE;

    public ColorButton(String label) {
        super(label);
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, SWATCH_SIZE, SWATCH_SIZE);
                g.setColor(Color.BLACK);
                g.drawRect(x, y, SWATCH_SIZE - 1, SWATCH_SIZE - 1);
            }

            public int getIconWidth() {
                return SWATCH_SIZE;
            }

            public int getIconHeight() {
                return SWATCH_SIZE;
            }
        });
        addActionListener(e -> {
            Color chosen = JColorChooser.showDialog(this, label, color);
            if (chosen != null) {
                setColor(chosen);
            }
        });
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        repaint();
    }
}
