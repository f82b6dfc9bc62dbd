/*
 * Swing panel that holds the interaction step sizes, read through its getters, and edits a
 * StereoCamera's stereo separation, frustum, focal tie, target distance and target-sphere flag.
 * Step fields change only this panel's floats. Camera fields write to the camera when Enter is
 * pressed, then redisplay the enclosing StereoCameraControlFrame through redisplayFrame.
 * cameraSettingsToPanel is the only path from the camera back to the fields. It runs at
 * construction and after each edit that can change other camera values as a side effect, such as
 * tying the focal length, setting a target distance or confirming the Set Camera dialog.
 */
package sddm;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.java.joglutils.JPanelDialog;

/**
 * Control panel for a StereoCamera: the key, mouse and wheel steps used by the module
 * listeners, and the camera's stereo, frustum and target settings.
 */
@SuppressWarnings("serial")
public class StereoCameraControlPanel extends JPanel {

    /**
     * Every camera control writes into this camera directly.
     */
    private StereoCamera camera;

    /**
     * World units moved per key press. configurePanels replaces it with 10 times the module's
     * feature hint.
     */
    private float transStep = 10;

    /**
     * Degrees rolled per key press.
     */
    private float rotStep = 5;

    /**
     * Drag pixel deltas are multiplied by this and truncated to int, so 1 keeps one degree or
     * one unit per pixel.
     */
    private float mouseSens = 1;

    /**
     * Target distance change per wheel scroll unit.
     */
    private float mouseWheelSens = 1;

    /**
     * initComponents reads the camera, so camera must be non-null.
     */
    public StereoCameraControlPanel(StereoCamera camera) {
        // Assigned before initComponents, which reads camera.drawSphereOnUpdate and calls
        // cameraSettingsToPanel; a null camera would fail there.
        this.camera = camera;
        initComponents();
    }

    /**
     * Copies the camera's stereo separation, focal length, aperture, focal tie and target
     * distance into the panel, replacing anything typed but not applied.
     */
    public void cameraSettingsToPanel() {
        // setValue and setSelected fire none of the fields' action listeners, so this refresh
        // writes nothing back to the camera and triggers no redisplay.
        StereoCamera.FrustumSettings fs = camera.getFrustumSettings();
        stereoSepField.setValue(camera.getStereoSep());
        focalLengthField.setValue(fs.cameraFocalLength);
        apertureField.setValue(fs.cameraAperture);
        tieFocalCheckBox.setSelected(camera.isFocalLengthTiedToTargetPoint());
        targetDistField.setValue(camera.getTargetDistance());
    }

    /**
     * Each caller reads the current value, which changes only when Enter is pressed in its field
     * or when setTransStep is called.
     */
    public float getTransStep() {
        return transStep;
    }

    /**
     * Updates both the float and its field so the two stay equal; setting the field's value fires
     * no action, so transStepFieldActionPerformed does not run again.
     */
    public void setTransStep(float transStep) {
        this.transStep = transStep;
        transStepField.setValue(transStep);
    }

    /**
     * Unlike transStep there is no setter, so rotStep, mouseSens and mouseWheelSens change only
     * through their own fields.
     */
    public float getRotStep() {
        return rotStep;
    }

    public float getMouseSens() {
        return mouseSens;
    }

    public float getMouseWheelSens() {
        return mouseWheelSens;
    }

    /**
     * The toggle button's selection is the mode itself; the panel keeps no separate flag for it.
     */
    public boolean isTargetInteractionMode() {
        return targetModeButton.isSelected();
    }

    /**
     * Sets the button and the camera's target sphere flag without redisplaying. setSelected
     * does not fire the button's action listener.
     */
    public void setTargetInteractionMode(boolean b) {
        // Both are written so that the button and the camera flag agree, the same pairing that
        // targetModeButtonActionPerformed keeps when the user clicks.
        targetModeButton.setSelected(b);
        camera.drawSphereOnUpdate = b;
    }

    /**
     * Redisplays the enclosing StereoCameraControlFrame, if the panel is in one.
     */
    private void redisplayFrame() {
        // getWindowAncestor gives null when the panel is not in a window, and instanceof is false
        // for null, so camera edits are then applied without a redraw.
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w instanceof StereoCameraControlFrame) {
            ((StereoCameraControlFrame) w).redisplay();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // NumberFormat.getInstance uses the default locale, so grouping and decimal separators in
        // these fields follow that locale.
        transStepField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel1 = new javax.swing.JLabel();
        rotStepField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel2 = new javax.swing.JLabel();
        mouseSensField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel3 = new javax.swing.JLabel();
        mouseWheelSensField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel4 = new javax.swing.JLabel();
        stereoSepField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel5 = new javax.swing.JLabel();
        focalLengthField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel6 = new javax.swing.JLabel();
        apertureField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel7 = new javax.swing.JLabel();
        targetDistField = new javax.swing.JFormattedTextField(java.text.NumberFormat.getInstance());
        jLabel8 = new javax.swing.JLabel();
        tieFocalCheckBox = new javax.swing.JCheckBox();
        targetModeButton = new javax.swing.JToggleButton();
        setCameraButton = new javax.swing.JButton();

        jLabel1.setText("Move Step:");

        transStepField.setColumns(5);
        // Field initializers run before the constructor body, so transStep already holds its
        // default of 10 here; the other three step fields likewise start from their declared
        // defaults.
        transStepField.setValue(transStep);
        transStepField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transStepFieldActionPerformed(evt);
            }
        });

        jLabel2.setText("Roll Step (deg):");

        rotStepField.setColumns(5);
        rotStepField.setValue(rotStep);
        rotStepField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotStepFieldActionPerformed(evt);
            }
        });

        jLabel3.setText("Mouse Sens.:");

        mouseSensField.setColumns(5);
        mouseSensField.setValue(mouseSens);
        mouseSensField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mouseSensFieldActionPerformed(evt);
            }
        });

        jLabel4.setText("Wheel Sens.:");

        mouseWheelSensField.setColumns(5);
        mouseWheelSensField.setValue(mouseWheelSens);
        mouseWheelSensField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mouseWheelSensFieldActionPerformed(evt);
            }
        });

        jLabel5.setText("Stereo Sep.:");

        // The four camera-derived fields get no value here; cameraSettingsToPanel fills them once
        // all listeners are attached.
        stereoSepField.setColumns(5);
        stereoSepField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stereoSepFieldActionPerformed(evt);
            }
        });

        jLabel6.setText("Focal Length:");

        focalLengthField.setColumns(5);
        focalLengthField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focalLengthFieldActionPerformed(evt);
            }
        });

        jLabel7.setText("Aperture (deg):");

        apertureField.setColumns(5);
        apertureField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                apertureFieldActionPerformed(evt);
            }
        });

        jLabel8.setText("Target Distance:");

        targetDistField.setColumns(5);
        targetDistField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                targetDistFieldActionPerformed(evt);
            }
        });

        tieFocalCheckBox.setText("tie Focal Length to Target");
        tieFocalCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tieFocalCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // A check box fires its action on each click, so tying or untying takes effect at once,
        // with no Enter needed.
        tieFocalCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tieFocalCheckBoxActionPerformed(evt);
            }
        });

        // The toggle starts from the camera's current sphere flag, so a camera already drawing its
        // target sphere opens with the button pressed.
        targetModeButton.setSelected(camera.drawSphereOnUpdate);
        targetModeButton.setText("Target Mode");
        targetModeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                targetModeButtonActionPerformed(evt);
            }
        });

        setCameraButton.setText("Set Camera...");
        setCameraButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setCameraButtonActionPerformed(evt);
            }
        });

        // Fills the camera-derived fields and the focal tie box.
        cameraSettingsToPanel();

        // Three rows: the four interaction steps; then stereo separation, focal length, aperture
        // and the tie box; then target distance with the two buttons. The trailing container gap
        // absorbs any extra width.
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
                        .add(transStepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(rotStepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(mouseSensField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(mouseWheelSensField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(jLabel5)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(stereoSepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel6)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(focalLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jLabel7)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(apertureField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tieFocalCheckBox))
                    .add(layout.createSequentialGroup()
                        .add(jLabel8)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(targetDistField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(targetModeButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(setCameraButton)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Each row is baseline-aligned, so the labels line up with the text in their fields and on
        // the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(transStepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(rotStepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel3)
                    .add(mouseSensField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(mouseWheelSensField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(stereoSepField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6)
                    .add(focalLengthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel7)
                    .add(apertureField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(tieFocalCheckBox))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(targetDistField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(targetModeButton)
                    .add(setCameraButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    // The formatted fields hold whatever Number the NumberFormat parsed (Long or Double after an
    // edit, Float when set from code), so each is cast to Number and narrowed.

    private void transStepFieldActionPerformed(ActionEvent evt) {
        // Only the stored step changes and nothing is redrawn, because a step size alters no
        // camera state.
        transStep = ((Number) transStepField.getValue()).floatValue();
    }

    private void rotStepFieldActionPerformed(ActionEvent evt) {
        rotStep = ((Number) rotStepField.getValue()).floatValue();
    }

    private void mouseSensFieldActionPerformed(ActionEvent evt) {
        mouseSens = ((Number) mouseSensField.getValue()).floatValue();
    }

    private void mouseWheelSensFieldActionPerformed(ActionEvent evt) {
        mouseWheelSens = ((Number) mouseWheelSensField.getValue()).floatValue();
    }

    private void stereoSepFieldActionPerformed(ActionEvent evt) {
        // Written straight to the camera; the separation affects no other field, so the panel is
        // not refreshed.
        camera.setStereoSep(((Number) stereoSepField.getValue()).floatValue());
        redisplayFrame();
    }

    /**
     * getFrustumSettings returns a copy, so the edited copy is written back. While the focal
     * length is tied to the target, the next target change replaces it.
     */
    private void focalLengthFieldActionPerformed(ActionEvent evt) {
        StereoCamera.FrustumSettings fs = camera.getFrustumSettings();
        fs.cameraFocalLength = ((Number) focalLengthField.getValue()).floatValue();
        camera.setFrustumSettings(fs);
        redisplayFrame();
    }

    /**
     * Only the aperture is replaced; the other frustum values go back as they were read, so no
     * other field needs refreshing.
     */
    private void apertureFieldActionPerformed(ActionEvent evt) {
        StereoCamera.FrustumSettings fs = camera.getFrustumSettings();
        fs.cameraAperture = ((Number) apertureField.getValue()).floatValue();
        camera.setFrustumSettings(fs);
        redisplayFrame();
    }

    /**
     * Tying copies the target distance into the focal length at once, so the fields are
     * refreshed.
     */
    private void tieFocalCheckBoxActionPerformed(ActionEvent evt) {
        camera.setTieFocalLengthToTargetPoint(tieFocalCheckBox.isSelected());
        cameraSettingsToPanel();
        // Redisplay comes after the refresh, so the frame draws with the values the panel now
        // shows.
        redisplayFrame();
    }

    /**
     * A tied focal length follows the new distance, so the fields are refreshed.
     */
    private void targetDistFieldActionPerformed(ActionEvent evt) {
        camera.setTargetDistance(((Number) targetDistField.getValue()).floatValue());
        cameraSettingsToPanel();
        redisplayFrame();
    }

    /**
     * The target sphere is shown exactly while target interaction mode is on.
     */
    private void targetModeButtonActionPerformed(ActionEvent evt) {
        camera.drawSphereOnUpdate = targetModeButton.isSelected();
        redisplayFrame();
    }

    /**
     * The camera changes only when the dialog is confirmed. A new view vector can move the
     * target, so the fields are refreshed.
     */
    private void setCameraButtonActionPerformed(ActionEvent evt) {
        // A new CameraSetPanel is built from the camera on each click instead of being reused
        // between dialogs.
        CameraSetPanel csp = new CameraSetPanel(camera);
        JPanelDialog jpd = new JPanelDialog("Set Camera", csp);
        if (jpd.showAsModal()) {
            // The camera is changed before the fields are refreshed, so cameraSettingsToPanel
            // reads the new values rather than the old ones.
            csp.applyToCamera();
            cameraSettingsToPanel();
            redisplayFrame();
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private JFormattedTextField apertureField;
    /**
     * While the focal length is tied, any refresh overwrites a typed but unapplied value here with
     * the camera's own.
     */
    private JFormattedTextField focalLengthField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JFormattedTextField mouseSensField;
    private JFormattedTextField mouseWheelSensField;
    private JFormattedTextField rotStepField;
    private JButton setCameraButton;
    private JFormattedTextField stereoSepField;
    /**
     * Its selection is the target interaction mode returned by isTargetInteractionMode.
     */
    private JToggleButton targetModeButton;
    private JFormattedTextField targetDistField;
    private JCheckBox tieFocalCheckBox;
    /**
     * Kept equal to transStep both by setTransStep and by its own Enter handler.
     */
    private JFormattedTextField transStepField;
    // End of variables declaration//GEN-END:variables

}
