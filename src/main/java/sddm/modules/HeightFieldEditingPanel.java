package sddm.modules;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;

import sddm.StereoCameraControlFrame;

/**
 * Window to edit the height field of a height field module: z-translate, cap, flood and smooth.
 * Each edit changes the module's field in place.
 */
public class HeightFieldEditingPanel extends JFrame {

    /**
     * The module whose field is edited.
     */
    private HeightFieldModule mod;

    /**
     * The control frame that is redisplayed and whose second panel is refreshed after an edit.
     */
    private StereoCameraControlFrame frame;

    /**
     * initComponents reads mod for the initial cap and flood heights, so mod must be assigned
     * before it is called.
     */
    public HeightFieldEditingPanel(HeightFieldModule mod, StereoCameraControlFrame frame) {
        this.mod = mod;
        this.frame = frame;
        initComponents();
        pack();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        zTransField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        zTransButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        capField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        capButton = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        floodField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        floodButton = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        weightField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        smoothButton = new javax.swing.JButton();
        cornersCheckBox = new javax.swing.JCheckBox();

        setTitle("Edit Height Field");

        jLabel1.setText("Z-Translate by:");

        // Enter in a field applies its edit, the same as pressing the button next to it.
        zTransField.setText("num");
        zTransField.setValue(0);
        zTransField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zTransButtonActionPerformed(evt);
            }
        });

        zTransButton.setText("Z-Translate");
        zTransButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zTransButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Cap at height:");

        // The cap and flood heights start at the field's current maximum and minimum.
        capField.setText("num");
        capField.setValue(mod.getField().getMaxValue());
        capField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                capButtonActionPerformed(evt);
            }
        });

        capButton.setText("Cap");
        capButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                capButtonActionPerformed(evt);
            }
        });

        jLabel3.setText("Flood to height:");

        floodField.setText("num");
        floodField.setValue(mod.getField().getMinValue());
        floodField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                floodButtonActionPerformed(evt);
            }
        });

        floodButton.setText("Flood");
        floodButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                floodButtonActionPerformed(evt);
            }
        });

        jLabel4.setText("Neighbor weight:");

        weightField.setText("num");
        weightField.setValue(1);
        weightField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                smoothButtonActionPerformed(evt);
            }
        });

        smoothButton.setText("Smooth");
        smoothButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                smoothButtonActionPerformed(evt);
            }
        });

        cornersCheckBox.setText("Corners?");
        cornersCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        cornersCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Three columns of labels, fields and buttons, one row per edit. The corners check box
        // follows the smooth button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(jLabel3)
                    .add(jLabel4))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(zTransField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(capField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(floodField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(weightField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(zTransButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(capButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(floodButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(smoothButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cornersCheckBox)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(zTransField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(zTransButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(capField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(capButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(floodField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(floodButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(weightField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(smoothButton)
                    .add(cornersCheckBox))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Adds the amount in the field to every height.
     */
    private void zTransButtonActionPerformed(ActionEvent evt) {
        mod.getField().zTranslate(((Number)zTransField.getValue()).floatValue());
        fieldEdited();
    }

    /**
     * Lowers every height above the value in the field to that value.
     */
    private void capButtonActionPerformed(ActionEvent evt) {
        mod.getField().cap(((Number)capField.getValue()).floatValue());
        fieldEdited();
    }

    /**
     * Raises every height below the value in the field to that value.
     */
    private void floodButtonActionPerformed(ActionEvent evt) {
        mod.getField().flood(((Number)floodField.getValue()).floatValue());
        fieldEdited();
    }

    /**
     * Smooths once with the neighbor weight in the field, including the diagonal neighbors when
     * the corners box is checked.
     */
    private void smoothButtonActionPerformed(ActionEvent evt) {
        mod.getField().smoothConvolution(((Number)weightField.getValue()).floatValue(), cornersCheckBox.isSelected());
        fieldEdited();
    }

    /**
     * The display list is rebuilt and the coloring refitted to the new value range. The control
     * panel is refreshed because the vertical scale depends on the field's maximum height.
     */
    private void fieldEdited() {
        mod.recompileDisplayList();
        mod.setColorer(mod.getColorer());
        frame.getSecondPanel().moduleSettingsToPanel(mod);
        frame.redisplay();
    }

    // Variables declaration//GEN-BEGIN:variables
    private JButton capButton;
    private JFormattedTextField capField;
    private JCheckBox cornersCheckBox;
    private JButton floodButton;
    private JFormattedTextField floodField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JButton smoothButton;
    private JFormattedTextField weightField;
    private JButton zTransButton;
    private JFormattedTextField zTransField;
    // End of variables declaration//GEN-END:variables

}
