/*
 * Starts the stereo visualisation program either from a Swing launcher panel or directly from
 * command-line switches, then builds the OpenGL windows for a chosen module. main first handles
 * switches that must act before any window exists (look-and-feel, native library location, the GL
 * version probe and the default-module flag), loads the JOGL natives, and then hands the arguments
 * to parseArgs. If a -mod switch is present, the remaining switches go to the map-based
 * launchModule; otherwise they preset the form, which the user submits with Ok or Launch. Both
 * routes end in the static launchModule, which builds a control frame plus one or two GLJFrames
 * according to the stereo method and shows them on the event thread. The list of module classes
 * lives in the combo box model, which also decides which setup panel the form shows.
 */
package sddm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.media.opengl.DefaultGLCapabilitiesChooser;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLJPanel;
import javax.media.opengl.GLPbuffer;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.java.joglutils.GLJFrame;
import net.java.joglutils.JPanelDialog;

import sddm.SDDMListener.StereoMethod;
import sddm.modules.HeightFieldModule;
import sddm.modules.ParametricModule;
import sddm.modules.PointDrawingModule;
import sddm.modules.Scalar3DModule;
import sddm.modules.StereoImageModule;
import sddm.modules.TestModule;
import sddm.modules.Vector3DModule;

public class Launcher extends javax.swing.JPanel {
   
   /**
    * Window that hosts this panel; setModal replaces it on each call, as a modal JDialog or a
    * plain JFrame, and the Ok handler disposes it after a successful launch only in modal mode.
    */
   private java.awt.Window launchingWindow;
   /**
    * Read back through isModal; it also decides whether launched windows end the process when
    * closed (modal) or get the control frame's closer (non-modal).
    */
   private boolean modal;
   /**
    * Chooses whether the combo model is seeded with every built-in module or only TestModule;
    * initComponents reads it, so it must be set before that call.
    */
   private boolean defaultModsOn;
   
   /**
    * Anaglyph tint for each eye, changed by the color dialogs or the -leftcolor and -rightcolor
    * switches and passed to the launch for the anaglyph methods.
    */
   private java.awt.Color rightAnaglyphColor,leftAnaglyphColor;
   
    /** Creates new form Launcher */
    public Launcher(boolean modal,boolean defaultModsOn) {
        // Set before initComponents because the module combo box model is built there from this
        // flag.
        this.defaultModsOn=defaultModsOn;
        initComponents();
        // setModal relabels okButton and cancelButton, so it must run after initComponents has
        // created them; it also creates the hosting window and places this panel in it.
        setModal(modal);
        this.defaultModsOn=defaultModsOn;
        
        // Defaults are red for the right eye and blue for the left, the same values the direct
        // command-line launch uses when no color switch is given.
        rightAnaglyphColor=new Color(1f,0f,0f);
        leftAnaglyphColor=new Color(0f,0f,1f);
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Creates each widget, wires the buttons and the module combo box to their handlers, and
        // lays everything out with the swing-layout GroupLayout.
        stereoMethodGroup = new javax.swing.ButtonGroup();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        moduleComboBox = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        GLRadioButton = new javax.swing.JRadioButton();
        dualRadioButton = new javax.swing.JRadioButton();
        anaglyphRadioButton = new javax.swing.JRadioButton();
        anaglyphButton = new javax.swing.JButton();
        noStereoRadioButton = new javax.swing.JRadioButton();
        debugCheckBox = new javax.swing.JCheckBox();
        moduleSetupContainerPanel = new javax.swing.JPanel();
        displayListCheckBox = new javax.swing.JCheckBox();
        multiSampleComboBox = new javax.swing.JComboBox();
        aboutButton = new javax.swing.JButton();

        setPreferredSize(new java.awt.Dimension(420, 440));
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The combo listener is added after its model, so seeding the model never reaches
        // moduleComboBoxActionPerformed; the setup area stays empty until the selection is
        // changed.
        moduleComboBox.setModel(new ModuleClassComboBoxModel(defaultModsOn));
        moduleComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                moduleComboBoxActionPerformed(evt);
            }
        });

        jLabel2.setText("Module Type");

        jLabel3.setText("Stereo Method");

        // All four stereo radio buttons share one group, so only one stereo method can be selected
        // at a time.
        stereoMethodGroup.add(GLRadioButton);
        GLRadioButton.setText("OpenGL Stereo");
        GLRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        GLRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stereoMethodGroup.add(dualRadioButton);
        dualRadioButton.setText("Dual Window");
        dualRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dualRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        stereoMethodGroup.add(anaglyphRadioButton);
        anaglyphRadioButton.setText("Anaglyph");
        anaglyphRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        anaglyphRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        anaglyphButton.setText("Anaglyph Colors...");
        anaglyphButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                anaglyphButtonActionPerformed(evt);
            }
        });

        stereoMethodGroup.add(noStereoRadioButton);
        // None is the starting choice, which launchModule() turns into StereoMethod.NONE when no
        // other button is on.
        noStereoRadioButton.setSelected(true);
        noStereoRadioButton.setText("None");
        noStereoRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noStereoRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        debugCheckBox.setText("Debug Mode?");
        debugCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        debugCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Display lists start enabled, matching the direct-launch default when -dl is absent.
        displayListCheckBox.setSelected(true);
        displayListCheckBox.setText("Display List?");
        displayListCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        displayListCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Entry order matters: positions 0 to 4 stand for 0, 2, 4, 8 and 16 samples, and both
        // parseArgs and launchModule() translate through these positions; for example -aa 8
        // selects index 3, which launchModule() turns back into 8.
        multiSampleComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "No AA/MS", "2X", "4X", "8X", "16X" }));
        aboutButton.setText("About...");
        aboutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aboutButtonActionPerformed(evt);
            }
        });

        // GroupLayout from the swing-layout library; the setup container panel is the only region
        // that grows vertically with the window, while it and the two combo boxes stretch
        // horizontally.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, moduleSetupContainerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel3)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(anaglyphButton)
                            .add(layout.createSequentialGroup()
                                .add(GLRadioButton)
                                .add(24, 24, 24)
                                .add(dualRadioButton)
                                .add(35, 35, 35)
                                .add(anaglyphRadioButton)))
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(20, 20, 20)
                                .add(noStereoRadioButton))
                            .add(layout.createSequentialGroup()
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(aboutButton)
                                    .add(multiSampleComboBox, 0, 102, Short.MAX_VALUE)))))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(91, 91, 91)
                                .add(okButton))
                            .add(layout.createSequentialGroup()
                                .add(debugCheckBox)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(displayListCheckBox)))
                        .add(31, 31, 31)
                        .add(cancelButton)
                        .add(97, 97, 97))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jLabel2)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, moduleComboBox, 0, 400, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(moduleComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(moduleSetupContainerPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(GLRadioButton)
                    .add(dualRadioButton)
                    .add(anaglyphRadioButton)
                    .add(noStereoRadioButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(debugCheckBox)
                    .add(displayListCheckBox)
                    .add(anaglyphButton)
                    .add(multiSampleComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(okButton)
                    .add(aboutButton))
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void aboutButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutButtonActionPerformed
        // glInfo is an array and jta is final so the anonymous listener can fill them in; GL
        // strings can only be read once a context is current, so they are fetched in init rather
        // than here.
        final String[] glInfo=new String[3];
        final String introStr="About SDDM 2 (Java Implementation)...\n"+
                "Author:Sam Placeholder\n"+
                "OpenGL Information:\n";
        final JTextArea jta=new JTextArea(5,65);
        jta.setText(introStr);
        // A 1x1 GLJPanel inside the dialog exists only to obtain a GL context; when the panel
        // initialises, init rewrites the text area with vendor, renderer and version lines after
        // the intro text.
        GLJPanel gljp=new GLJPanel();
        gljp.addGLEventListener(new GLEventListener() {
            public void display(GLAutoDrawable drawable) {}
            public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {}
            public void init(GLAutoDrawable drawable) {
                GL gl=drawable.getGL();
                glInfo[0]="GL_VENDOR: "+gl.glGetString(GL.GL_VENDOR);
                glInfo[1]="GL_RENDERER: "+gl.glGetString(GL.GL_RENDERER);
                glInfo[2]="GL_VERSION: "+gl.glGetString(GL.GL_VERSION);
                String str=introStr;
                for(String s:glInfo)
                    str+=(s+'\n');
                jta.setText(str);
                jta.repaint();
            }
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {}
        });
        gljp.setSize(1,1);
        JPanel panel=new javax.swing.JPanel();
        panel.add(jta);
        panel.add(gljp);
        JPanelDialog jpd=new JPanelDialog("About SDDM",panel);
        // Pads the dialog's preferred size by 40 by 50 pixels; showAsModal then blocks until the
        // dialog closes.
        jpd.setSize(jpd.getPreferredSize().width+40,jpd.getPreferredSize().height+50);
        jpd.showAsModal();
    }//GEN-LAST:event_aboutButtonActionPerformed

    /**
     * Rebuilds the setup area for the selected module class by calling its static no-argument
     * newStartupPanel through reflection.
     */
    private void moduleComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_moduleComboBoxActionPerformed
        SDDModuleSetupPanel moduleSetupPanel=null;
        Class moduleClass=((ModuleClassWithTitle)moduleComboBox.getSelectedItem()).getModuleClass();
        try{
            // A class without a public static newStartupPanel raises NoSuchMethodException here,
            // which is reported in a dialog and leaves the area empty; launchModule() then falls
            // back to the class's StereoCamera constructor.
            Method nsp=moduleClass.getMethod("newStartupPanel");
            moduleSetupPanel=(SDDModuleSetupPanel)nsp.invoke(null);
        }catch(Exception e){
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Exception "+e.getClass().getName()+
                    " thrown while trying to make new panel:"+e,
                    "Exception thrown",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
            moduleSetupPanel=null;
        }
        // The previous panel is always dropped first; an empty container with zero preferred size
        // is the state launchModule() later detects to choose the constructor path.
        moduleSetupContainerPanel.removeAll();
        if(moduleSetupPanel != null){
            moduleSetupContainerPanel.setPreferredSize(moduleSetupPanel.getPreferredSize());
            moduleSetupContainerPanel.add(moduleSetupPanel);
        }else{
            moduleSetupContainerPanel.setPreferredSize(new java.awt.Dimension(0,0));
        }
        // validate then repaint so the new child is laid out and drawn at once.
        moduleSetupContainerPanel.validate();
        moduleSetupContainerPanel.repaint();
    }//GEN-LAST:event_moduleComboBoxActionPerformed

    /**
     * The right color is asked for only after a left color was accepted: cancelling the first
     * dialog leaves both colors unchanged, cancelling the second keeps the new left color and the
     * old right one.
     */
    private void anaglyphButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_anaglyphButtonActionPerformed
        Color l=javax.swing.JColorChooser.showDialog(this,"Left Color",leftAnaglyphColor);
        if(l!= null){
            leftAnaglyphColor=l;
            Color r=JColorChooser.showDialog(this,"Right Color",rightAnaglyphColor);
            if(r!=null)
               rightAnaglyphColor=r;
        }
    }//GEN-LAST:event_anaglyphButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Ends the whole process, including any module windows opened earlier from a non-modal
        // launcher.
        System.exit(0);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Any exception from building or launching keeps the launcher open, prints the stack trace
        // and shows the exception in a dialog.
        try{
            launchModule();
            // Only a modal launcher closes itself after launching; a non-modal one stays up so
            // further modules can be started.
            if(isModal()){
                launchingWindow.dispose();
            }
        }catch(Exception e){
            e.printStackTrace();
            
            javax.swing.JOptionPane.showMessageDialog(this,
                    "Not launching due to exception(see console stack trace):\n"+e,
                    "SDDMException",
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_okButtonActionPerformed
    
    /** @param args the command line arguments */
    public static void main(String args[]) {
        // Runs before any Swing class is touched: on Windows it sets sun.java2d.noddraw so Java2D
        // does not use DirectDraw.
        String osName = System.getProperty("os.name");
        if (isWindows(osName)) {
            System.setProperty("sun.java2d.noddraw", "true");
        }
        
        // The first pass over the arguments handles switches that must act before the Launcher
        // exists: the look-and-feel must be set before widgets are created, and the default-module
        // flag feeds the constructor.
        boolean defaultModsOn = true;
        //parse for look and feel, glversion, native libraries and default modules
        try {
            // The native look-and-feel is the starting point; a later -laf switch replaces it.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-glversion")) {
                    // Single-element array so the listener can flag completion; the main thread
                    // polls it every 250 ms and exits once init has shown the information dialog,
                    // which blocks until dismissed.
                    final boolean[] readyToExit = {false};
                    GLEventListener listener = new GLEventListener() {
                        
                        public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
                        }
                        
                        public void init(GLAutoDrawable drawable) {
                            GL gl = drawable.getGL();
                            String vn = gl.glGetString(GL.GL_VERSION);
                            String rn = gl.glGetString(GL.GL_RENDERER);
                            String vd = gl.glGetString(GL.GL_VENDOR);
                            // Shader support is reported as Yes if either the ARB-suffixed or the
                            // plain program entry point is available.
                            boolean shader = gl.isFunctionAvailable("glUseProgramObjectARB") ||
                                    gl.isFunctionAvailable("glUseProgramObject");
                            StringBuffer sb = new StringBuffer();

                            sb.append("GL_VERSION: ");
                            sb.append(vn);
                            sb.append("\n");
                            sb.append("GL_RENDERER: ");
                            sb.append(rn);
                            sb.append("\n");
                            sb.append("GL_VENDOR: ");
                            sb.append(vd);
                            sb.append("\n");
                            sb.append("Shaders Supported? ");
                            sb.append(shader ? "Yes" : "No");

                            System.out.println(sb.toString());
                            JOptionPane.showMessageDialog(null, sb.toString(),
                                    "OpenGL Version Information", JOptionPane.INFORMATION_MESSAGE);
                            readyToExit[0] = true;
                        }
                        
                        public void display(GLAutoDrawable drawable) {
                        }
                        
                        public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
                        }
                    };
                    
                    // An offscreen 1x1 pbuffer is preferred so no window appears, and repaint
                    // drives it to initialise and call init; without pbuffers a visible GLJFrame
                    // is opened instead, and closing it exits.
                    if (GLDrawableFactory.getFactory().canCreateGLPbuffer()) {
                        GLPbuffer glpb = GLDrawableFactory.getFactory().
                                createGLPbuffer(new GLCapabilities(), new DefaultGLCapabilitiesChooser(), 1, 1, null);
                        glpb.addGLEventListener(listener);
                        glpb.repaint();
                    } else {
                        //Pbuffers not available, must make frame
                        GLJFrame gljf = new GLJFrame(listener);
                        gljf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                        gljf.setVisible(true);
                    }
                    while (!readyToExit[0]) {
                        Thread.sleep(250);
                    }
                    System.exit(0);
                } else if (args[i].equals("-laf")) {
                    // The look-and-feel name is the next argument; -laf given as the last argument
                    // raises an out-of-range exception, which the handler below reports as a
                    // Look-and-Feel error before exiting.
                    i++;
                    String type = args[i];
                    // default keeps the native look-and-feel already set above.
                    if (type.equalsIgnoreCase("default")) {
                    } else if (type.equalsIgnoreCase("crossplatform") ||
                            type.equalsIgnoreCase("cp") ||
                            type.equalsIgnoreCase("metal")) {
                        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName());
                    } else if (type.equalsIgnoreCase("native") ||
                            type.equalsIgnoreCase("local")) {
                        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                    } else if (type.equalsIgnoreCase("motif")) {
                        javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    } else {
                        // Any other name is matched case-insensitively against installed
                        // look-and-feel display names; with no match the current one stays, and
                        // with several matches the last one wins.
                        javax.swing.UIManager.LookAndFeelInfo[] lafia = javax.swing.UIManager.getInstalledLookAndFeels();
                        for(javax.swing.UIManager.LookAndFeelInfo lafi : lafia){
                           if(lafi.getName().equalsIgnoreCase(type)){
                              type=lafi.getClassName();
                              javax.swing.UIManager.setLookAndFeel(type);
                           }
                        }
                    }
                } else if (args[i].equals("-native") || args[i].equals("-nativelib") || args[i].equals("-nativeLib")) {
                    try {
                        // The path is read from the next argument without advancing the index; on
                        // the next pass it equals none of the switch names, so it is passed over.
                        File loc = new File(args[i + 1]);
                        loadJOGLibraries(loc);
                    } catch (Exception e) {
                        // Wrapping in ParsingException lets the handler below name a
                        // library-location failure rather than a look-and-feel failure in its
                        // message.
                        throw new ParsingException(e.getMessage(), e);
                    }
                } else if (args[i].equals("-nodefaultmods")) {
                    defaultModsOn = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Error setting " +
                    (e instanceof ParsingException ? "library location" : "Look-and-Feel") +
                    ":" + e.getMessage() + "\nExiting...");
            System.exit(0);
        }
        
        // Runs after the argument pass, so any -native directory has already been loaded; on
        // failure it may ask the user to locate the libraries or end the process.
        setupNativeLibs();
        
        // Built non-modal at first; a -modal switch seen by parseArgs rebuilds the hosting window
        // as a modal dialog.
        final Launcher ln = new Launcher(false,defaultModsOn);
        
        //now actually process stuff
        try {
            // A null map means no -mod switch: the form has been preset from the switches and is
            // shown on the event thread. A non-null map holds the switches the direct launch still
            // has to consume.
            HashMap<String, Integer> switchMap = ln.parseArgs(args);
            if (switchMap == null) {
                //no module to launch - launch from GUI
                java.awt.EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        ln.showWindow();
                    }
                });
            } else {
                try {
                    //launch with args
                    ln.launchModule(switchMap,args);
                    // The direct launch removes every switch it uses, so anything left was not
                    // recognised; SDDMException is unchecked and leaves main after the module
                    // windows have already been scheduled to show.
                    if (switchMap.size() != 0) {
                        StringBuffer message = new StringBuffer("Some Switches unprocessed:");
                        for (String s : switchMap.keySet()) {
                            message.append(" ");
                            message.append(s);
                        }
                        throw new sddm.SDDMException(message.toString());
                    }
                } catch (UnsatisfiedLinkError e) {
                    JOptionPane.showMessageDialog(null, "Could not find JOGL native Libraries.  Exiting...",
                            "JOGL Natives not Found", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
            }
        } catch (ParsingException e) {
            e.printStackTrace();
            System.err.println("Could not parse command line options - exiting...");
            System.exit(0);
        }
       
    }
    

//command line arg parsing for non-launcher launching
    
    StereoMethod argsMethod = StereoMethod.NONE;
    SDDModule argsMod;
    StereoCamera argsCam;
    boolean argsDebug=false;

    GLCapabilities argsCaps;

    
    /**
     * Maps each dash-prefixed argument to its index, consumes the switches the launcher itself
     * owns, and then either returns the map for a direct launch when -mod is present or presets
     * the form from it and returns null. Values are read by position after their switch, and a
     * repeated switch uses its last occurrence because put keeps the later index. On the form path
     * any switch left over raises ParsingException.
     */
    public HashMap<String, Integer> parseArgs(String[] args) throws ParsingException {
        //makes a map from switches to indices in args
        HashMap<String,Integer> switchMap = new HashMap<String,Integer>();
        for(int i=0;i<args.length;i++){
            // Index example: for the arguments x -mod foo -aa 4 the map holds -mod at 1 and -aa at
            // 3, and each value is later read at index plus one.
            if(args[i].charAt(0)=='-')
                switchMap.put(args[i],i);
        }

        //remove the laf-changing, since that should've already happened by now
        switchMap.remove("-laf");
        // -nodefaultmods has already shaped the combo model through the constructor, so it is
        // dropped instead of being reported as unprocessed.
        switchMap.remove("-nodefaultmods");

        // -modclass is an alias for -addmod; if both appear, only -addmod is used and -modclass
        // stays in the map.
        Integer amodIndx = switchMap.remove("-addmod");
        if (amodIndx == null) {
            amodIndx = switchMap.remove("-modclass");
        }
        
        if (amodIndx != null) { //add module types and remove from map
            // Every following argument up to the next dash-prefixed one is a class name, so
            // -addmod a.B c.D -mod x adds a.B and c.D. They are registered before -mod is
            // examined, so the direct launch can find them in the model.
            for (int i = 1; amodIndx + i < args.length && args[amodIndx + i].charAt(0) != '-'; i++) {
                try {
                    // A class that loads but does not extend SDDModule raises the unchecked
                    // SDDMException from addModuleType rather than ParsingException.
                    addModuleType(args[amodIndx + i]);
                } catch (ClassNotFoundException e) {
                    throw new ParsingException("Could not load class " + args[amodIndx + i] + " . Note: classes are" +
                            " case sensitive and must be full names (i.e. sddm.module.TestModule)", e);
                }
            }
        }
        
        //discard this argument if present (should already be parsed)
        if (switchMap.remove("-native") == null) {
            if (switchMap.remove("-nativelib") == null) {
                switchMap.remove("-nativeLib");
            }
        }
        
        //set modality if present
        Integer modalIndx = switchMap.remove("-modal");
        // The next argument counts as the modality value unless it is a switch still in the map,
        // and with no value modal mode is assumed. matches tests the whole string, so only true,
        // t, false or f are accepted.
        if (modalIndx != null) {
            if (modalIndx + 1 < args.length &&
                    !(switchMap.containsKey(args[modalIndx + 1]))) { //do the test for explicit specification
                String modalStr = args[modalIndx + 1];
                if (modalStr.matches("true|t")) {
                    setModal(true);
                } else if (modalStr.matches("false|f")) {
                    setModal(false);
                } else {
                    throw new ParsingException("unrecognized modality setting:" + modalStr);
                }
            } else {
                //no further info - assume you want modal mode
                setModal(true);
            }
        }

        //if a module was specified, return the remaining switches so it can be launched directly
        if (switchMap.containsKey("-mod")) {
            // The map goes back with -aa, -sm, -dl, the color switches and -debug still in it; the
            // map-based launchModule consumes those itself.
            return switchMap;
        } else {
            //now that the modes are set and module types are added, we can populate the GUI with the args
            //AAparse
            Integer aaIndex = switchMap.remove("-aa");
            if (aaIndex == null) {
                aaIndex = switchMap.remove("-ms");
            }
            //SMparse
            Integer smIndex = switchMap.remove("-sm");
            if (smIndex == null) {
                smIndex = switchMap.remove("-stereomethod");
            }
            if (smIndex == null) {
                smIndex = switchMap.remove("-stereo");
            }
            //DLparse
            Integer dlIndex = switchMap.remove("-dl");
            if (dlIndex == null) {
                dlIndex = switchMap.remove("-displaylist");
            }
            //color args
            Integer lcIndex = switchMap.remove("-leftcolor");
            Integer rcIndex = switchMap.remove("-rightcolor");

            //debug parse
            boolean debug = switchMap.remove("-debug") != null;
            
            //actually populate GUI
            if (aaIndex != null) {
                // The value must be 0, 2, 4, 8 or 16; any other integer raises ParsingException,
                // and a non-number raises NumberFormatException out of this method.
                String aaStr = args[aaIndex + 1];
                switch (Integer.parseInt(aaStr)) {
                    case 0:
                        multiSampleComboBox.setSelectedIndex(0);
                        break;
                    case 2:
                        multiSampleComboBox.setSelectedIndex(1);
                        break;
                    case 4:
                        multiSampleComboBox.setSelectedIndex(2);
                        break;
                    case 8:
                        multiSampleComboBox.setSelectedIndex(3);
                        break;
                    case 16:
                        multiSampleComboBox.setSelectedIndex(4);
                        break;
                    default:
                        throw new ParsingException("invalid sample number for aa/ms switch");
                }
            }
            
            if (smIndex != null) {
                // Whole-string matches; an unrecognised value, basicana included, leaves the
                // current selection, which starts as None.
                String methodString = args[smIndex + 1];
                
                if (methodString.matches("a|anaglyph")) {
                    anaglyphRadioButton.setSelected(true);
                }
                if (methodString.matches("opengl|builtin")) {
                    GLRadioButton.setSelected(true);
                }
                if (methodString.matches("d|dual|dualwindow|dw")) {
                    dualRadioButton.setSelected(true);
                }
                if (methodString.matches("n|none")) {
                    noStereoRadioButton.setSelected(true);
                }
            }
            
            if (dlIndex != null) {
                // Accepts exactly true, t, false or f.
                String dlString = args[dlIndex + 1];
                if (dlString.matches("true|t")) {
                    displayListCheckBox.setSelected(true);
                } else if (dlString.matches("false|f")) {
                    displayListCheckBox.setSelected(false);
                } else {
                    throw new ParsingException("unrecognized display list setting:" + dlString);
                }
            }

            //debug mode set
            debugCheckBox.setSelected(debug);

            //colors set
            if (lcIndex != null) {
                // Three float components follow the switch, each in 0 to 1 as the float Color
                // constructor requires; for example -leftcolor 0 1 0 gives pure green.
                float r = Float.parseFloat(args[lcIndex + 1]);
                float g = Float.parseFloat(args[lcIndex + 2]);
                float b = Float.parseFloat(args[lcIndex + 3]);
                leftAnaglyphColor = new Color(r, g, b);
            }

            if (rcIndex != null) {
                float r = Float.parseFloat(args[rcIndex + 1]);
                float g = Float.parseFloat(args[rcIndex + 2]);
                float b = Float.parseFloat(args[rcIndex + 3]);
                rightAnaglyphColor = new Color(r, g, b);
            }

            //if anything's left, report the unprocessed switches
            if (switchMap.size() != 0) {
                StringBuffer message = new StringBuffer("Some switches unprocessed:");
                for (String s : switchMap.keySet()) {
                    message.append(" ");
                    message.append(s);
                }
                throw new ParsingException(message.toString());
            }

            //no longer need the map
            return null;
        }
    }
    
    /**
     * Builds and shows every window for one module: a control frame and one or two GL frames
     * chosen by the stereo method, all sharing the module and the camera. Sample counts other than
     * 2, 4, 8 or 16 mean no multisampling. With exitOnClose each window ends the process when
     * closed, otherwise each gets the control frame's closer. Windows become visible later on the
     * event thread, so this returns before they appear.
     */
    protected static void launchModule(SDDModule mod,StereoMethod method,int samples,
            StereoCamera camera,boolean debug, boolean displayList,
            Color leftAnaglyphColor,Color rightAnaglyphColor,
            boolean exitOnClose){
        
        // A null module falls back to TestModule on the same camera.
        if(mod==null)
            mod=new TestModule(camera);
        
        GLCapabilities caps=new GLCapabilities();
        
        final Vector<Component> componentsToShow=new Vector<Component>();
        
        //Set Caps with sample number
        if(samples==2 || samples==4|| samples==8|| samples==16){
            caps.setSampleBuffers(true);
            caps.setNumSamples(samples);
        }else{
            caps.setSampleBuffers(false);
        }
        // 8 alpha bits are always requested; SDDMChooser warns when the chosen configuration has
        // fewer.
        caps.setAlphaBits(8);
        
        // The control frame is built before any GL frame so that each GL frame can be attached to
        // it and use its closer.
        SDDModuleControlPanel panel=mod.newModuleControlPanel();
        panel.setCamera(camera);
        
        StereoCameraControlFrame cFrame=new StereoCameraControlFrame(SDDModule.moduleTitle(mod)+" Control Panel",panel,camera);
        cFrame.pack();
        componentsToShow.add(cFrame);
        if(exitOnClose){
            cFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        }else{
            cFrame.addWindowListener(cFrame.getCloser());
        }
        
        SDDMListener listener=null;
        GLJFrame fm;
        
        // Each case builds its SDDMListener with the matching stereo method; the dual window case
        // leaves listener null and uses two local listeners instead.
        switch (method) {
            case OPENGL:
                listener=new SDDMListener(mod,StereoMethod.OPENGL,camera);
                listener.setDebugEnabled(debug);
                // Asks for a quad-buffered stereo context; if the chooser cannot supply one it
                // offers to exit.
                caps.setStereo(true);
                fm=new GLJFrame(SDDModule.moduleTitle(mod),listener,caps,new SDDMChooser());
                cFrame.attachFrame(fm);
                componentsToShow.add(fm);
                if(exitOnClose){
                    fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }else{
                    fm.addWindowListener(cFrame.getCloser());
                }
                break;
            // Both dual labels build the same pair of left and right frames on one module and one
            // camera; both callers here pass DUAL_WINDOW_LEFT.
            case DUAL_WINDOW_LEFT:
            case DUAL_WINDOW_RIGHT:
                SDDMListener listenerLeft=new SDDMListener(mod,StereoMethod.DUAL_WINDOW_LEFT,camera);
                SDDMListener listenerRight=new SDDMListener(mod,StereoMethod.DUAL_WINDOW_RIGHT,camera);
                if(debug){
                    listenerLeft.setDebugEnabled(true);
                    listenerRight.setDebugEnabled(true);
                }
                final GLJFrame fml=new GLJFrame(SDDModule.moduleTitle(mod)+" - Left",listenerLeft,caps,new SDDMChooser());
                final GLJFrame fmr=new GLJFrame(SDDModule.moduleTitle(mod)+" - Right",listenerRight,caps,new SDDMChooser());
                componentsToShow.add(fml);
                componentsToShow.add(fmr);
                if(exitOnClose){
                    fml.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    fmr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }else{
                    fml.addWindowListener(cFrame.getCloser());
                    fmr.addWindowListener(cFrame.getCloser());
                }
                cFrame.attachFrame(fml);
                cFrame.attachFrame(fmr);
                break;
            // ANAGLYPH falls through into the basic case after requesting 16-bit accumulation
            // channels; listener is then already set, so the null test below creates a listener
            // only when entering at ANAGLYPH_FORCE_BASIC.
            case ANAGLYPH:
                listener=new SDDMListener(mod,StereoMethod.ANAGLYPH,camera);
                // Its shader technique adds the two eyes in the accumulation buffer.
                caps.setAccumRedBits(16);
                caps.setAccumGreenBits(16);
                caps.setAccumBlueBits(16);
            case ANAGLYPH_FORCE_BASIC:
                if(listener==null)
                    listener=new SDDMListener(mod,StereoMethod.ANAGLYPH_FORCE_BASIC,camera);
                listener.setDebugEnabled(debug);
                listener.setAnaglyphLeftColor(leftAnaglyphColor);
                listener.setAnaglyphRightColor(rightAnaglyphColor);
                fm=new GLJFrame(SDDModule.moduleTitle(mod),listener,caps,new SDDMChooser());
                cFrame.attachFrame(fm);
                componentsToShow.add(fm);
                if(exitOnClose){
                    fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }else{
                    fm.addWindowListener(cFrame.getCloser());
                }
                // Both anaglyph variants give the module an opaque black background.
                mod.setBackgroundColor(new Color(0,0,0,1f));
                break;
                
            default:
                //no Stereo
                camera.setMode(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);
                listener=new SDDMListener(mod,StereoMethod.NONE,camera);
                listener.setDebugEnabled(debug);
                fm=new GLJFrame(SDDModule.moduleTitle(mod),listener,caps,new SDDMChooser());
                cFrame.attachFrame(fm);
                componentsToShow.add(fm);
                if(exitOnClose){
                    fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }else{
                    fm.addWindowListener(cFrame.getCloser());
                }
                break;
        }
        
        // Module hooks run only after the frames exist: event listeners go on the control frame,
        // then display-list use and the control frame's two panels are handed to the module.
        mod.attachEventListeners(cFrame);
        
        mod.setDisplayListOn(displayList);
        
        mod.configurePanels(cFrame.getControlPanel(),cFrame.getSecondPanel());
        
        // Scaled from the module's hint, for example a hint of 0.2 gives 1.0.
        camera.sphereSizeOnUpdate=5*mod.getMinFeatureSizeHint();
        // Components are shown in the order added, control frame first, each nudged off any frame
        // already at the same screen position before it becomes visible.
        javax.swing.SwingUtilities.invokeLater(new Runnable(){
            public void run() {
                int lastTop=0,lastLeft=0;
                for(Component c:componentsToShow){
                    offsetFromUnderlyingFrames(c,Frame.getFrames());
                    c.setVisible(true);
                }
            }
        });
        
        
    }
    
    /**
     * Reads the form and performs the launch: sample count from the combo index, module from the
     * setup panel or the class constructor, stereo method from the radio buttons, and modality as
     * the exit-on-close flag.
     */
    protected void launchModule() throws NoSuchMethodException, InstantiationException, IllegalAccessException {
        // Created in stereo mode; the static launch switches it to non-stereo when no stereo
        // method is chosen.
        StereoCamera camera=new StereoCamera(StereoCamera.StereoMode.FRUSTUM_STEREO);
        
        SDDModule mod=null;
        int ms=0;
        
        switch(multiSampleComboBox.getSelectedIndex()){
            case 1:
                ms=2;
                break;
            case 2:
                ms=4;
                break;
            case 3:
                ms=8;
                break;
            case 4:
                ms=16;
                break;
            case 0:
            default:
                ms=0;
                break;
        }
        try {
            // An empty setup container makes getComponent throw ArrayIndexOutOfBoundsException;
            // the code relies on its message being No such child: 0 to recognise that case and
            // rethrows any other.
            SDDModuleSetupPanel sp = (SDDModuleSetupPanel) moduleSetupContainerPanel.getComponent(0);
            mod = sp.makeModule(camera);
        } catch (ArrayIndexOutOfBoundsException e1) {
            if (e1.getMessage().equals("No such child: 0")) {
                //no setup panel - build the module from its StereoCamera constructor
                Class moduleClass = ((ModuleClassWithTitle) moduleComboBox.getSelectedItem()).getModuleClass();
                Constructor ctor;
                try {
                    // The module class needs a public constructor taking a StereoCamera, otherwise
                    // NoSuchMethodException propagates to the Ok handler, which shows it.
                    ctor = moduleClass.getConstructor(StereoCamera.class);
                    mod = (SDDModule) ctor.newInstance(camera);
                } catch (InvocationTargetException ex) {
                    throw (RuntimeException) ex.getCause(); //rethrow the unwrapped cause
                }
            } else {
                throw e1;
            }
        }
        
        // No stereo button selected maps to NONE; anaglyph from the form always uses ANAGLYPH,
        // never the basic variant.
        StereoMethod method=StereoMethod.NONE;
        //Stereo mode selection
        if(GLRadioButton.isSelected()){
            method=StereoMethod.OPENGL;
        }else if(dualRadioButton.isSelected()){
            method=StereoMethod.DUAL_WINDOW_LEFT;
        }else if(anaglyphRadioButton.isSelected()){
            method=StereoMethod.ANAGLYPH;
        }
        // isModal() doubles as exitOnClose: after a modal launch the launcher window is disposed,
        // and closing any launched window ends the process.
        launchModule(mod,method,ms,camera,debugCheckBox.isSelected(),displayListCheckBox.isSelected(),leftAnaglyphColor,rightAnaglyphColor,isModal());
    }
       
    /**
     * Direct launch from switches: the module name after -mod is offered to each registered module
     * class's static makeModuleFromArgs in combo order, and the remaining switches are consumed
     * here with defaults matching the form. Each switch used is removed from the map so main can
     * report leftovers, and the windows always end the process when closed.
     */
    protected void launchModule(HashMap<String,Integer> switchMap,String[] args) throws ParsingException{
        StereoCamera camera=new StereoCamera(StereoCamera.StereoMode.FRUSTUM_STEREO);
        

        
        Integer modIndex=switchMap.remove("-mod");
        if(modIndex==null)
            throw new ParsingException("tried to launch a module with no -mod switch provided");
        
        String modName=args[modIndex+1];
        SDDModule mod=null;
        
        //find the correct module class and makeModuleFromArgs
        ModuleClassComboBoxModel cbm=(ModuleClassComboBoxModel) moduleComboBox.getModel();
        // Stops at the first class whose factory returns a non-null module; a null result passes
        // the name on to the next class, and a factory may itself remove switches from the shared
        // map.
        for(int i=0;i<cbm.getSize() && mod == null;i++){
            Class moduleClass=cbm.getElementAt(i).getModuleClass();
            
            try{
                Method meth=null;
                // Matched by name only: if several public methods share the name the last one
                // listed is used, and it is invoked as a static method with the name, the map, the
                // argument array and the camera.
                for(Method m:moduleClass.getMethods()){
                    if(m.getName().equals("makeModuleFromArgs"))
                        meth=m;
                }
                
                // A registered class without this method ends the process, even if a later class
                // could have handled the name.
                if(meth==null){
                    JOptionPane.showMessageDialog(null, 
                        "Couldn't find makeModuleFromArgs method in supplied class - could an invalid module have been provided?\nExiting...", 
                        "No comannd line module maker", 
                        JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
                mod=(SDDModule) meth.invoke(null, modName,switchMap,args,camera);
            }catch(InvocationTargetException e){
                // Factory errors are unwrapped: a ParsingException reaches main's parse handler,
                // anything else is rethrown as the cause.
                if(e.getCause() instanceof ParsingException)
                    throw (ParsingException) e.getCause();
                else
                    throw (RuntimeException) e.getCause();
            } catch (IllegalAccessException e) {
                JOptionPane.showMessageDialog(null, e+"\n Exiting..."
                    , "IllegalAccessException", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            } catch (IllegalArgumentException e) {
                JOptionPane.showMessageDialog(null, e+"\n Exiting..."
                    , "IllegalArgumentException", JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }
            
        }
        if(mod==null)
            throw new ParsingException("Could not find a module to match the requested name:"+modName);
        
        // Debug is on whenever -debug appears anywhere in the arguments.
        boolean debug=switchMap.remove("-debug")!=null;
        
        int ms=0;
        //AAparse
        Integer msIndx=switchMap.remove("-aa");
        if(msIndx==null)
            msIndx=switchMap.remove("-ms");
        // Without -aa or -ms the count stays 0; whatever value is given must then be 0, 2, 4, 8 or
        // 16, so -aa 3 is rejected.
        if(msIndx!=null){
            ms=Integer.parseInt(args[msIndx+1]);
        }
        if(ms!=0 && ms!=2&& ms!=4 && ms!=8 && ms!=16 )
            throw new ParsingException("Invalid number of ms/aa samples: "+ms);
        
        
        boolean displayList=true;
        //DLparse
        Integer dlIndx=switchMap.remove("-dl");
        if(dlIndx==null)
            dlIndx=switchMap.remove("-displaylist");
        if(dlIndx!=null){
            String dlStr=args[dlIndx+1];
            if(dlStr.matches("t|true")){
                displayList=true;
            }else if(dlStr.matches("f|false")){
                displayList=false;
            }else{
                throw new ParsingException("Invalid setting for displaylist:"+dlStr);
            }
        }
        
        
        StereoMethod method=StereoMethod.NONE;
        Integer smIndx=switchMap.remove("-sm");
        if(smIndx==null)
            smIndx=switchMap.remove("-stereomethod");
        if(smIndx==null)
            smIndx=switchMap.remove("-stereo");
        // Whole-string matches, so -sm anaglyph gives ANAGLYPH while basicana gives
        // ANAGLYPH_FORCE_BASIC; an unknown value keeps NONE.
        if(smIndx!=null){
            String smStr=args[smIndx+1];
            if(smStr.matches("a|anaglyph")) method=StereoMethod.ANAGLYPH;
            if(smStr.matches("basicana|basicanaglyph")) method=StereoMethod.ANAGLYPH_FORCE_BASIC;
            else if(smStr.matches("opengl|builtin"))    method=StereoMethod.OPENGL;
            else if(smStr.matches("d|dual|dualwindow|dw")) method=StereoMethod.DUAL_WINDOW_LEFT;
            else if(smStr.matches("n|none")) method=StereoMethod.NONE;
        }
        
        // Same defaults as the form, blue left and red right; each color switch takes three float
        // components in 0 to 1.
        Color leftColor=new Color(0f,0f,1f);
        Integer lcIndx=switchMap.remove("-leftcolor");
        if(lcIndx!=null){
            float r=Float.parseFloat(args[lcIndx+1]);
            float g=Float.parseFloat(args[lcIndx+2]);
            float b=Float.parseFloat(args[lcIndx+3]);
            leftColor=new Color(r,g,b);
        }
        
        Color rightColor=new Color(1f,0f,0f);
        Integer rcIndx=switchMap.remove("-rightcolor");
        if(rcIndx!=null){
            float r=Float.parseFloat(args[rcIndx+1]);
            float g=Float.parseFloat(args[rcIndx+2]);
            float b=Float.parseFloat(args[rcIndx+3]);
            rightColor=new Color(r,g,b);
        }
        
        // Always exit-on-close, since the launcher window is never shown on this path.
        launchModule(mod,method,ms,camera,debug,displayList,leftColor,rightColor,true);
    }
    
    /**
     * Builds a new hosting window on each call and moves this panel into it, as adding a component
     * to a container removes it from its previous parent. Modal mode uses a modal JDialog on a
     * fresh owner frame with Ok and Cancel labels; non-modal mode uses a JFrame with Launch and
     * Done. Closing the window ends the process in both modes.
     */
    public void setModal(boolean b){
        modal=b;
        if(b){
            launchingWindow=new JDialog(new JFrame(),"SDDM Launcher",true);
            okButton.setText("Ok");
            cancelButton.setText("Cancel");
        }else{
            launchingWindow=new JFrame("SDDM Launcher");
            okButton.setText("Launch");
            cancelButton.setText("Done");
        }
        launchingWindow.add(this);
        launchingWindow.pack();
        launchingWindow.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                super.windowClosing(e);
                System.exit(0);
            }
        });
    }
    public boolean isModal(){
        return modal;
    }
    
    /**
     * When the window is a modal dialog this blocks until it closes; main calls it through
     * invokeLater.
     */
    public void showWindow(){
        launchingWindow.setVisible(true);
    }
    
    /**
     * Needs the fully qualified, case-sensitive class name.
     */
    public void addModuleType(String className) throws java.lang.ClassNotFoundException{
        Class c=Class.forName(className);
        addModuleType(c);
    }
    
    /**
     * Classes not assignable to SDDModule are refused with the unchecked SDDMException; duplicates
     * are not checked, so the same class can be listed twice.
     */
    public void addModuleType(Class module) throws sddm.SDDMException{
        if(!sddm.SDDModule.class.isAssignableFrom(module))
            throw new sddm.SDDMException("Tried to add non-SDDModule class to the installed modules");
        
        ModuleClassComboBoxModel cbm=(ModuleClassComboBoxModel) moduleComboBox.getModel();
        cbm.addElement(new ModuleClassWithTitle(module));
        repaint();
    }
    
    /**
     * Snapshot of the registered classes in combo order; later additions do not change the
     * returned array.
     */
    public Class[] getModuleTypes(){
        ModuleClassComboBoxModel cbm=(ModuleClassComboBoxModel) moduleComboBox.getModel();
        Class[] classes=new Class[cbm.getSize()];
        for(int i=0;i<cbm.getSize();i++){
            classes[i]=cbm.getElementAt(i).getModuleClass();
        }
        return classes;
    }
    
    /**
     * Keeps the default chooser's pick and only informs the user where it falls short of the
     * request: a missing stereo buffer offers to exit, the other shortfalls are warnings.
     */
    static class SDDMChooser extends DefaultGLCapabilitiesChooser{
        public int chooseCapabilities(GLCapabilities desired,
                GLCapabilities[] available,
                int windowSystemRecommendedChoice) {
            int selection=super.chooseCapabilities(desired,available,windowSystemRecommendedChoice);
            
                // warn the user (or offer to exit) when the chosen capabilities
                // fall short of the requested stereo, alpha or multisampling
                if(desired.getStereo() && !available[selection].getStereo()){
                    if (JOptionPane.showConfirmDialog(
                            null,
                            "Could not generate GL Context with OpenGL Stereo as per request - exit?",
                            "OpenGL Stereo Error", JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
                        System.exit(0);
                    }
                }
                
                // Only a request for exactly 8 alpha bits is checked, which is what the static
                // launchModule always asks for.
                if(desired.getAlphaBits()==8 && available[selection].getAlphaBits()<8){
                    javax.swing.JOptionPane.showMessageDialog(null,
                            "Alpha channel not available; transparency (and maybe selection) will not function.",
                            "Alpha Error",javax.swing.JOptionPane.WARNING_MESSAGE);
                }
                
                // When both sides have sample buffers only a differing count is reported, for
                // example 16 requested and 8 chosen; when only the request had them, multisampling
                // is reported as unavailable.
                if(desired.getSampleBuffers() && available[selection].getSampleBuffers()){
                     if(desired.getNumSamples()!=available[selection].getNumSamples())
                         javax.swing.JOptionPane.showMessageDialog(null,
                                 "Cannot comply with Mulisampling request.  Requested number of samples:"+
                                 desired.getNumSamples()+
                                 ", best available:"+available[selection].getNumSamples(),
                                 "Multisampling/FSAA Problem",javax.swing.JOptionPane.WARNING_MESSAGE);
                 }else if(desired.getSampleBuffers()){
                     javax.swing.JOptionPane.showMessageDialog(null,
                             "Mulisampling/Full-Scene Antialiasing not available.",
                             "Multisampling/FSAA Problem",javax.swing.JOptionPane.WARNING_MESSAGE);
                 }
                
                return selection;
        }
    }
    
    /**
     * Holds ModuleClassWithTitle entries, starting with TestModule and, when defaults are loaded,
     * six more built-in modules. The typed methods overload rather than override the Object
     * versions of DefaultComboBoxModel, so the SDDModule check runs only when the argument's
     * static type is ModuleClassWithTitle, as in this class and addModuleType; getElementAt and
     * getSelectedItem are real overrides that narrow the return type.
     */
    class ModuleClassComboBoxModel extends javax.swing.DefaultComboBoxModel{
        ModuleClassComboBoxModel(){
            // The no-argument form loads the full default list.
            this(true);
        }
        ModuleClassComboBoxModel(boolean loadDefaults){
            // TestModule is always added first, so it is the initial selection of the empty model.
            addElement(new ModuleClassWithTitle(TestModule.class));
            if(loadDefaults){
                addElement(new ModuleClassWithTitle(HeightFieldModule.class));
                addElement(new ModuleClassWithTitle(StereoImageModule.class));
                addElement(new ModuleClassWithTitle(ParametricModule.class));
                addElement(new ModuleClassWithTitle(PointDrawingModule.class));
                addElement(new ModuleClassWithTitle(Scalar3DModule.class));
                addElement(new ModuleClassWithTitle(Vector3DModule.class));
            }
        }
        public void setSelectedItem(ModuleClassWithTitle anObject) {
            if(!sddm.SDDModule.class.isAssignableFrom(anObject.getModuleClass()))
                throw new sddm.SDDMException("Tried to add non-SDDModule class to a ModuleClassComboBoxModel");
            super.setSelectedItem(anObject);
        }
        public void removeElement(ModuleClassWithTitle anObject) {
            if(!sddm.SDDModule.class.isAssignableFrom(anObject.getModuleClass()))
                throw new sddm.SDDMException("Tried to add non-SDDModule class to a ModuleClassComboBoxModel");
            super.removeElement(anObject);
        }
        public int getIndexOf(ModuleClassWithTitle anObject) {
            if(!sddm.SDDModule.class.isAssignableFrom(anObject.getModuleClass()))
                throw new sddm.SDDMException("Tried to add non-SDDModule class to a ModuleClassComboBoxModel");
            return super.getIndexOf(anObject);
        }
        public void addElement(ModuleClassWithTitle anObject) {
            if(!sddm.SDDModule.class.isAssignableFrom(anObject.getModuleClass()))
                throw new sddm.SDDMException("Tried to add non-SDDModule class to a ModuleClassComboBoxModel");
            super.addElement(anObject);
        }
        public void insertElementAt(ModuleClassWithTitle anObject, int index) {
            if(!sddm.SDDModule.class.isAssignableFrom(anObject.getModuleClass()))
                throw new sddm.SDDMException("Tried to add non-SDDModule class to a ModuleClassComboBoxModel");
            super.insertElementAt(anObject, index);
        }
        public ModuleClassWithTitle getElementAt(int index) {
            return (ModuleClassWithTitle) super.getElementAt(index);
        }
        public ModuleClassWithTitle getSelectedItem() {
            return (ModuleClassWithTitle) super.getSelectedItem();
        }
    }
    /**
     * Pairs a module class with an optional fixed title; toString supplies the text the combo box
     * displays.
     */
    class ModuleClassWithTitle{
        public ModuleClassWithTitle(Class cl){
            moduleClass=cl;
            title=null;
        }
        public ModuleClassWithTitle(Class cl,String titleToUse){
            moduleClass=cl;
            title=titleToUse;
        }
        /**
         * Without a fixed title the class's static no-argument moduleTitle is invoked by
         * reflection on every call; a failure prints to standard error and yields a text naming
         * the class.
         */
        public String toString() {
            String str="";
            if(title==null){
                try{
                    Method ts=moduleClass.getMethod("moduleTitle");
                    str=(String) ts.invoke(null);
                }catch(java.lang.Exception e){
                    System.err.println("Exception getting name:"+e);
                    str= "Could not load title:"+moduleClass.toString();
                }
            }else{
                str=title;
            }
            return str;
        }
        private Class moduleClass;        
        private String title;
        public Class getModuleClass() {
            return moduleClass;
        }
        public String getTitleString() {
            return title;
        }
        public void setTitleString(String str) {
            title = str;
        }
    }
    private javax.swing.JRadioButton GLRadioButton;
    private javax.swing.JButton aboutButton;
    private javax.swing.JButton anaglyphButton;
    private javax.swing.JRadioButton anaglyphRadioButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox debugCheckBox;
    private javax.swing.JCheckBox displayListCheckBox;
    private javax.swing.JRadioButton dualRadioButton;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JComboBox moduleComboBox;
    /**
     * Holds at most one child, the setup panel of the selected module, which launchModule() reads
     * back as child 0.
     */
    private javax.swing.JPanel moduleSetupContainerPanel;
    /**
     * The selected index encodes the sample count, following the entry order set in
     * initComponents.
     */
    private javax.swing.JComboBox multiSampleComboBox;
    private javax.swing.JRadioButton noStereoRadioButton;
    private javax.swing.JButton okButton;
    private javax.swing.ButtonGroup stereoMethodGroup;
    // End of variables declaration//GEN-END:variables
    
    /** Moves the component away from every frame in the provided array that has
     * the same location on the screen, shifting it by that frame's top inset plus
     * one pixel in each direction.  <B>Note:</B> the location must be pre-set,
     * but visibility can be whatever the calling function wants it to be.  The array
     * is searched exhaustively, so only pass the frames you need to be offsetting 
     * from.  
     */
    private static void offsetFromUnderlyingFrames(java.awt.Component c,java.awt.Frame[] underlyingFrames){
        java.awt.Point currPoint=c.getLocation();
        // The point is updated as the loop goes, so shifts can chain: with a top inset of 22, a
        // component at (0,0) over a frame at (0,0) moves to (23,23), and a frame later in the
        // array at (23,23) moves it again to (46,46); frames earlier in the array are not
        // rechecked.
        for(java.awt.Frame f:underlyingFrames){
            if(f.getLocation().equals(currPoint)){
                int offsetTop=f.getInsets().top;
                int offsetLeft=offsetTop;
                currPoint.setLocation(currPoint.getX()+offsetLeft+1,currPoint.getY()+offsetTop+1);
            }
        }
        c.setLocation(currPoint);
    }
    
    /** Loads the jogl dlls.  the dir should contain jogl.dll and jogl_awt.dll.
     * if a file gets passed in instead of a dir, the parent dir is used*/
    private static void loadJOGLibraries(File f) throws java.io.IOException{
        // Disables JOGL's built-in loader before the explicit loads below; setupNativeLibs turns
        // it back on.
        com.sun.opengl.impl.NativeLibLoader.disableLoading();
        // A file stands for its directory, so picking jogl.dll in the chooser loads from the
        // folder holding it.
        if(!f.isDirectory())
            f=f.getParentFile();
        String libPath=System.getProperty("java.library.path");
        char sep=File.pathSeparatorChar;
        // The directory is appended to the java.library.path property, then the two libraries are
        // loaded by absolute path joined with a backslash, jogl.dll before jogl_awt.dll.
        System.setProperty("java.library.path", libPath+sep+f.getCanonicalPath());
        System.load(f+"\\"+"jogl.dll");
        System.load(f+"\\"+"jogl_awt.dll");
    }
    
    /**
     * Prepends a directory to java.library.path and clears ClassLoader's private sys_paths field
     * by reflection, so the search path is rebuilt from the property on the next native library
     * lookup; any failure is only printed.
     */
    public static void addLibraryPath(String path) {
        final Class sysclass = ClassLoader.class;
        try {
            String oldPath=System.getProperty("java.library.path");
            final java.lang.reflect.Field field = sysclass.getDeclaredField("sys_paths");
            final boolean accessible = field.isAccessible();
            if (!accessible) {
                field.setAccessible(true);
            }
            // we have to nullify the paths, which will cause lazy initialization
            field.get(sysclass);
            field.set(sysclass, null);
            System.setProperty("java.library.path", path + java.io.File.pathSeparator + oldPath);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Loads the JOGL core and AWT natives through JOGL's loader; if either cannot be found the
     * user may pick the library folder or a file in it, and declining or cancelling ends the
     * process with status 1.
     */
    private static void setupNativeLibs(){
        com.sun.opengl.impl.NativeLibLoader.enableLoading();
        
        try{
            //load libs
            com.sun.opengl.impl.NativeLibLoader.loadCore();
            com.sun.opengl.impl.NativeLibLoader.loadAWTImpl();
        }catch(UnsatisfiedLinkError e){
            if (javax.swing.JOptionPane.showConfirmDialog(
                    null,
                    "Could not find JOGL native Libraries - try to locate library?",
                    "JOGL Natives not Found", javax.swing.JOptionPane.YES_NO_OPTION,
                    javax.swing.JOptionPane.ERROR_MESSAGE) != javax.swing.JOptionPane.YES_OPTION) {
                System.exit(1);
            } else {
                JFileChooser jfc = new JFileChooser();
                jfc.setMultiSelectionEnabled(false);
                jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                jfc.setAcceptAllFileFilterUsed(false);
                jfc.setFileFilter(new javax.swing.filechooser.FileFilter() {
                    
                    // find searches the whole path text, so directories and any path containing
                    // jogl are offered, for example a file named jogl_awt.dll.
                    final String matchRegex = "jogl|jogl_awt|jogl_drihack";
                    
                    public boolean accept(File f) {
                        java.util.regex.Pattern p = java.util.regex.Pattern.compile(matchRegex);
                        java.util.regex.Matcher m = p.matcher(f.toString());
                        return f.isDirectory() || m.find();
                    }
                    
                    public String getDescription() {
                        return "JOGL Native Libraries";
                    }
                });
                int accepted = jfc.showOpenDialog(null);
                if (accepted == javax.swing.JFileChooser.APPROVE_OPTION) {
                    try {
                        // After loading from the chosen location the method returns without
                        // calling JOGL's loader again.
                        loadJOGLibraries(jfc.getSelectedFile());
                    } catch (java.io.IOException ioe) {
                        javax.swing.JOptionPane.showMessageDialog(null,
                                "I/O Problem loading native libs; Exiting...\n" + ioe,
                                "Couldn't load Native Libraries", JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                } else {
                    javax.swing.JOptionPane.showMessageDialog(null,
                            "No files selected for Native libraries; Exiting...",
                            "No Native Libraries", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }
            }
        }
    }
    
    private static boolean isWindows(String os) {
        // Case-insensitive search anywhere in the name, so both Windows 10 and windows xp match.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("windows", java.util.regex.Pattern.CASE_INSENSITIVE);
        return p.matcher(os).find();
    }
}
