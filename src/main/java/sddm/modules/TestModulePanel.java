/*
 * Swing panel that edits a TestModule: shape, line width, text and info flags, a 4x4 matrix,
 * tiling settings and two colors. Every field, check box and the shape combo share one listener.
 * It copies the whole panel into the module with panelToModuleSettings, recompiles it and
 * redisplays the parent. The two color buttons instead write a single color directly.
 * moduleSettingsToPanel goes the other way and, through the combo's action, ends by applying the
 * panel to the module as well. The matrix is held as sixteen fields mapped to row i / 4 and column
 * i % 4.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sddm.SDDModule;
import sddm.SDDModuleControlPanel;

/**
 * Control panel for the test module
 * 
 */
public class TestModulePanel extends SDDModuleControlPanel {

    /**
     * The module every control writes into.
     */
    private TestModule mod;

    /**
     * initComponents reads mod to set the initial control states, so mod is assigned first.
     */
    public TestModulePanel(TestModule mod) {
        this.mod = mod;
        initComponents();
    }

    /**
     * Sets parameters in panel from those in a module
     */
    @Override
    public void moduleSettingsToPanel(SDDModule module){
        // The cast throws ClassCastException for any module that is not a TestModule.
        TestModule tm = (TestModule)module;
        // Every field and box is filled before the combo, so the apply the combo triggers copies
        // these new values and not stale ones. That apply goes to this panel's own mod, which need
        // not be the module passed in.
        lineWidthField.setValue(tm.lineWidth);
        showTextCheckBox.setSelected(tm.showText);
        displayInfoCheckBox.setSelected(tm.displayInfo);
        useMatrixCheckBox.setSelected(tm.useMatrix);
        // Field i shows row i / 4, column i % 4; for example, field 7 is row 1, column 3.
        for(int i = 0; i < 16; i++){
            matFields[i].setValue(tm.mat.getElement(i / 4, i % 4));
        }
        tileCheckBox.setSelected(tm.tile);
        cellsField.setValue(tm.radialUnitCells);
        tileScaleField.setValue(tm.tileScale);
        // Set last: setSelectedIndex fires the combo's action, which applies the panel to mod.
        shapeComboBox.setSelectedIndex(tm.comboBoxIndex);
    }

    /**
     * Sets parameters in module from those in panel. The colors are not held by the panel; the
     * color buttons write them to the module directly.
     */
    @Override
    public SDDModule panelToModuleSettings(SDDModule module){
        // With null, a new TestModule is filled and returned; otherwise the given module is
        // changed in place and returned, after a cast that throws for other module types.
        TestModule retMod;
        if(module==null) retMod = new TestModule();
        else retMod = (TestModule)module;

        // The combo index is stored as the shape choice, so the module relies on the item order
        // set in initComponents.
        retMod.comboBoxIndex = shapeComboBox.getSelectedIndex();
        // The format parses typed numbers as Long or Double, hence the cast to Number before
        // narrowing to float.
        retMod.lineWidth = ((Number)lineWidthField.getValue()).floatValue();
        retMod.showText = showTextCheckBox.isSelected();
        retMod.displayInfo = displayInfoCheckBox.isSelected();
        retMod.useMatrix = useMatrixCheckBox.isSelected();
        // Field i is row i / 4, column i % 4, so the translation is the right column.
        for(int i = 0; i < 16; i++){
            // For example, fields 3, 7 and 11 set rows 0 to 2 of column 3, and fields 12 to 15 set
            // the bottom row.
            retMod.mat.setElement(i / 4, i % 4, ((Number)matFields[i].getValue()).floatValue());
        }
        retMod.tile = tileCheckBox.isSelected();
        // intValue truncates toward zero, so a typed 2.9 stores 2 cells.
        retMod.radialUnitCells = ((Number)cellsField.getValue()).intValue();
        retMod.tileScale = ((Number)tileScaleField.getValue()).floatValue();
        return retMod;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        shapeComboBox = new javax.swing.JComboBox();
        renderColorButton = new javax.swing.JButton();
        bgColorButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        lineWidthField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        showTextCheckBox = new javax.swing.JCheckBox();
        displayInfoCheckBox = new javax.swing.JCheckBox();
        tileCheckBox = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        cellsField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel4 = new javax.swing.JLabel();
        tileScaleField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        useMatrixCheckBox = new javax.swing.JCheckBox();
        matrixPanel = new javax.swing.JPanel();
        // The array is only sized here; its sixteen fields are created in the matrix loop below.
        matFields = new javax.swing.JFormattedTextField[16];

        // Fields, checkboxes and the combo all apply the whole panel; the fields fire on Enter.
        java.awt.event.ActionListener applyListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The event is ignored: whichever control fired, every control is applied to the
                // module.
                settingsActionPerformed(evt);
            }
        };

        jLabel1.setText("Shape:");

        // The order matches comboBoxIndex and the -shape names.
        shapeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Teapot", "Sphere", "Cube", "Cone", "Dodecahedron", "Icosahedron", "Octahedron", "Tetrahedron" }));
        // The start shape is selected before the listener is attached, so this selection applies
        // nothing to the module.
        shapeComboBox.setSelectedIndex(mod.comboBoxIndex);
        shapeComboBox.addActionListener(applyListener);

        renderColorButton.setText("Render Color...");
        renderColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                renderColorButtonActionPerformed(evt);
            }
        });

        bgColorButton.setText("Background Color...");
        bgColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bgColorButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Line Width:");

        lineWidthField.setValue(mod.lineWidth);
        // Line width reaches the module only when Enter is pressed here or another control fires,
        // since each apply copies all values.
        lineWidthField.addActionListener(applyListener);

        showTextCheckBox.setSelected(mod.showText);
        showTextCheckBox.setText("show Text?");
        showTextCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        showTextCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        showTextCheckBox.addActionListener(applyListener);

        displayInfoCheckBox.setSelected(mod.displayInfo);
        displayInfoCheckBox.setText("display Info?");
        displayInfoCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        displayInfoCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        displayInfoCheckBox.addActionListener(applyListener);

        tileCheckBox.setSelected(mod.tile);
        tileCheckBox.setText("Tile?");
        tileCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tileCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        tileCheckBox.addActionListener(applyListener);

        jLabel3.setText("Radial Unit Cells:");

        cellsField.setValue(mod.radialUnitCells);
        cellsField.addActionListener(applyListener);

        jLabel4.setText("Tile Scale:");

        tileScaleField.setValue(mod.tileScale);
        tileScaleField.addActionListener(applyListener);

        useMatrixCheckBox.setSelected(mod.useMatrix);
        useMatrixCheckBox.setText("use Matrix?");
        useMatrixCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useMatrixCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        useMatrixCheckBox.addActionListener(applyListener);

        // The 4x4 matrix, filled row by row.
        matrixPanel.setLayout(new java.awt.GridLayout(4, 4, 2, 2));
        // GridLayout fills left to right and then top to bottom, so adding in index order puts
        // field i at grid row i / 4, column i % 4, the same element it edits.
        for(int i = 0; i < 16; i++){
            matFields[i] = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
            matFields[i].setColumns(4);
            matFields[i].setValue(mod.mat.getElement(i / 4, i % 4));
            matFields[i].addActionListener(applyListener);
            matrixPanel.add(matFields[i]);
        }

        // Four rows: shape with the color buttons, line width with the two text flags, the tiling
        // controls, and the matrix check box beside the grid.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(shapeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(renderColorButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(bgColorButton))
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lineWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(showTextCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(displayInfoCheckBox))
                    .add(layout.createSequentialGroup()
                        .add(tileCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cellsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tileScaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(useMatrixCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(matrixPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The first three rows are baseline-aligned; the matrix row aligns at the leading edge
        // because the grid is taller than its check box.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(shapeComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(renderColorButton)
                    .add(bgColorButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(lineWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(showTextCheckBox)
                    .add(displayInfoCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(tileCheckBox)
                    .add(jLabel3)
                    .add(cellsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(tileScaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(useMatrixCheckBox)
                    .add(matrixPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the whole panel to the module, then rebuilds the display list and redraws.
     */
    private void settingsActionPerformed(ActionEvent evt) {
        // mod is non-null here, so panelToModuleSettings edits it in place instead of building a
        // new module, and its return value is not needed.
        panelToModuleSettings(mod);
        // The recompile runs only after every value is copied, so the rebuilt module reflects the
        // whole panel at once.
        mod.recompile();
        redisplayParent();
    }

    private void renderColorButtonActionPerformed(ActionEvent evt) {
        // showDialog returns null on cancel, and the render color is then left unchanged.
        Color selectedColor = JColorChooser.showDialog(this,"Render Color?", mod.renderColor);
        if(selectedColor!=null){
            mod.renderColor = selectedColor;
            // A new color goes through the same recompile and redisplay as the other controls.
            mod.recompile();
            redisplayParent();
        }
    }

    private void bgColorButtonActionPerformed(ActionEvent evt) {
        // showDialog returns null on cancel, and the background color is then left unchanged.
        Color selectedColor = JColorChooser.showDialog(this,"Background Color?", mod.getBackgroundColor());
        if(selectedColor!=null){
            // The background color goes through a setter, while the render color is assigned
            // straight to the module's field.
            mod.setBackgroundColor(selectedColor);
            mod.recompile();
            redisplayParent();
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private JButton bgColorButton;
    private JFormattedTextField cellsField;
    private JCheckBox displayInfoCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JFormattedTextField lineWidthField;
    /**
     * Sixteen entries; index i holds matrix row i / 4, column i % 4.
     */
    private JFormattedTextField[] matFields;
    private JPanel matrixPanel;
    private JButton renderColorButton;
    /**
     * Its selected index is what the module stores as comboBoxIndex.
     */
    private JComboBox shapeComboBox;
    private JCheckBox showTextCheckBox;
    private JFormattedTextField tileScaleField;
    private JCheckBox tileCheckBox;
    private JCheckBox useMatrixCheckBox;
    // End of variables declaration//GEN-END:variables

}
