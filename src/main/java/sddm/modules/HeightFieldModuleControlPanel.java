/*
 * A Swing panel that shows the rendering settings of a HeightFieldModule and writes each user
 * change straight into the module held in `mod`. There are two bulk paths: moduleSettingsToPanel
 * copies a module's state into the widgets, and panelToModuleSettings copies the widget state into
 * a given module or a new one. Each widget handler applies one setting at a time. Handlers that
 * change geometry, colours or lighting call recompileDisplayList before redisplayParent, so the
 * next frame draws from a rebuilt display list. Selection and field editing both search the frames
 * attached to the control frame, looking for a GLJFrame or a HeightFieldEditingPanel, and paint
 * refreshes the selection readout on every repaint.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.opengl.GLAutoDrawable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.java.joglutils.GLJFrame;
import net.java.joglutils.JPanelDialog;
import net.java.joglutils.lighting.LightPanel;
import net.java.joglutils.lighting.LightingException;

import sddm.Coloring;
import sddm.ImageIOFileFilter;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.data.HeightField;

/**
 * Control panel to manip height field module
 * 
 */
public class HeightFieldModuleControlPanel extends SDDModuleControlPanel {

    /**
     * The module that every handler edits. It must be set before initComponents runs, because
     * initComponents reads its getters to give each widget its starting value.
     */
    private HeightFieldModule mod;

    /**
     * Uses the superclass constructor without a camera. mod is assigned before initComponents
     * because initComponents dereferences it immediately.
     */
    public HeightFieldModuleControlPanel(HeightFieldModule mod) {
        this.mod = mod;
        initComponents();
    }
    
    /**
     * Passes the camera to the superclass first, then follows the same order as the other
     * constructor: set mod, then build the widgets.
     */
    public HeightFieldModuleControlPanel(HeightFieldModule mod, StereoCamera cam){
        super(cam);
        this.mod = mod;
        initComponents();
    }
    
    /**
     * Sets parameters in panel from those in a module
     */
    @Override
    public void moduleSettingsToPanel(SDDModule module){
        // The cast throws ClassCastException if another SDDModule subtype is passed. In Swing,
        // setSelected and setValue do not fire ActionEvents, so filling the widgets here does not
        // call the handlers or write back into mod.
        HeightFieldModule hfm = (HeightFieldModule)module;
        outlineCheckBox.setSelected(hfm.isDrawOutline());
        polyCheckBox.setSelected(hfm.isDrawPolygons());
        // The int is autoboxed and stored as the field's value; granFieldActionPerformed later
        // reads it back as a Number.
        granField.setValue(hfm.getGranularity());
        stippleCheckBox.setSelected(hfm.isStipple());
        lightingCheckBox.setSelected(hfm.isLightingOn());
        drawNormalsCheckBox.setSelected(hfm.isDrawNormals());
        shininessField.setValue(hfm.getShininess());
        zScaleField.setValue(hfm.getZScale());
        // The Phong flag is kept on the module's light object, not on the module itself.
        phongCheckBox.setSelected(hfm.getLight().isPhongShaded());
        // isSelecting is only a boolean, so this restores the tick and not which drawable is used
        // for selection.
        selectionCheckBox.setSelected(hfm.isSelecting());
    }
    
    /**
     * Sets parameters in module from those in panel
     */
    @Override
    public SDDModule panelToModuleSettings(SDDModule module){
        // When module is null a new HeightFieldModule is built. Otherwise the passed module is
        // changed in place and that same object is returned.
        HeightFieldModule retMod;
        if(module==null) retMod = new HeightFieldModule();
        else retMod = (HeightFieldModule)module;
        
        retMod.setDrawOutline(outlineCheckBox.isSelected());
        retMod.setDrawPolygons(polyCheckBox.isSelected());
        // getValue returns whatever Number the locale NumberFormat parsed, and intValue truncates
        // it; a typed 3.7 becomes granularity 3.
        retMod.setGranularity(((Number)granField.getValue()).intValue());
        retMod.setStipple(stippleCheckBox.isSelected());
        retMod.setLightingOn(lightingCheckBox.isSelected());
        retMod.setDrawNormals(drawNormalsCheckBox.isSelected());
        retMod.setShininess(((Number)shininessField.getValue()).floatValue());
        // floatValue narrows the parsed Number. A value parsed as a Long or Double is converted to
        // the nearest float.
        retMod.setZScale(((Number)zScaleField.getValue()).floatValue());
        retMod.getLight().setPhongShaded(phongCheckBox.isSelected());
        // When selection is ticked, the first GLJFrame among the attached frames supplies the
        // drawable, and the method returns right after setSelecting. If no GLJFrame is attached,
        // setSelecting is not called on this path and execution falls through to the final return.
        if(selectionCheckBox.isSelected()){
            JFrame[] frames = this.getControlFrame().getAttachedFrames();
            for(JFrame frame : frames){
                if(frame instanceof GLJFrame){
                    GLJFrame gljframe = (GLJFrame)frame;
                    retMod.setSelecting( gljframe.getAutoDrawable() );
                    return retMod;
                }
            }
        } else {
            // Passing null is how this panel turns selection off. selectionCheckBoxActionPerformed
            // uses the same convention.
            retMod.setSelecting(null);
        }
        return retMod;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates all widgets first, then starts each one from mod's current value and wires it to
        // its handler, then lays them out. Because of this, the panel opens matching the module
        // without calling moduleSettingsToPanel.
        outlineColorButton = new javax.swing.JButton();
        outlineCheckBox = new javax.swing.JCheckBox();
        polyCheckBox = new javax.swing.JCheckBox();
        bgColorButton = new javax.swing.JButton();
        // Built on the default-locale NumberFormat, so the number text accepted and shown follows
        // the JVM's locale. getValue yields a Number.
        granField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel1 = new javax.swing.JLabel();
        stippleCheckBox = new javax.swing.JCheckBox();
        lightingButton = new javax.swing.JButton();
        lightingCheckBox = new javax.swing.JCheckBox();
        drawNormalsCheckBox = new javax.swing.JCheckBox();
        shininessField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel2 = new javax.swing.JLabel();
        zScaleField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel3 = new javax.swing.JLabel();
        colorMapButton = new javax.swing.JButton();
        phongCheckBox = new javax.swing.JCheckBox();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        selectionCheckBox = new javax.swing.JCheckBox();
        selectionField = new javax.swing.JTextField();

        outlineColorButton.setText("Outline Color...");
        outlineColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outlineColorButtonActionPerformed(evt);
            }
        });

        // Starting each checkbox from mod here means the first handler call only happens when the
        // user clicks.
        outlineCheckBox.setSelected(mod.isDrawOutline());
        outlineCheckBox.setText("show Outline?");
        outlineCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        outlineCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        outlineCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outlineCheckBoxActionPerformed(evt);
            }
        });

        polyCheckBox.setSelected(mod.isDrawPolygons());
        polyCheckBox.setText("show Polygon mesh?");
        polyCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        polyCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        polyCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                polyCheckBoxActionPerformed(evt);
            }
        });

        bgColorButton.setText("Background Color...");
        bgColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bgColorButtonActionPerformed(evt);
            }
        });

        // The placeholder text is overwritten right away by setValue on the next line.
        granField.setText("num");
        granField.setValue(mod.getGranularity());
        granField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                granFieldActionPerformed(evt);
            }
        });

        jLabel1.setText("Granularity:");

        stippleCheckBox.setSelected(mod.isStipple());
        stippleCheckBox.setText("sTipple?");
        stippleCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        stippleCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stippleCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stippleCheckBoxActionPerformed(evt);
            }
        });

        lightingButton.setText("Configure Light...");
        lightingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lightingButtonActionPerformed(evt);
            }
        });

        lightingCheckBox.setSelected(mod.isLightingOn());
        lightingCheckBox.setText("enable Lighting");
        lightingCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        lightingCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        lightingCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lightingCheckBoxActionPerformed(evt);
            }
        });

        drawNormalsCheckBox.setSelected(mod.isDrawNormals());
        drawNormalsCheckBox.setText("draw Normals?");
        drawNormalsCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        drawNormalsCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        drawNormalsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                drawNormalsCheckBoxActionPerformed(evt);
            }
        });

        shininessField.setText("num");
        // Started from the module's current shininess. shininessFieldActionPerformed also restores
        // this value when a typed shininess is rejected.
        shininessField.setValue(mod.getShininess());
        shininessField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                shininessFieldActionPerformed(evt);
            }
        });

        jLabel2.setText("shininess:");

        zScaleField.setText("num");
        zScaleField.setValue(mod.getZScale());
        zScaleField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zScaleFieldActionPerformed(evt);
            }
        });

        jLabel3.setText("Vertical Scale:");

        colorMapButton.setText("Color Scheme...");
        colorMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                colorMapButtonActionPerformed(evt);
            }
        });

        phongCheckBox.setSelected(mod.getLight().isPhongShaded());
        phongCheckBox.setText("Phong Lighting");
        phongCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        phongCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        phongCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                phongCheckBoxActionPerformed(evt);
            }
        });

        editButton.setText("Edit Field...");
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Save Field...");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // Only the boolean state is restored; the drawable is bound when the user clicks, through
        // selectionCheckBoxActionPerformed.
        selectionCheckBox.setSelected(mod.isSelecting());
        selectionCheckBox.setText("select?");
        selectionCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        selectionCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        selectionCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectionCheckBoxActionPerformed(evt);
            }
        });

        // Read-only readout of the selection result. Its text is refreshed from paint and from the
        // selection checkbox handler, not only through its own listener.
        selectionField.setEditable(false);
        selectionField.setText("N/A");
        selectionField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectionFieldActionPerformed(evt);
            }
        });

        // Uses the swing-layout GroupLayout from org.jdesktop.layout. The horizontal group
        // arranges five rows; rows three and four share a two-column block so the background and
        // vertical-scale controls line up with the granularity and colour-scheme controls.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(outlineColorButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(outlineCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(polyCheckBox))
                    .add(layout.createSequentialGroup()
                        .add(lightingButton)
                        .add(27, 27, 27)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(shininessField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lightingCheckBox))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(bgColorButton)
                            .add(layout.createSequentialGroup()
                                .add(jLabel3)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(zScaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(granField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(stippleCheckBox)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(drawNormalsCheckBox))
                            .add(layout.createSequentialGroup()
                                .add(colorMapButton)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(phongCheckBox))))
                    .add(layout.createSequentialGroup()
                        .add(editButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(saveButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectionCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 72, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .add(11, 11, 11))
        );
        // Five baseline-aligned rows in the same order as the horizontal groups. The trailing
        // container gap of at least 150 that can stretch to Short.MAX_VALUE takes up extra height
        // and keeps the rows pinned to the top.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(outlineColorButton)
                    .add(outlineCheckBox)
                    .add(polyCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(bgColorButton)
                    .add(granField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(stippleCheckBox)
                    .add(drawNormalsCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lightingButton)
                    .add(shininessField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lightingCheckBox)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(zScaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(colorMapButton)
                    .add(phongCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(editButton)
                    .add(saveButton)
                    .add(selectionCheckBox)
                    .add(selectionField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(150, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shows the module's float selection result when selecting is on, and "N/A" otherwise. paint
     * and the selection checkbox handler both call this directly, so the readout follows each
     * repaint.
     */
    private void selectionFieldActionPerformed(ActionEvent evt) {
        if(mod.isSelecting()){
            selectionField.setText(Float.toString(mod.getSelectionResult()));
        } else {
            selectionField.setText("N/A");
        }
    }

    /**
     * When the box is ticked, the loop takes the drawable of the first GLJFrame attached to the
     * control frame and stops there. When the box is unticked or no GLJFrame is attached, toApply
     * stays null and the module's selection is cleared.
     */
    private void selectionCheckBoxActionPerformed(ActionEvent evt) {
        GLAutoDrawable toApply = null;
        if(selectionCheckBox.isSelected() ){
            JFrame[] frames = getControlFrame().getAttachedFrames();
            for(JFrame frame : frames){
                if(frame instanceof GLJFrame){
                    GLJFrame gljframe = (GLJFrame)frame;
                    toApply = gljframe.getAutoDrawable();
                    break;
                }
            }
        }
        mod.setSelecting(toApply);
        // Unticks the box when no drawable was found, so the checkbox never shows selection as on
        // while the module was given null. When a drawable was found, the readout is refreshed at
        // once.
        if(toApply==null) selectionCheckBox.setSelected(false);
        else this.selectionFieldActionPerformed(evt);
    }

    /**
     * Toggles the editing window. If any attached frame is a HeightFieldEditingPanel, it is
     * hidden, detached and disposed. Otherwise a new one is created, attached and shown. The loop
     * has no break, so the last matching frame is the one closed.
     */
    private void editButtonActionPerformed(ActionEvent evt) {
        final StereoCameraControlFrame sccf = this.getControlFrame();
        JFrame[] frames = sccf.getAttachedFrames();
        HeightFieldEditingPanel pan = null;
        for(JFrame frame : frames){
            if(frame instanceof HeightFieldEditingPanel){
                pan = (HeightFieldEditingPanel)frame;
            }
        }
        if(pan == null){
            // final so the anonymous WindowAdapter below can capture both the new window and the
            // control frame.
            final HeightFieldEditingPanel hfep = new HeightFieldEditingPanel(mod,sccf);
            sccf.attachFrame(hfep);
            // With HIDE_ON_CLOSE, the window listener below does the real cleanup. Closing from
            // the title bar therefore detaches and disposes the window just as a second click on
            // the button does, and the next click creates a fresh one.
            hfep.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            hfep.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosing(WindowEvent e){
                    super.windowClosing(e);
                    hfep.setVisible(false);
                    sccf.removeFrame(hfep);
                    hfep.dispose();
                }
            });
            hfep.setVisible(true);
        } else {
            pan.setVisible(false);
            sccf.removeFrame(pan);
            pan.dispose();
        }
    }

    /**
     * Saves the module's height field to a single chosen file, and the format depends on the
     * filter active when the user confirms. With the ImageIOFileFilter the file is saved as IMAGE;
     * with any other filter the user is asked about the text layout.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        JFileChooser jfc = new JFileChooser();
        jfc.setMultiSelectionEnabled(false);
        ImageIOFileFilter iioff = new ImageIOFileFilter();
        jfc.addChoosableFileFilter(iioff);
        jfc.setAcceptAllFileFilterUsed(true);
        if(jfc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
            try {
                // The filters are compared by identity, so only the exact iioff instance added
                // above selects image output.
                if(jfc.getFileFilter()==iioff){
                    mod.getField().saveData(jfc.getSelectedFile(), HeightField.hfFileType.IMAGE);
                } else {
                    // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No returns 1 and
                    // closing the dialog returns -1, so both of those give ASCII_1D.
                    if(0==JOptionPane.showConfirmDialog(this, "Is Text File 2D (i.e. seperated by line breaks)?", "Text File Type for Height Field", JOptionPane.YES_NO_OPTION)){
                        mod.getField().saveData(jfc.getSelectedFile(), HeightField.hfFileType.ASCII_2D);
                    } else {
                        mod.getField().saveData(jfc.getSelectedFile(), HeightField.hfFileType.ASCII_1D);
                    }
                }
            } catch(Exception e){
                // Any exception from saving ends up in this warning dialog, with its message
                // appended; nothing is rethrown to the caller.
                JOptionPane.showMessageDialog(null, "Couldn't Save the Height Field: "+e.getMessage(), "Problem saving Height Field", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * setPhongShaded can throw LightingException. When it does, the recompile and redisplay that
     * follow it are skipped, and the failure is reported in a warning dialog.
     */
    private void phongCheckBoxActionPerformed(ActionEvent evt) {
        try {
            mod.getLight().setPhongShaded(phongCheckBox.isSelected());
            mod.recompileDisplayList();
            redisplayParent();
        } catch(LightingException e){
            JOptionPane.showMessageDialog(null, "Problem setting Phong shader: "+e.getMessage(), "Phong Shading Failed", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void colorMapButtonActionPerformed(ActionEvent evt) {
        // A null result is treated as no choice, and the module's colorer stays as it was.
        Coloring c = 
           Coloring.coloringOptionPane(this);
        if(c!=null){
            // Colours are stored in the display list, so the list is rebuilt before the redisplay.
            mod.setColorer(c);
            mod.recompileDisplayList();
            redisplayParent();
        }
    }

    /**
     * Applies the parsed value as a float, followed only by a redisplay and no
     * recompileDisplayList call.
     */
    private void zScaleFieldActionPerformed(ActionEvent evt) {
        mod.setZScale(((Number)zScaleField.getValue()).floatValue());
        redisplayParent();
    }

    /**
     * setShininess throws SDDMException for values outside 0 to 128, as the message states. On
     * that error the field is reset to the module's current shininess; for example, typing 200
     * shows the error and the field reverts to the previous value.
     */
    private void shininessFieldActionPerformed(ActionEvent evt) {
        try{
            mod.setShininess(((Number)shininessField.getValue()).floatValue());
            redisplayParent();
        } catch(SDDMException e){
            JOptionPane.showMessageDialog(null, "Tried to set shininess greater than 128 or less than 0.  OpenGL Shininesss must be between 0 and 128, inclusive.", "Couldn't set shininess", JOptionPane.ERROR_MESSAGE);
            shininessField.setValue(mod.getShininess());
        }
    }

    /**
     * Updates the flag and redisplays without rebuilding the display list.
     */
    private void drawNormalsCheckBoxActionPerformed(ActionEvent evt) {
        mod.setDrawNormals(drawNormalsCheckBox.isSelected());
        redisplayParent();
    }

    /**
     * Turns lighting on or off with a redisplay only. Changes to the light's own settings go
     * through lightingButtonActionPerformed instead.
     */
    private void lightingCheckBoxActionPerformed(ActionEvent evt) {
        mod.setLightingOn(lightingCheckBox.isSelected());
        redisplayParent();
    }

    /**
     * Opens a modal dialog holding a LightPanel for the module's light and a global-ambient colour
     * button. Changes are copied back only when showAsModal returns true, so cancelling leaves the
     * light and the ambient colour untouched.
     */
    private void lightingButtonActionPerformed(ActionEvent evt) {
        LightPanel lp = new LightPanel(mod.getLight());
        JPanelDialog jpd = new JPanelDialog(lp);
        net.java.joglutils.lighting.ColorButton cb = new net.java.joglutils.lighting.ColorButton("Global Ambient");
        cb.setColor(mod.getGlobalAmbient());
        jpd.add(cb);
        if(jpd.showAsModal()){
            lp.panelToLight(mod.getLight());
            mod.setGlobalAmbient(cb.getColor());
            // The display list is rebuilt and redrawn only while lighting is on. With lighting
            // off, the new light values are stored but no rebuild or redisplay happens here.
            if(mod.isLightingOn()){
                mod.recompileDisplayList();
                redisplayParent();
            }
        }
    }

    /**
     * The stipple flag needs only a redisplay; no recompileDisplayList call is made.
     */
    private void stippleCheckBoxActionPerformed(ActionEvent evt) {
        mod.setStipple(stippleCheckBox.isSelected());
        redisplayParent();
    }

    /**
     * The parsed value is truncated to an int, as in panelToModuleSettings. Granularity changes
     * the mesh, so the display list is rebuilt before the redisplay.
     */
    private void granFieldActionPerformed(ActionEvent evt) {
        mod.setGranularity(((Number)granField.getValue()).intValue());
        mod.recompileDisplayList();
        redisplayParent();
    }

    /**
     * JColorChooser.showDialog returns null when the user cancels, and the old colour is then
     * kept. The background change needs only a redisplay.
     */
    private void bgColorButtonActionPerformed(ActionEvent evt) {
        Color selectedColor = JColorChooser.showDialog(this,"Background Color?", mod.getBackgroundColor());
        if(selectedColor!=null){
            mod.setBackgroundColor(selectedColor);
            redisplayParent();
        }
    }

    /**
     * Turning the polygon mesh on or off changes what is compiled, so the display list is rebuilt
     * before the redisplay.
     */
    private void polyCheckBoxActionPerformed(ActionEvent evt) {
        mod.setDrawPolygons(polyCheckBox.isSelected());
        mod.recompileDisplayList();
        redisplayParent();
    }

    /**
     * The outline is part of the compiled geometry, so the list is rebuilt here as well.
     */
    private void outlineCheckBoxActionPerformed(ActionEvent evt) {
        mod.setDrawOutline(outlineCheckBox.isSelected());
        mod.recompileDisplayList();
        redisplayParent();
    }

    private void outlineColorButtonActionPerformed(ActionEvent evt) {
        // A cancelled chooser returns null and leaves the outline colour unchanged. Otherwise the
        // list is rebuilt because the colour is compiled into it.
        Color selectedColor = JColorChooser.showDialog(this,"title", mod.getOutlineColor());
        if(selectedColor!=null){
            mod.setOutlineColor(selectedColor);
            mod.recompileDisplayList();
            redisplayParent();
        }
    }
    
    
    
    /**
     * Reuses the selection readout handler with a dummy ActionEvent (id 0, empty command), so the
     * result text is current before the children are painted.
     */
    @Override
    public void paint(Graphics g){
        ActionEvent evt = new ActionEvent(this, 0, "");
        this.selectionFieldActionPerformed(evt);
        super.paint(g);
    }

    // Variables declaration//GEN-BEGIN:variables
    private JButton bgColorButton;
    private JButton colorMapButton;
    private JCheckBox drawNormalsCheckBox;
    private JButton editButton;
    /**
     * The formatted fields hold Number values from NumberFormat, and the handlers cast getValue to
     * Number before narrowing it.
     */
    private JFormattedTextField granField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JButton lightingButton;
    private JCheckBox lightingCheckBox;
    private JCheckBox outlineCheckBox;
    private JButton outlineColorButton;
    private JCheckBox phongCheckBox;
    private JCheckBox polyCheckBox;
    private JButton saveButton;
    /**
     * Ticking this box binds selection to a GLJFrame's drawable; see
     * selectionCheckBoxActionPerformed.
     */
    private JCheckBox selectionCheckBox;
    /**
     * Read-only text showing the selection result or "N/A", rewritten by
     * selectionFieldActionPerformed.
     */
    private JTextField selectionField;
    private JFormattedTextField shininessField;
    private JCheckBox stippleCheckBox;
    private JFormattedTextField zScaleField;
    // End of variables declaration//GEN-END:variables
    
}
