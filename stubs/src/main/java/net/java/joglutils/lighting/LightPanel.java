/*
 * Stand-in for joglutils' lighting.LightPanel, which is not served anywhere: a panel that edits a
 * Light's ambient, diffuse and specular colours (ColorButtons) and its position (x, y, z and w
 * number fields; w = 0 makes a directional light). It reads the light when made, and
 * panelToLight writes the edited values into a light.
 */
package net.java.joglutils.lighting;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class LightPanel extends JPanel {
    private final ColorButton ambientButton = new ColorButton("Ambient");
    private final ColorButton diffuseButton = new ColorButton("Diffuse");
    private final ColorButton specularButton = new ColorButton("Specular");
    /** x, y, z and w of the position */
    private final JFormattedTextField[] positionFields = new JFormattedTextField[4];

    public LightPanel(Light light) {
        super(new BorderLayout(0, 5));
        ambientButton.setColor(light.getAmbient());
        diffuseButton.setColor(light.getDiffuse());
        specularButton.setColor(light.getSpecular());
        JPanel colors = new JPanel(new GridLayout(1, 3, 5, 0));
        colors.add(ambientButton);
        colors.add(diffuseButton);
        colors.add(specularButton);

        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(6);
        float[] position = light.getLightPosition();
        String[] names = { "x", "y", "z", "w" };
        JPanel positionPanel = new JPanel(new GridLayout(1, 8, 5, 0));
        for (int i = 0; i < 4; i++) {
            positionFields[i] = new JFormattedTextField(format);
            positionFields[i].setColumns(6);
            positionFields[i].setValue(position[i]);
            positionPanel.add(new JLabel(names[i], JLabel.RIGHT));
            positionPanel.add(positionFields[i]);
        }
        JPanel positionBox = new JPanel(new BorderLayout());
        positionBox.add(new JLabel("Position (w = 0: directional light)"), BorderLayout.NORTH);
        positionBox.add(positionPanel, BorderLayout.CENTER);

        add(colors, BorderLayout.NORTH);
        add(positionBox, BorderLayout.CENTER);
    }

    /** Writes the panel's colours and position into light. */
    public void panelToLight(Light light) {
        light.setAmbient(ambientButton.getColor());
        light.setDiffuse(diffuseButton.getColor());
        light.setSpecular(specularButton.getColor());
        float[] p = new float[4];
        for (int i = 0; i < 4; i++) {
            try {
                // Text typed but not yet committed (no Enter, focus not moved) still counts.
                positionFields[i].commitEdit();
            } catch (ParseException e) {
                // Text that is not a number is ignored; the field's last valid value is used.
            }
            p[i] = ((Number) positionFields[i].getValue()).floatValue();
        }
        light.setLightPosition(p[0], p[1], p[2], p[3]);
    }
}
