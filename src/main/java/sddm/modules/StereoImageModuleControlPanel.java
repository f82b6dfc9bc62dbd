/*
 * Builds a Swing control panel that edits one stereo image module, held in the mod field. Each
 * constructor stores the module before building the widgets, because widget setup reads the
 * module's advance flag, reshape flag, image index and step sizes. Most buttons and fields write
 * straight into mod, and the ones that change the picture then call the inherited redisplayParent.
 * The two override methods copy only the advance and reshape flags between the panel and a given
 * module. The left/right and X/Y radio groups choose which image and which axis a button acts on,
 * and the image choice is passed on as a boolean that is true for the right image.
 */
package sddm.modules;

import java.text.NumberFormat;

import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.StereoCamera;

/**
 * Panel whose widgets act on the module stored in mod; the camera passed to the second constructor
 * goes to the superclass.
 */
public class StereoImageModuleControlPanel extends SDDModuleControlPanel{

	/** Creates new form StereoImageModuleControlPanel */
    public StereoImageModuleControlPanel(StereoImageModule module) {
        // mod must be set before initComponents runs, since the widget setup calls its getters and
        // would fail on a null field.
        mod = module;
    	initComponents();
    }

	/** Creates new form StereoImageModuleControlPanel */
    public StereoImageModuleControlPanel(StereoImageModule module, StereoCamera cam) {
       // Same order as the other constructor: the camera goes to the superclass first, and the
       // module is stored before the widgets are built.
       super(cam);
       mod = module;
       initComponents();
	}

	
	@Override
	public SDDModule panelToModuleSettings(SDDModule module) {
    	// Writes the panel's checkbox states into a module and returns it, so callers can either
    	// fill a fresh module or update an existing one.
    	StereoImageModule retMod; 
    	
    	// A null argument makes a new module from the inherited cam field, so the result is never
    	// null.
    	if (module == null){
     	   retMod = new StereoImageModule(cam); 
    	}
    	else {
    		// Any module that is not a StereoImageModule fails here with a ClassCastException.
    		retMod = (StereoImageModule) module;
    	}
    	// Only these two flags are copied; the step sizes, mouse mode and image adjustments are
    	// written straight to mod by the event handlers and are not carried over.
    	retMod.setAdvanceOnDisplay(advanceBox.isSelected());
    	retMod.setReshapeToActualImageRatio(reshapeCheckBox.isSelected());
    	
        return retMod;
    }
    
    
    @Override
    public void moduleSettingsToPanel(SDDModule module) {
    	// Inverse of panelToModuleSettings: it pulls the module's flags into the checkboxes, and
    	// it throws ClassCastException for other module types.
    	StereoImageModule sim = (StereoImageModule) module;
    	advanceBox.setSelected(sim.isAdvanceOnDisplay());
        // The index text is built from the mod field's state, so it shows "N/A" whenever
        // advance-on-display is on.
        updateImageIndexFromModule(sim);
        reshapeCheckBox.setSelected(sim.isReshapeToActualImageRatio());
    }  
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Three button groups keep their radio buttons mutually exclusive: which image to adjust,
        // which axis, and what mouse drags do.
        imageToAdjustGroup = new javax.swing.ButtonGroup();
        axisGroup = new javax.swing.ButtonGroup();
        mouseInteractionGroup = new javax.swing.ButtonGroup();
        advanceBox = new javax.swing.JCheckBox();
        advanceButton = new javax.swing.JButton();
        currIndexField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        leftImageButton = new javax.swing.JRadioButton();
        rightImageButton = new javax.swing.JRadioButton();
        rotButton = new javax.swing.JButton();
        // Each step field uses the default locale's NumberFormat, so getValue yields a Number that
        // the handlers turn into a float.
        rotSizeField = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
        transXButton = new javax.swing.JButton();
        transSizeField = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
        scaleButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        reshapeCheckBox = new javax.swing.JCheckBox();
        scaleSizeField = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
        xAxisButton = new javax.swing.JRadioButton();
        yAxisButton = new javax.swing.JRadioButton();
        transRadioButton = new javax.swing.JRadioButton();
        rotRadioButton = new javax.swing.JRadioButton();
        scaleRadioButton = new javax.swing.JRadioButton();
        jLabel2 = new javax.swing.JLabel();

        // Preferred size in pixels that fits all three columns of controls.
        setPreferredSize(new java.awt.Dimension(388, 174));

        // The initial checkbox states mirror the module, so a panel built for an existing module
        // opens showing its settings.
        advanceBox.setSelected(mod.isAdvanceOnDisplay());
        advanceBox.setText("advance on each display");
        // An empty border and zero margin keep the checkbox tight against its neighbours in the
        // layout.
        advanceBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        advanceBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        advanceBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceBoxActionPerformed(evt);
            }
        });

        advanceButton.setText("Advance");
        advanceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceButtonActionPerformed(evt);
            }
        });

        currIndexField.setEditable(false);
        // Read-only field: it shows "N/A" while the module advances on every display, otherwise
        // the current image index, e.g. "3".
        currIndexField.setText(mod.isAdvanceOnDisplay() ? "N/A" : Integer.toString(mod.getImageIndex()));

        jLabel1.setText("Current Image (o-index)");

        // The left image is selected first, so until the user picks the right one every adjustment
        // passes false for the image argument.
        imageToAdjustGroup.add(leftImageButton);
        leftImageButton.setSelected(true);
        leftImageButton.setText("left Image");
        leftImageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        leftImageButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        imageToAdjustGroup.add(rightImageButton);
        rightImageButton.setText("right Image");
        rightImageButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rightImageButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        rotButton.setText("Rotate");
        rotButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotButtonActionPerformed(evt);
            }
        });

        // The placeholder text is replaced at once by setValue, which formats the module's current
        // rotation step.
        rotSizeField.setText("num");
        rotSizeField.setValue(mod.getMouseRotStep());
        // Widens the field by 15 pixels over its preferred width; the translate and scale fields
        // below add 30.
        rotSizeField.setSize(rotSizeField.getPreferredSize().width+15,rotSizeField.getPreferredSize().height);
        // Pressing Enter in the field fires this listener, which stores the new step in the
        // module.
        rotSizeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotSizeFieldActionPerformed(evt);
            }
        });

        transXButton.setText("Translate");
        transXButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transXButtonActionPerformed(evt);
            }
        });

        transSizeField.setText("num");
        transSizeField.setValue(mod.getMouseTransStep());
        transSizeField.setSize(transSizeField.getPreferredSize().width+30,transSizeField.getPreferredSize().height);
        transSizeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transSizeFieldActionPerformed(evt);
            }
        });

        scaleButton.setText("Scale");
        scaleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleButtonActionPerformed(evt);
            }
        });

        resetButton.setText("Reset Adjustments");
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        reshapeCheckBox.setSelected(mod.isReshapeToActualImageRatio());
        reshapeCheckBox.setText("reshape to Image Size");
        reshapeCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        reshapeCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        reshapeCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reshapeCheckBoxActionPerformed(evt);
            }
        });

        scaleSizeField.setText("num");
        scaleSizeField.setValue(mod.getMouseScaleStep());
        scaleSizeField.setSize(scaleSizeField.getPreferredSize().width+30,scaleSizeField.getPreferredSize().height);
        scaleSizeField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleSizeFieldActionPerformed(evt);
            }
        });

        // X is the default axis, so the Translate and Scale buttons act horizontally until Y is
        // chosen.
        axisGroup.add(xAxisButton);
        xAxisButton.setSelected(true);
        xAxisButton.setText("X");
        xAxisButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        xAxisButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        axisGroup.add(yAxisButton);
        yAxisButton.setText("Y");
        yAxisButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        yAxisButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        // Mouse-interaction buttons: each handler tells the module how mouse drags should change
        // the image.
        mouseInteractionGroup.add(transRadioButton);
        transRadioButton.setText("Translate");
        transRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        transRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        transRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transRadioButtonActionPerformed(evt);
            }
        });

        mouseInteractionGroup.add(rotRadioButton);
        // Rotate starts selected, but its handler runs only on a user click, so the module's mode
        // is not set when the panel is built.
        rotRadioButton.setSelected(true);
        rotRadioButton.setText("Rotate");
        rotRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        rotRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rotRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotRadioButtonActionPerformed(evt);
            }
        });

        mouseInteractionGroup.add(scaleRadioButton);
        scaleRadioButton.setText("Scale");
        scaleRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scaleRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        scaleRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleRadioButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Mouse Interaction");

        // GroupLayout lays out three columns: advance and index controls on the left, adjust
        // buttons with their step fields in the middle, and the mouse-interaction choices on the
        // right.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(advanceBox)
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(currIndexField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(jLabel1))
                                .add(8, 8, 8))))
                    .add(layout.createSequentialGroup()
                        .add(35, 35, 35)
                        .add(advanceButton))
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(reshapeCheckBox)))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(layout.createSequentialGroup()
                        .add(leftImageButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(rightImageButton))
                    .add(layout.createSequentialGroup()
                        .add(17, 17, 17)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .add(rotButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 22, Short.MAX_VALUE)
                                .add(rotSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(scaleButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(scaleSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(transXButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(transSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(xAxisButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(yAxisButton))
                            .add(resetButton))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(layout.createSequentialGroup()
                                .add(4, 4, 4)
                                .add(jLabel2))
                            .add(scaleRadioButton)
                            .add(rotRadioButton)
                            .add(transRadioButton)))))
        );
        // Vertically the rows are baseline-aligned, so each button lines up with its step field
        // and the left-column control on the same row.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(advanceBox)
                    .add(leftImageButton)
                    .add(rightImageButton))
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(advanceButton)
                            .add(rotButton)
                            .add(rotSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(transXButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(transSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(currIndexField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(scaleButton)
                            .add(scaleSizeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(reshapeCheckBox)
                            .add(xAxisButton)
                            .add(yAxisButton))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(resetButton))
                    .add(layout.createSequentialGroup()
                        .add(11, 11, 11)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(rotRadioButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(transRadioButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(scaleRadioButton)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

    private void scaleSizeFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleSizeFieldActionPerformed
       // Stores the typed scale step in the module; no redisplay follows, because only later
       // adjustments use the value.
       mod.setMouseScaleStep(((Number)scaleSizeField.getValue()).floatValue());
    }//GEN-LAST:event_scaleSizeFieldActionPerformed

    private void transSizeFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_transSizeFieldActionPerformed
       // Same as the scale field: only the translation step is stored, with no redisplay.
       mod.setMouseTransStep(((Number)transSizeField.getValue()).floatValue());
    }//GEN-LAST:event_transSizeFieldActionPerformed

    private void rotSizeFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rotSizeFieldActionPerformed
       // Stores the rotation step, which both the Rotate button and, by its name, mouse rotation
       // read.
       mod.setMouseRotStep(((Number)rotSizeField.getValue()).floatValue());
    }//GEN-LAST:event_rotSizeFieldActionPerformed

    private void scaleRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleRadioButtonActionPerformed
        // The isSelected check makes sure the mode changes only when this button ends up selected.
        if (scaleRadioButton.isSelected())
            mod.setMouseInteraction(StereoImageModule.MouseInteraction.SCALE);
    }//GEN-LAST:event_scaleRadioButtonActionPerformed

    private void transRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_transRadioButtonActionPerformed
        if (transRadioButton.isSelected())
            mod.setMouseInteraction(StereoImageModule.MouseInteraction.TRANS);
    }//GEN-LAST:event_transRadioButtonActionPerformed

    private void rotRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rotRadioButtonActionPerformed
        if (rotRadioButton.isSelected())
            mod.setMouseInteraction(StereoImageModule.MouseInteraction.ROT);
    }//GEN-LAST:event_rotRadioButtonActionPerformed

    private void scaleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleButtonActionPerformed
        // The axis group picks scaleX or scaleY, and the image group picks the target: true means
        // the right image. With X and right selected and a step of 0.1, the call is scaleX(0.1,
        // true).
        if (xAxisButton.isSelected())
            mod.scaleX(((Number) scaleSizeField.getValue()).floatValue(), rightImageButton.isSelected());
        else mod.scaleY(((Number) scaleSizeField.getValue()).floatValue(), rightImageButton.isSelected());
       // Redraw so the scaled image shows at once.
       redisplayParent();
    }//GEN-LAST:event_scaleButtonActionPerformed

    private void transXButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_transXButtonActionPerformed
       // Same dispatch as Scale, but it calls translateX or translateY with the translation step
       // field.
       if (xAxisButton.isSelected())
            mod.translateX(((Number) transSizeField.getValue()).floatValue(), rightImageButton.isSelected());
        else mod.translateY(((Number) transSizeField.getValue()).floatValue(), rightImageButton.isSelected());
       redisplayParent();
    }//GEN-LAST:event_transXButtonActionPerformed

    private void reshapeCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reshapeCheckBoxActionPerformed
        // Pushed straight to the module and redrawn, since the reshape flag changes how the image
        // is framed.
        mod.setReshapeToActualImageRatio(reshapeCheckBox.isSelected());
       redisplayParent();
    }//GEN-LAST:event_reshapeCheckBoxActionPerformed

    private void resetButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_resetButtonActionPerformed
        // Each rotation and translation is undone by applying the negated current value, left
        // image (false) first, then right (true); a rotation reading 30 gets rotate(-30).
        mod.rotate(-mod.getRotation(false),false);
        mod.rotate(-mod.getRotation(true),true);
        mod.translateX(-mod.getXTranslation(false), false);
        mod.translateX(-mod.getXTranslation(true), true);
        mod.translateY(-mod.getYTranslation(false), false);
        mod.translateY(-mod.getYTranslation(true), true);
        
        // each scale is reset in two steps: undo the current scale, then apply 1
        mod.scaleX(-mod.getXScale(false), false);
        // Scale example: with a left X scale of 1.5, the calls pass -1.5 and then 1.
        mod.scaleX(1, false);
        mod.scaleX(-mod.getXScale(true), true);
        mod.scaleX(1,true);
        
        // The Y scales go through the same two calls per image as the X scales above.
        mod.scaleY(-mod.getYScale(false), false);
        mod.scaleY(1, false);
        mod.scaleY(-mod.getYScale(true), true);
        mod.scaleY(1,true);
        
        
        // One redraw after all resets, rather than one per call.
        redisplayParent();
        
    }//GEN-LAST:event_resetButtonActionPerformed

    private void rotButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rotButtonActionPerformed
       // Rotation has no axis, so only the image choice and the rotation step are passed on.
       mod.rotate(((Number) rotSizeField.getValue()).floatValue(), rightImageButton.isSelected());
       redisplayParent();
    }//GEN-LAST:event_rotButtonActionPerformed

     private void advanceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_advanceButtonActionPerformed
        // Moves the module to its next image, then refreshes the whole panel from mod so the index
        // field shows the new number.
        mod.advance();
        moduleSettingsToPanel(mod);
        // Redraw so the new image appears.
        redisplayParent();
    }//GEN-LAST:event_advanceButtonActionPerformed

    private void advanceBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_advanceBoxActionPerformed
        // Changing this flag also changes what the index field shows: "N/A" when on, the current
        // index when off.
        mod.setAdvanceOnDisplay(advanceBox.isSelected());
        // No redisplay here; the flag only matters at the next display.
        updateImageIndexFromModule(mod);
        
    }//GEN-LAST:event_advanceBoxActionPerformed
    
     /**
      * Public so other code can refresh the index text; the text comes from the mod field, not
      * from the argument.
      */
     public void updateImageIndexFromModule(StereoImageModule sim) {
        // Resizes the field to its preferred size before the text changes.
        currIndexField.setSize(currIndexField.getPreferredSize());
        String s = mod.isAdvanceOnDisplay() ? "N/A" : Integer.toString(mod.getImageIndex());
        currIndexField.setText(s);
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox advanceBox;
    private javax.swing.JButton advanceButton;
    private javax.swing.ButtonGroup axisGroup;
    /**
     * Read-only display of the current image index, or "N/A".
     */
    private javax.swing.JTextField currIndexField;
    private javax.swing.ButtonGroup imageToAdjustGroup;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JRadioButton leftImageButton;
    private javax.swing.ButtonGroup mouseInteractionGroup;
    private javax.swing.JButton resetButton;
    private javax.swing.JCheckBox reshapeCheckBox;
    /**
     * Its selected state is the boolean passed as the image argument to every adjustment call.
     */
    private javax.swing.JRadioButton rightImageButton;
    private javax.swing.JButton rotButton;
    private javax.swing.JRadioButton rotRadioButton;
    /**
     * Step for the Rotate button and rotation; edits reach the module only when Enter fires the
     * field's action.
     */
    private javax.swing.JFormattedTextField rotSizeField;
    private javax.swing.JButton scaleButton;
    private javax.swing.JRadioButton scaleRadioButton;
    private javax.swing.JFormattedTextField scaleSizeField;
    private javax.swing.JRadioButton transRadioButton;
    /**
     * Step for the Translate button, used on whichever axis is selected.
     */
    private javax.swing.JFormattedTextField transSizeField;
    private javax.swing.JButton transXButton;
    /**
     * Its selected state chooses the X method over the Y method in the Scale and Translate
     * handlers.
     */
    private javax.swing.JRadioButton xAxisButton;
    private javax.swing.JRadioButton yAxisButton;
    // End of variables declaration//GEN-END:variables
     
    
     StereoImageModule mod;

       
}
