/*
 * Builds the Swing control panel for a ParametricModule and turns clicks and Enter presses into
 * calls on that module and its system. Users can iterate, generate a parameter range, replace the
 * system, pick colors, and set drawing size, granularity and point joining. Most handlers run in
 * the same order: change the module or system, recompile the display list when the geometry or
 * drawing size changed, refresh the iteration count, then call the inherited redisplayParent. The
 * range button and the initial-condition fields are enabled only when the system's generator has
 * exactly one initial X. panelToModuleSettings and moduleSettingsToPanel copy settings between a
 * module and the controls, and every paint reloads the shown iteration count from the system.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.java.joglutils.JPanelDialog;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sddm.Coloring;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.data.PointList;

/** 
 * Control panel for the parametric module.
 */
public class ParametricModuleControlPanel extends SDDModuleControlPanel {

    /**
     * The module every event handler reads and changes; the two settings methods act on the module
     * passed to them instead.
     */
    private ParametricModule mod;
    
    /** Creates new form ParametricControlPanel */
    public ParametricModuleControlPanel(ParametricModule module) {
        // Must be assigned before initComponents, which reads the generator's initial values, the
        // drawing size, the granularity and the joined flag from mod.
        this.mod=module;
        // initComponents reads element 0 of each initial array of the generator, so those arrays
        // must hold at least one element when the panel is built.
        initComponents();
        // A single initial condition lets the user type a start point and a parameter range; with
        // several, the fields only show the first set and range generation from the panel is
        // turned off.
        if(mod.getSystem().getGen().initialXs().length==1) {
            x0Field.setEnabled(true);
            y0Field.setEnabled(true);
            z0Field.setEnabled(true);
            w0Field.setEnabled(true);
            minRangeField.setEnabled(true);
            maxRangeField.setEnabled(true);
            rangeButton.setEnabled(true);
        } else {
            x0Field.setEnabled(false);
            y0Field.setEnabled(false);
            z0Field.setEnabled(false);
            w0Field.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            rangeButton.setEnabled(false);
        }
    }
    
    /**
     * Copies only the line width and the iterate-on-redisplay on/off state into the module and
     * returns the same object; a module that is not a ParametricModule fails the cast with
     * ClassCastException.
     */
    @Override
    public SDDModule panelToModuleSettings(SDDModule module) {
        ParametricModule pm = (ParametricModule)module;
        
        // The formatted field's last committed value comes back as a Number, so a Long or a Double
        // both convert to float here.
        pm.setDrawingSize(((Number) lineWidthField.getValue()).floatValue());
        
        // When the box is ticked, the module keeps the count it already has, because this method
        // does not read iterationsField. The count typed by the user is applied by the checkbox
        // and iteration-field handlers instead.
        boolean ird=iterOnReDispCheckBox.isSelected();
        if(ird) { // already there, so don't do anything
            pm.setIterateOnRedisplay(pm.getIterateOnRedisplay());
        } else
            pm.setIterateOnRedisplay(0);
        return module;
    }
    
    /**
     * Reverse of panelToModuleSettings: sets the enabled state and values of the controls from the
     * module; the join checkbox and granularity field are left as they are.
     */
    @Override
    public void moduleSettingsToPanel(SDDModule module) {
        ParametricModule pm = (ParametricModule)module;
        if(pm.getSystem().getGen().initialXs().length==1) {
            x0Field.setEnabled(true);
            y0Field.setEnabled(true);
            z0Field.setEnabled(true);
            w0Field.setEnabled(true);
            minRangeField.setEnabled(true);
            maxRangeField.setEnabled(true);
            rangeButton.setEnabled(true);
            
            // Shows only the first initial condition; the T start fills the range minimum, while
            // maxRangeField keeps whatever it last held.
            x0Field.setValue(pm.getSystem().getGen().initialXs()[0]);
            y0Field.setValue(pm.getSystem().getGen().initialYs()[0]);
            z0Field.setValue(pm.getSystem().getGen().initialZs()[0]);
            w0Field.setValue(pm.getSystem().getGen().initialWs()[0]);
            minRangeField.setValue(pm.getSystem().getGen().initialTs()[0]);
        } else {
            x0Field.setEnabled(false);
            y0Field.setEnabled(false);
            z0Field.setEnabled(false);
            w0Field.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            rangeButton.setEnabled(false);
        }
        lineWidthField.setValue(pm.getDrawingSize());
        // Reads the count from the panel's own module rather than from the argument, so both must
        // refer to the same system for the shown count to match.
        currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
        int ior=pm.getIterateOnRedisplay();
        // Example: a count of 5 ticks the box and puts 5 in iterationsField; a count of 0 clears
        // the box and leaves the field's old number in place.
        if(ior>0) {
            iterOnReDispCheckBox.setSelected(true);
            iterationsField.setValue(ior);
        } else
            iterOnReDispCheckBox.setSelected(false);
    }
   
    /**
     * Creates every control, seeds values from mod, connects each control to its handler method,
     * and arranges everything with GroupLayout.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        iterButton          = new JButton();
        rangeButton         = new JButton();
        // NumberFormat.getInstance follows the default locale, so the decimal separator accepted
        // and shown depends on where the program runs.
        minRangeField       = new JFormattedTextField(NumberFormat.getInstance());
        maxRangeField       = new JFormattedTextField(NumberFormat.getInstance());
        iterationsField     = new JFormattedTextField(NumberFormat.getInstance());
        x0Field             = new JFormattedTextField(NumberFormat.getInstance());
        y0Field             = new JFormattedTextField(NumberFormat.getInstance());
        z0Field             = new JFormattedTextField(NumberFormat.getInstance());
        w0Field             = new JFormattedTextField(NumberFormat.getInstance());
        jLabel1             = new JLabel();
        newSysButton        = new JButton();
        bgColorButton       = new JButton();
        colorSchemeButton   = new JButton();
        jLabel2             = new JLabel();
        lineWidthField      = new JFormattedTextField(NumberFormat.getInstance());
        currIterField       = new JTextField();
        jLabel3             = new JLabel();
        targetCenterButton  = new JButton();
        iterOnReDispCheckBox= new JCheckBox();
        jLabel4             = new JLabel();
        // The integer format parses only the whole-number part of what is typed, so granularity is
        // always committed as an integral Number.
        granField           = new JFormattedTextField(NumberFormat.getIntegerInstance());
        saveButton          = new JButton();
        joinCheckBox        = new JCheckBox();

        setPreferredSize(new Dimension(454, 159));
        iterButton.setText("Iterate");
        iterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                iterButtonActionPerformed(evt);
            }
        });

        rangeButton.setText("Generate Range");
        rangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rangeButtonActionPerformed(evt);
            }
        });

        // The placeholder text is replaced right away by setValue; getValue returns the value, not
        // this text.
        minRangeField.setText("num");
        minRangeField.setValue(0.0F);
        // The width is measured after the value is set, so the field is 15 pixels wider than its
        // current text needs; the same pattern is used for the other number fields.
        minRangeField.setPreferredSize(new Dimension(minRangeField.getPreferredSize().width+15, minRangeField.getPreferredSize().height));

        maxRangeField.setText("num");
        maxRangeField.setValue(1.0F);
        maxRangeField.setPreferredSize(new Dimension(maxRangeField.getPreferredSize().width+15, maxRangeField.getPreferredSize().height));

        iterationsField.setText("num");
        iterationsField.setPreferredSize(new Dimension(45, 21));
        // Starts at 1, so Iterate calls the single-step iterate() until the user enters another
        // count.
        iterationsField.setValue(1);
        iterationsField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                iterationsFieldActionPerformed(evt);
            }
        });

        x0Field.setText("num");
        // Shows the first initial X; the Y, Z and W fields below follow the same rule.
        x0Field.setValue(mod.getSystem().getGen().initialXs()[0]);
        x0Field.setPreferredSize(new Dimension(x0Field.getPreferredSize().width+15, x0Field.getPreferredSize().height));

        y0Field.setText("num");
        y0Field.setValue(mod.getSystem().getGen().initialYs()[0]);
        y0Field.setPreferredSize(new Dimension(y0Field.getPreferredSize().width+15, y0Field.getPreferredSize().height));

        z0Field.setText("num");
        z0Field.setValue(mod.getSystem().getGen().initialZs()[0]);
        z0Field.setPreferredSize(new Dimension(z0Field.getPreferredSize().width+15, z0Field.getPreferredSize().height));

        w0Field.setText("num");
        w0Field.setValue(mod.getSystem().getGen().initialWs()[0]);
        w0Field.setPreferredSize(new Dimension(w0Field.getPreferredSize().width+15, w0Field.getPreferredSize().height));

        jLabel1.setText("ICs for Range");
        newSysButton.setText("New System...");
        newSysButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newSysButtonActionPerformed(evt);
            }
        });

        bgColorButton.setText("Background Color...");
        bgColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bgColorButtonActionPerformed(evt);
            }
        });

        colorSchemeButton.setText("Color Scheme...");
        colorSchemeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorSchemeButtonActionPerformed(evt);
            }
        });

        jLabel2.setText("Line/Point Width");
        lineWidthField.setText("num");
        lineWidthField.setValue(mod.getDrawingSize());
        lineWidthField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lineWidthFieldActionPerformed(evt);
            }
        });

        // Display only; the count is written by the handlers, by moduleSettingsToPanel and by
        // paint.
        currIterField.setEditable(false);
        currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
        jLabel3.setText("Iterations:");
        targetCenterButton.setText("Target Center of Data");
        targetCenterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                targetCenterButtonActionPerformed(evt);
            }
        });

        iterOnReDispCheckBox.setText("Iterate on Redisplay");
        iterOnReDispCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        iterOnReDispCheckBox.setMargin(new Insets(0, 0, 0, 0));
        iterOnReDispCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                iterOnReDispCheckBoxActionPerformed(evt);
            }
        });

        jLabel4.setText("Granularity");
        granField.setText("num");
        granField.setValue(mod.getGranularity());
        granField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                granFieldActionPerformed(evt);
            }
        });

        saveButton.setText("Save Data...");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        // Mirrors the module's joined flag only at construction; moduleSettingsToPanel does not
        // update it later.
        joinCheckBox.setSelected(mod.isJoined());
        joinCheckBox.setText("join points?");
        joinCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        joinCheckBox.setMargin(new Insets(0, 0, 0, 0));
        joinCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                joinCheckBoxActionPerformed(evt);
            }
        });

        // The panel itself is the container, so this layout sizes and places all controls created
        // above.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally there is a top block with two columns. The left column holds the range row,
        // the Iterate and New System buttons, and the iteration count. The right column holds the
        // initial conditions, the color scheme with its checkbox, and the background color. Below
        // that come a width, granularity and join row and a target and save row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(rangeButton)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(minRangeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(maxRangeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(layout.createSequentialGroup()
                                        .add(iterButton)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(iterationsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .add(newSysButton))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(currIterField, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                                    .add(jLabel3))))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(x0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(y0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(z0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(w0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(colorSchemeButton)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(iterOnReDispCheckBox))
                            .add(bgColorButton)))
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(granField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(joinCheckBox))
                    .add(layout.createSequentialGroup()
                        .add(targetCenterButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(saveButton)))
                .addContainerGap())
        );
        // Vertically there are five baseline-aligned rows; the stretchable gap before the last row
        // pushes Target Center and Save Data to the bottom edge.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(newSysButton)
                        .add(colorSchemeButton))
                    .add(jLabel3)
                    .add(iterOnReDispCheckBox))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(iterButton)
                    .add(iterationsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(bgColorButton)
                    .add(currIterField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(rangeButton)
                    .add(minRangeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(maxRangeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1)
                    .add(x0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(y0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(z0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(w0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(lineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(granField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(joinCheckBox))
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(targetCenterButton)
                    .add(saveButton))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Sets the joined flag and redraws; unlike the granularity and width handlers it does not call
     * recompileDisplayList.
     */
    private void joinCheckBoxActionPerformed(ActionEvent evt) {
        this.mod.setJoined(this.joinCheckBox.isSelected());
        this.redisplayParent();
    }

    /**
     * Asks for a target file, then whether to include the W component, and hands both to the
     * module's savePoints.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        JFileChooser jfc=new JFileChooser();
        jfc.setMultiSelectionEnabled(false);
        jfc.setDialogTitle("File for Saving Parametric Data");
        // A cancelled file dialog ends the method with nothing saved.
        if(jfc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION) {
            // Closing the yes/no dialog returns a value other than YES_OPTION, so it counts as not
            // saving W.
            boolean saveW=(JOptionPane.showConfirmDialog(
                    this,
                    "Save W Component?",
                    "W Component?",
                    JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
            // Only IOException is caught and reported in an error dialog; any other exception from
            // savePoints propagates to the event thread.
            try {
                mod.savePoints(jfc.getSelectedFile(), saveW);
            } catch(IOException e) {
                JOptionPane.showMessageDialog(null,
                        "I/O Problem:"+e,
                        "Couldn't Save File",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A new granularity changes what is drawn, so the display list is rebuilt before the redraw.
     */
    private void granFieldActionPerformed(ActionEvent evt) {
        mod.setGranularity(((Number)granField.getValue()).intValue());
        mod.recompileDisplayList();
        this.redisplayParent();
    }

    /**
     * Pressing Enter in the count field first re-applies the checkbox state with the count now in
     * the field, then stores the same count in iterPerKey. Example: 10 with the box ticked sets
     * iterate-on-redisplay to 10 and iterPerKey to 10; with the box clear it sets 0 and 10.
     */
    private void iterationsFieldActionPerformed(ActionEvent evt) {
        iterOnReDispCheckBoxActionPerformed(evt);
        mod.iterPerKey=((Number)iterationsField.getValue()).intValue();
    }

    /**
     * A ticked box sends the count from iterationsField; clearing it sends 0, which
     * moduleSettingsToPanel reads as off.
     */
    private void iterOnReDispCheckBoxActionPerformed(ActionEvent evt) {
        if(iterOnReDispCheckBox.isSelected()) {
            mod.setIterateOnRedisplay(((Number)iterationsField.getValue()).intValue());
        } else {
            mod.setIterateOnRedisplay(0);
        }
    }

    /**
     * Aims the inherited camera at the mean X, Y and Z of the system's current points; the data is
     * unchanged, so no recompile is done.
     */
    private void targetCenterButtonActionPerformed(ActionEvent evt) {
        PointList pl=mod.getSystem().getPointList();
        cam.setTargetPoint(pl.getXAvg(),pl.getYAvg(),pl.getZAvg());
        this.redisplayParent();
    }

    /**
     * The drawing size is used when the display list is built, so the list is rebuilt before the
     * redraw, as the granularity handler does.
     */
    private void lineWidthFieldActionPerformed(ActionEvent evt) {
        mod.setDrawingSize(((Number)lineWidthField.getValue()).floatValue());
        mod.recompileDisplayList();
        this.redisplayParent();
    }

    private void bgColorButtonActionPerformed(ActionEvent evt) {
        Color bgColor=JColorChooser.showDialog(this,
                "title",
                mod.getBackgroundColor());
        // The chooser returns null on cancel, which leaves the background as it was and skips the
        // redraw.
        if (bgColor!=null) {
            mod.setBackgroundColor(bgColor);
            this.redisplayParent();
        }
    }

    private void colorSchemeButtonActionPerformed(ActionEvent evt) {
        Coloring c = Coloring.coloringOptionPane(this, mod.getColorer());
        // A null result from the coloring dialog leaves the current coloring in place.
        if(c!=null) {
            mod.setColorer(c);
            this.redisplayParent();
        }
    }

    /**
     * Opens a modal setup panel seeded with the current system and, if the user accepts it,
     * installs the system built from it.
     */
    private void newSysButtonActionPerformed(ActionEvent evt) {
        ParametricModuleSetupPanel pmsp=
                new ParametricModuleSetupPanel(mod.getSystem());
        JPanelDialog jpd=new JPanelDialog(pmsp);
        // Nothing changes unless the dialog reports acceptance.
        if(jpd.showAsModal()) {
            try {
                // If makeSystem throws SDDMException, setSystem is never reached, so the module
                // keeps its old system and a warning is shown.
                mod.setSystem(pmsp.makeSystem());
                // The new system may have a different number of initial conditions, so the enabled
                // state and values of the controls are rebuilt from the module.
                moduleSettingsToPanel(mod);
                currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
                this.redisplayParent();
                // Repainting the panel also runs paint, which reloads the iteration count.
                this.repaint();
            } catch(SDDMException e) {
                JOptionPane.showMessageDialog(
                        this,
                        "Problem generating new system:"+e.getMessage(),
                        "Couldn't apply system",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Reads the start point and the parameter bounds from the six fields and asks the system to
     * generate points over that range.
     */
    private void rangeButtonActionPerformed(ActionEvent evt) {
        float x0=((Number)x0Field.getValue()).floatValue();
        float y0=((Number)y0Field.getValue()).floatValue();
        float z0=((Number)z0Field.getValue()).floatValue();
        float w0=((Number)w0Field.getValue()).floatValue();
        float t0=((Number)minRangeField.getValue()).floatValue();
        float tf=((Number)maxRangeField.getValue()).floatValue();
        // The bounds are passed as typed, minimum first, with no check that t0 is below tf.
        mod.getSystem().generateRange(x0,y0,z0,w0,t0,tf);
        // Generating a range changes the system's iteration count, so the field is refreshed
        // before the display list is rebuilt.
        currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
        currIterField.repaint();
        mod.recompileDisplayList();
        this.redisplayParent();
    }

    /**
     * Runs the number of steps in iterationsField: exactly 1 calls iterate(), any other value
     * calls iterate(iters).
     */
    private void iterButtonActionPerformed(ActionEvent evt) {
        int iters=((Number)iterationsField.getValue()).intValue();
        try {
            if(iters==1)
                mod.getSystem().iterate();
            else
                mod.getSystem().iterate(iters);
        } catch(SDDMException e) {
            JOptionPane.showMessageDialog(null,
                    e.toString(),
                    "Invalid Number",
                    JOptionPane.ERROR_MESSAGE);
        }
        currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
        mod.recompileDisplayList();
        this.redisplayParent();
    }
    
    /** Overriden paint method that updates the current iteration field from the system. */
    @Override
    public void paint(Graphics g) {
        // Children are painted first; the count is then reloaded so that any repaint shows the
        // latest iteration even after the system was advanced by code outside this panel.
        super.paint(g);
        currIterField.setText(Integer.toString(mod.getSystem().getCurrentIteration()));
    }
    // Variables declaration - do not modify
    private JButton bgColorButton;
    private JButton colorSchemeButton;
    /**
     * Read-only text showing the system's current iteration.
     */
    private JTextField currIterField;
    /**
     * Integer-formatted field for the module's granularity.
     */
    private JFormattedTextField granField;
    private JButton iterButton;
    private JCheckBox iterOnReDispCheckBox;
    /**
     * Step count shared by the Iterate button, iterate-on-redisplay and iterPerKey.
     */
    private JFormattedTextField iterationsField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JCheckBox joinCheckBox;
    /**
     * Drawing size, read as a float by the width handler and by panelToModuleSettings.
     */
    private JFormattedTextField lineWidthField;
    /**
     * Upper parameter bound for range generation; only the user sets it after construction,
     * starting at 1.0.
     */
    private JFormattedTextField maxRangeField;
    /**
     * Lower parameter bound; moduleSettingsToPanel loads it from the generator's first initial T.
     */
    private JFormattedTextField minRangeField;
    private JButton newSysButton;
    private JButton rangeButton;
    private JButton saveButton;
    private JButton targetCenterButton;
    /**
     * Initial W for range generation; editable only when the system has a single initial
     * condition.
     */
    private JFormattedTextField w0Field;
    /**
     * Initial X for range generation, with the same enabling rule as the other initial-condition
     * fields.
     */
    private JFormattedTextField x0Field;
    private JFormattedTextField y0Field;
    private JFormattedTextField z0Field;
    // End of variables declaration
    
}
