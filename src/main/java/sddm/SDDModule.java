package sddm;

import com.sun.opengl.util.GLUT;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.java.joglutils.GLJFrame;

/**
 * Abstract class for easily beginning new modules for display. 
 * Derived classes handle geometry display.  The preDraw and
 * postDraw methods are left optional if this can be usefully
 * handled during geometry calls in drawGeometry.    Derived
 * classes take a stereo camera or generate one automatically in the
 * default constructor.
 */
abstract public class SDDModule implements Serializable{
    /**
     * The camera used by this module
     */
    protected StereoCamera cam; 

    /**
     * Indicates whether the display list should be recompiled.
     */
    protected boolean recompileDisplayList;
    /**
     * Only setDisplayListOn and isDisplayListOn touch this flag; nothing in this class changes it
     * otherwise.
     */
    private boolean displayListOn;
    
    /**
     * Stores the lengths to draw an axis for the major axes
     */
    protected float[] axisSizes;
    /**
     * Stores the number of ticks to draw along each 
     * axis, if need be.
     */
    protected Integer axisTicks;
    /** 
     * Stores the display list for the 
     * axis if it is drawn.  Further 
     * changes in axis state can set this
     * to null or it can be recompiled.
     */
    protected Integer axisDispList;
    /** Set by setDrawAxis, so the next postDraw compiles the axis into its list again. */
    private boolean axisChanged;

    /**
     * RGBA clear color, each component in 0..1; order matches glClearColor and the Color float
     * constructor.
     */
    private float[] bgColorComponents;
    
    /**
     * Initializes the camera with defaults.
     */
    public SDDModule(){
        this(new StereoCamera());
    }

    /**
     * @param camera The camera to be used for this module
     */
    public SDDModule(StereoCamera camera){
        cam=camera;
        recompileDisplayList=true;
        axisSizes=null;
        axisTicks=null;
        axisDispList=null;

        // A new float array is all zeros, so with alpha set to 1 the default background is opaque
        // black.
        bgColorComponents=new float[4];
        bgColorComponents[3]=1.0f;
    }

    /**
     * Method for the actual drawing of the geometry.
     * 
     * @param gl The current GL context
     */
    public abstract void drawGeometry(GL gl);

    /**
     * Override this if there is GL stuff to set up or variables to
     * calculate at initialization.
     * 
     * @param gl  The current GL context
     */
    public void init(GL gl){

    }

    /**
     * Override this if there is GL stuff to set up or variables to
     * calculated on a per-frame basis.
     * 
     * @param gl The current GL context
     */
    public void preDraw(GL gl){

    }

    /** 
     * Draws the target sphere, if enabled, and the axes, if set.
     * This can be overriden to do other drawing.
     * 
     * @param gl The current GL context
     */
    public void postDraw(GL gl){
        //Draw sphere
        if(cam.drawSphereOnUpdate){
            // Sphere size follows the feature hint: the default hint of 1 gives a size of 5.
            cam.sphereSizeOnUpdate = 5*this.getMinFeatureSizeHint();
            cam.drawTargetSphere(gl, cam.sphereSizeOnUpdate);
        }

        //Draw axis
        if(axisSizes!=null){

            //Make new axis display list if necessary
            if(axisDispList==null || axisChanged){
                // The axis list is compiled once and reused on every later frame; setDrawAxis sets
                // axisChanged so the next postDraw rebuilds it in the same list.
                if(axisDispList==null)
                    axisDispList = gl.glGenLists(1);
                axisChanged=false;

                // GL_COMPILE records the commands without running them; they only run at
                // glCallList below.
                gl.glNewList(axisDispList, GL.GL_COMPILE);

                gl.glBegin(GL.GL_LINES); {
                    //Draw axes
                    gl.glColor3f(1.0f, 0.0f, 0.0f);
                    gl.glVertex3f(0.0f, 0.0f, 0.0f);
                    gl.glVertex3f(axisSizes[0], 0.0f, 0.0f);

                    gl.glColor3f(0.0f, 1.0f, 0.0f);
                    gl.glVertex3f(0.0f, 0.0f, 0.0f);
                    gl.glVertex3f(0.0f, axisSizes[1], 0.0f);

                    gl.glColor3f(0.0f, 0.0f, 1.0f);
                    gl.glVertex3f(0.0f, 0.0f, 0.0f);
                    gl.glVertex3f(0.0f, 0.0f, axisSizes[2]);

                    //Draw ticks, if necessary.  Must be inside glBegin/glEnd pair
                    if(axisTicks!=null){
                        // Used only for the tick labels, which are drawn after the GL_LINES block
                        // is closed.
                        GLUT glut = new GLUT();

                        //Actual length from the origin
                        float h=3*this.getMinFeatureSizeHint();
                        // With the default hint of 1, h is 3 and o is about 4.24, so x and y ticks
                        // span 6 units and z ticks run diagonally from (-4.24,-4.24) to
                        // (4.24,4.24).
                        float o=h*(float)Math.sqrt(2.0); //offset
                        //Length but as fraction of total axes lengths
                        float length=(1.0f/axisTicks);
                        //If the axes lengths are too small, don't draw them
                        float min = this.getMinFeatureSizeHint() / 10.0f;
                        
                        // Tick spacing is length times the axis size: 5 ticks on an axis of 10
                        // gives ticks at 2, 4, 6, 8 and 10. The axis line itself is drawn whatever
                        // its size; only its ticks and labels depend on this check.
                        if(axisSizes[0] > min){
                            gl.glColor3f(1.0f,0.0f,0.0f);
                            for(float f=length*axisSizes[0];f<=axisSizes[0];f+=length*axisSizes[0]){
                                gl.glVertex3f(f, -h, 0);
                                gl.glVertex3f(f, h, 0);
                            }
                        }
                        if(axisSizes[1] > min){
                            gl.glColor3f(0.0f,1.0f,0.0f);
                            for(float f=length*axisSizes[1];f<=axisSizes[1];f+=length*axisSizes[1]){
                                gl.glVertex3f(-h, f, 0);
                                gl.glVertex3f(h, f, 0);
                            }
                        }
                        if(axisSizes[2] > min){
                            gl.glColor3f(0.0f,0.0f,1.0f);  //Get it as well observed as possible
                            for(float f=length*axisSizes[2];f<=axisSizes[2];f+=length*axisSizes[2]){
                                gl.glVertex3f(-o, -o, f);
                                gl.glVertex3f(o, o, f);
                            }
                        }

                        //Inside glBegin/glEnd pairs, we can't use glutBitmapCharacter
                        //  so these are temporarily closed for drawing labels...
                        gl.glEnd();

                        //...Drawing labels for ticks
                        for(float f=length;f<=1.0f;f+=length){
                            //Using decimal formatters to make this prettier
                            DecimalFormat sciNotForm = new DecimalFormat();
                            // "0.###E0" keeps at most three fraction digits in the mantissa, for
                            // example 1500 becomes "1.5E3".
                            sciNotForm.applyPattern("0.###E0");
                            DecimalFormat decForm = new DecimalFormat();

                            if(axisSizes[0] > min){
                                gl.glColor3f(1.0f,0.0f,0.0f);
                                // The raster position goes through the modelview and projection in
                                // effect when the list is called, so labels follow the camera like
                                // the lines do.
                                gl.glRasterPos3f(f*axisSizes[0], 0, 0);
                                //scientific notation for 1000 and above
                                if(f*axisSizes[0] >= 1000){
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, sciNotForm.format(f*axisSizes[0]));
                                }
                                else{
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, decForm.format(f*axisSizes[0]));
                                }
                            }
                            if(axisSizes[1] > min){
                                gl.glColor3f(0.0f, 1.0f, 0.0f);
                                gl.glRasterPos3f(0, f*axisSizes[1], 0);
                                if(f*axisSizes[1] >= 1000){
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, sciNotForm.format(f*axisSizes[1]));
                                }
                                else{
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, decForm.format(f*axisSizes[1]));
                                }
                            }
                            if(axisSizes[2] > min){
                                gl.glColor3f(0.0f, 0.0f, 1.0f);
                                gl.glRasterPos3f(0, 0, f*axisSizes[2]);
                                if(f*axisSizes[2] >= 1000){
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, sciNotForm.format(f*axisSizes[2]));
                                }
                                else{
                                    glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, decForm.format(f*axisSizes[2]));
                                }
                            }
                        }
                    }
                    else{
                        //No ticks, close it off
                        gl.glEnd();
                    }
                }
                // Both tick branches call glEnd before this point, so the list never ends inside a
                // glBegin/glEnd pair.
                gl.glEndList();
            }

            //Draw axis display list
            gl.glDisable(GL.GL_LINE_STIPPLE);
            gl.glDisable(GL.GL_LIGHTING);
            gl.glLineWidth(1.0f);
            gl.glCallList(axisDispList);    
        }
    }

    /**
     * Override this if there is GL stuff to set up or variables to
     * calculated on every resize of the window.  Pos values are 
     * coordinates of the GL Component being redrawn.
     * 
     * @param gl The current GL context
     * @param x The x position of the GL Component
     * @param y The y position of the GL Component
     * @param width The width of the GL Component
     * @param height The height of the GL Component
     */
    public void resize(GL gl,int x,int y,int width,int height){

    }

    /**
     * @return The name of this module type
     * @see #moduleTitle(SDDModule)
     */
    public static String moduleTitle(){
        // Each subclass hides this with its own static moduleTitle; the reflective
        // moduleTitle(SDDModule) is what picks up the subclass's version.
        return "Stereo Data Display Module";
    }

    /**
     * Convenience method for obtaining a printable
     * name for a module, given a reference to an existing
     * instance.  This is most useful for obtaining names
     * from modules instantiated via reflection, in which
     * a null module may be passed in.  Static member fields
     * are generally not available, so the moduleTitle method
     * has to be called manually through the reflection mechanism.
     * 
     * @param modToGetTitleFrom A reference to an existing instance of a module, or null to get the base module title.
     * @return The name of this module type
     */
     public static String moduleTitle(SDDModule modToGetTitleFrom){
         String title="Stereo Data Display Module";
         // A null argument falls back to the base class, which gives the base title.
         Class moduleClass=SDDModule.class;
         if(modToGetTitleFrom != null){
             moduleClass=modToGetTitleFrom.getClass();
         }
         try {
             // getMethod finds public methods, inherited ones included, so a subclass without its
             // own moduleTitle gets the SDDModule title.
             Method ts = moduleClass.getMethod("moduleTitle");
             // The target is null because moduleTitle is static.
             title = (String)ts.invoke(null);
         } catch (Exception e) {
             System.err.println("Exception getting name:"+e);
             // Any reflection failure gives a readable fallback title and never an exception.
             title = "Could not load title:"+moduleClass.toString();
         }

         return title;
     }

    /**
     * toString method for variable representations.  This is 
     * mostly used when this class is used in a list.
     */
    public String toString(){
        // The reflective lookup finds the subclass's own static title.
        return SDDModule.moduleTitle(this);
    }

    /**
     * Creates a panel for the user to set up both the
     * current camera settings and any data being displayed.
     * Although the camera is given even created a new 
     * panel gets a reference to one, it cannot be set
     * as a parameter to the method and must be set using
     * the <code>setCamera</code> method.  All panels 
     * have a <code>setCamera</code> method.
     * 
     * @return A new panel so the user can modify this scene
     * @see #newStartupPanel()
     */
    public abstract SDDModuleControlPanel newModuleControlPanel();
    
    /**
     * Creates a startup panel for creating this module intialized
     * with an already created camera.  Currently returns null.
     * @return A new <code>SDDModuleSetupPanel</code>
     */
    public static SDDModuleSetupPanel newStartupPanel(){
        // Callers must allow for null here.
        return null;
    }
    
    /**
     * Camera can be set outside
     * of the constructor if necessary.  Note that this will not
     * change who the current ControlPanels point to.
     */
    public void setCamera(StereoCamera camera){
        // The key and mouse listeners read the enclosing module's cam on every event, so they
        // follow the new camera. Panels keep their own reference.
        cam=camera;
    }

    /**
     * Camera can be gotten outside
     * of the constructor if necessary.
     * 
     * @return The camera currently being used for this class.
     */
    public StereoCamera getCamera(){
        return cam;
    }
    
    /**
     * Allows a module to tell the shared window of this camera what listeners it would 
     * like to have active.  By default this is ones that have sensible defaults for all 
     * modes of interaction for all camera methods.  If other functionality is 
     * desired - for instance, accessing module methods via mouse reactions - 
     * other listeners can be added to the frames as well.
     * 
     * @param frame The control frame whose frames get the listeners
     */
    public void attachEventListeners(StereoCameraControlFrame frame){
        // One instance serves the button, motion and wheel events, so the button and start point
        // recorded in mousePressed are the ones mouseDragged sees.
        SDDMMouseListener ml = new SDDMMouseListener(frame);
        frame.addKeyListenerToJFrames(new SDDMKeyListener(frame));
        frame.addMouseListenerToJFrames(ml);
        frame.addMouseMotionListenerToJFrames(ml);
        frame.addMouseWheelListenerToJFrames(ml);
    }
    
    /**
     * Flags whether the display list is on or not.
     * 
     * @param displayListOn Sets whether the display list is on or not.
     */
    public void setDisplayListOn(boolean displayListOn){
        this.displayListOn=displayListOn;
    }
    
    public boolean isDisplayListOn(){
        return displayListOn;
    }
    
    public void setBackgroundColor(Color background){
        // getComponents fills and returns the given 4-element array: RGBA in 0..1.
        bgColorComponents=background.getComponents(bgColorComponents);
    }
    
    public Color getBackgroundColor(){
        return new Color(bgColorComponents[0],bgColorComponents[1],bgColorComponents[2],bgColorComponents[3]);
    }
    
    /**
     * Takes effect at the next glClear of the color buffer.
     */
    void applyClearColor(GL gl) {
        gl.glClearColor(bgColorComponents[0], bgColorComponents[1], bgColorComponents[2], bgColorComponents[3]);
    }

    /**
     * Sets to recompile the display list next frame.
     */
    public void recompileDisplayList(){
        recompileDisplayList=true;
    }

    /**
     * Set this module to draw an axis set that goes from the origin to
     * the given lengths in each direction, and set the module to draw a 
     * set number of ticks along each axis that defaults to 5.
     * 
     * @param drawAxis Whether to draw an axes
     * @param xSize The length to draw along the x axis
     * @param ySize The length to draw along the y axis
     * @param zSize The length to draw along the z axis
     */
    public void setDrawAxis(boolean drawAxis, float xSize, float ySize, float zSize) {
        // The default is 5 ticks on each axis.
        setDrawAxis(drawAxis, xSize, ySize, zSize, 5);
    }

    /**
     * Set this module to draw an axis set that goes from the origin to
     * the given lengths in each direction, and set the module to draw a 
     * number of ticks along each axis.  The number of ticks should be no
     * more than 10 unless the user wants a very busy image.
     * 
     * @param drawAxis Whether to draw an axes
     * @param xSize The length to draw along the x axis
     * @param ySize The length to draw along the y axis
     * @param zSize The length to draw along the z axis
     * @param numberOfTicks The number of ticks to draw along each axis, if greater than zero
     */
    public void setDrawAxis(boolean drawAxis, float xSize, float ySize, float zSize, int numberOfTicks){
        // Axis sizes and tick count are set independently, so the tick count is kept even when
        // axes are off.
        if(drawAxis){
            axisSizes=new float[3];
            axisSizes[0]=xSize;
            axisSizes[1]=ySize;
            axisSizes[2]=zSize;
        }
        else{
            axisSizes=null;
        }

        // Zero or a negative count means no ticks, and getNumOfTicks then reports 0.
        if(numberOfTicks > 0){
            this.axisTicks=numberOfTicks;
        }
        else{
            this.axisTicks=null;
        }

        // No GL context is available here, so the rebuild is left to the next postDraw.
        this.axisChanged=true;
    }

    /**
     * Returns true if axes are meant to be drawn
     * 
     * @return Whether an axes will be drawn
     */
    public boolean isDrawAxis(){
        return axisSizes != null;
    }

    /**
     * Returns the number of ticks being drawn along each axis
     * if applicable.  This can return zero even if the axes are
     * being drawn, so <code>isDrawAxis()</code> should be tested
     * as well.
     * 
     * @return The number of ticks being drawn along each axis when axes are being drawn
     */
    public int getNumOfTicks(){
        if(axisTicks==null){
            return 0;
        }
        return axisTicks.intValue();
    }

    /**
     * Modules sometimes wish to advise how far away from the 
     * surface, at least, the camera should allow the user to
     * get.  This method simply returns 1.  If the module wishes
     * to implement a better method, it can do so.
     * 
     * @return A reasonable minimum size implied by a module's construction
     */
    public float getMinFeatureSizeHint(){
        // Scales several things: sphere size 5x, tick half-length 3x, minimum ticked axis size
        // 0.1x, translation step 10x, and the drag zoom step.
        return 1;
    }
    
    /**
     * At the time of creation of a camera and the panels it 
     * uses, this module should take this opportunity to mold them
     * to its own style.  This is the only place this can safely
     * occur because a camera and panel are designed to stand
     * alone, whereas a module actually uses the camera and panel.
     * 
     * This method supports the getMinFeatureSizeHint by setting the
     * camera panels in a sensible fashion.
     * 
     * @param sccp The camera control panel being used
     * @param smcp The scene (module) control panel being used
     * @see SDDModule#getMinFeatureSizeHint()
     */
    public void configurePanels(StereoCameraControlPanel sccp, SDDModuleControlPanel smcp) {
        
        // Gives a translation step of 10 with the default hint.
        sccp.setTransStep(10*this.getMinFeatureSizeHint());
    }

    /**
     * Make module from arguments.  Not yet implemented; always returns null.
     * 
     * @param modName The class name package of the module
     * @param switchMap A map of switches by name
     * @param args The set of args through which to parse module parameters
     * @param camera The camera to use for this module
     * @return Currently always null
     * @throws ParsingException If something goes wrong while parsing the args
     */
    public static SDDModule makeModuleFromArgs(String modName, HashMap<String,Integer> switchMap,
            String[] args, StereoCamera camera) throws ParsingException {
        // Callers must allow for null.
        return null;
    }
    
    /**
     * Listens for key events.  This listens to
     * modifiers but only looks at the actual key pressed.
     */
    class SDDMKeyListener extends KeyAdapter{
        /**
         * A non-static inner class, so cam here is the enclosing module's current camera.
         */
        private StereoCameraControlFrame frame;

        public SDDMKeyListener(StereoCameraControlFrame frame){
            this.frame=frame;
        }

        public void keyTyped(KeyEvent e){
            e.getKeyChar();
            // Cases are case-sensitive: 's' moves back while 'S' saves a screenshot, and 'w', 'a',
            // 'd' and 'e' act only in lower case.
            switch(e.getKeyChar()){
                case 'f':
                case 'F':
                    JFrame[] jf = frame.getAttachedFrames();
                    for(JFrame f : jf){
                        if(f instanceof GLJFrame){
                            GLJFrame gljf = (GLJFrame)f;
                            boolean fs = gljf.isFullscreen();
                            // Each GLJFrame flips its own fullscreen state.
                            gljf.setFullscreen(!fs);
                        }
                    }
                    break;
                case 's':
                    cam.translate(-frame.getControlPanel().getTransStep());
                    frame.redisplay();
                    break;
                case 'S':
                    JFileChooser jfc = new JFileChooser();
                    jfc.setMultiSelectionEnabled(false);
                    jfc.setDialogType(JFileChooser.SAVE_DIALOG);
                    jfc.setFileFilter(new ImageIOFileFilter(false,true));
                    jfc.setDialogTitle("Location to Save Screenshot");

                    int ok = jfc.showSaveDialog(null);
                    if(JFileChooser.APPROVE_OPTION == ok){ //OK pressed in the file selection dialog
                        File f = jfc.getSelectedFile();
                        try {
                            frame.takeScreenshotFromFrames(f);
                        } catch (IOException ex) {
                            // Relies on the exact message text; any other wording goes to the
                            // generic branch below.
                            if(ex.getMessage().equals("File name does not have extension")){
                                JOptionPane.showMessageDialog(null,"Need to provide extension. Screenshot not taken.","Screenshot error", JOptionPane.ERROR_MESSAGE);
                            }
                            else{
                                // The full stack trace is put into the dialog text.
                                Writer result = new StringWriter();
                                PrintWriter pw = new PrintWriter(result);
                                ex.printStackTrace(pw);
                                JOptionPane.showMessageDialog(null,"Error taking screenshot:\n"+result.toString(),"Screenshot error", JOptionPane.ERROR_MESSAGE);                                       
                            }
                        }
                    }
                    else{ //cancel in selection dialog, popup window
                        // Also covers JFileChooser.ERROR_OPTION, not only cancel.
                        JOptionPane.showMessageDialog(null,"No file selected, screenshot not saved.","Screenshot Save Error", JOptionPane.ERROR_MESSAGE);                    
                    }
                    break;
                case 'w':
                    cam.translate(frame.getControlPanel().getTransStep());
                    frame.redisplay();
                    break;
                case 'a':
                    cam.strafe(-frame.getControlPanel().getTransStep());
                    frame.redisplay();
                    break;
                case 'd':
                    cam.strafe(frame.getControlPanel().getTransStep());
                    frame.redisplay();
                    break;
                case 'q':
                case 'Q':
                    // Any modifier exits, so Shift+Q exits. A capital 'Q' typed with caps lock and
                    // no modifier rolls like 'q'.
                    if(e.isControlDown()||e.isAltDown()||e.isMetaDown()||e.isShiftDown()){
                        System.exit(0);
                    }
                    cam.roll(-frame.getControlPanel().getRotStep());
                    frame.redisplay();
                    break;
                case 'e':
                    cam.roll(frame.getControlPanel().getRotStep());
                    frame.redisplay();
                    break;
            }
        }
    }

    /**
     * Listens for both mouse motion and button events, which also allows
     * other actions to register if necessary.
     */
    class SDDMMouseListener implements MouseListener,MouseMotionListener,MouseWheelListener{
        private StereoCameraControlFrame frame;
        private int oldMouseX;
        private int oldMouseY;
        /**
         * -1 means no button is held. A drag with -1 matches no case and only redisplays.
         */
        private int mouseMoving;

        public SDDMMouseListener(StereoCameraControlFrame frame){
            this.frame=frame;
            oldMouseX=0;
            oldMouseY=0;
            mouseMoving=-1;
        }

        public void mouseClicked(MouseEvent e){
            // The middle button toggles the target sphere, and the panel's target mode is kept
            // equal to it.
            if(e.getButton()==MouseEvent.BUTTON2){
                cam.drawSphereOnUpdate = !cam.drawSphereOnUpdate;
                //Also sync the target interaction mode button
                frame.getControlPanel().setTargetInteractionMode(cam.drawSphereOnUpdate);
                frame.redisplay();
            }
        }

        public void mouseEntered(MouseEvent e){}

        public void mouseExited(MouseEvent e){}

        public void mousePressed(MouseEvent e){
            oldMouseX=e.getX();
            oldMouseY=e.getY();
            mouseMoving=e.getButton();
        }

        public void mouseReleased(MouseEvent e){
            mouseMoving=-1;
        }

        public void mouseDragged(MouseEvent e){
            int deltaX = e.getX()-oldMouseX;
            // Sensitivity is applied and then truncated toward zero: a move of 3 pixels at
            // sensitivity 0.25 gives 0. Since the start point is reset every event, slow drags
            // below 1/sensitivity pixels per event never move the camera.
            deltaX = (int)(deltaX*frame.getControlPanel().getMouseSens());
            int deltaY = e.getY()-oldMouseY;
            deltaY = (int)(deltaY*frame.getControlPanel().getMouseSens());

            //TODO should the mouse buttons actually be reversed?
            switch(mouseMoving){
                case MouseEvent.BUTTON1:
                    if(frame.getControlPanel().isTargetInteractionMode()){
                        if(deltaX != 0)
                            cam.rotateAboutTargetPoint(deltaX);
                        if(deltaY != 0)
                            cam.tiltAboutTargetPoint(deltaY);
                    } else {
                        if(deltaX != 0)
                            cam.yaw(-deltaX);
                        if(deltaY != 0)
                            cam.pitch(-deltaY);
                    }
                    break;
                case MouseEvent.BUTTON3:
                    //TODO should camera have these translation operations itself?
                    //one transform on the orientation and a transformation on the location.
                    if(frame.getControlPanel().isTargetInteractionMode()){
                        float dist = cam.getTargetDistance();
                        
                        //If the user is moving the mouse only slightly up and down
                        //Ignore it just so they know they can keep the target the 
                        //same simply by slightly offsetting the mouse y coord while dragging
                        int F;
                        // Vertical moves within ±3 pixels are a dead zone. Beyond it, dragging
                        // down shortens the distance: deltaY 5 gives F -2, and with deltaX 0 the
                        // offset is -20 times the hint.
                        if(deltaY > 3){
                            F = -deltaY+3;
                        }
                        else if(deltaY < -3){
                            F = -deltaY-3;
                        }
                        else{
                            F = 0;
                        }
                        // deltaX adds 1 hint per pixel and F adds 10 hints per step, for example
                        // deltaX 4 and deltaY 2 gives an offset of 4.
                        float offset = (deltaX + 10*F)*SDDModule.this.getMinFeatureSizeHint();
                        float newD = dist+offset;
                        // A result at or below zero is clamped to the feature hint, so the target
                        // distance stays positive.
                        cam.setTargetDistance(newD>0.0f? newD: SDDModule.this.getMinFeatureSizeHint());
                        // Pushes the new distance back to the control panel.
                        this.frame.getControlPanel().cameraSettingsToPanel();
                    } else {
                        if(deltaX != 0)
                            cam.strafe(0.1f*deltaX);
                        if(deltaY != 0)
                            cam.slew(-0.1f*deltaY);
                    }
                    break;
            }

            // The start point is reset every event, so deltas are per event, not since the press.
            oldMouseX=e.getX();
            oldMouseY=e.getY();
            frame.redisplay();
        }

        public void mouseMoved(MouseEvent e){}

        public void mouseWheelMoved(MouseWheelEvent e){
            float dist = cam.getTargetDistance();
            // Scrolling the wheel away gives negative units and so a larger distance: -3 units at
            // sensitivity 2 adds 6.
            dist-=e.getUnitsToScroll()*frame.getControlPanel().getMouseWheelSens();
            // A non-positive result is dropped entirely rather than clamped as the drag zoom does.
            if(dist > 0){
                cam.setTargetDistance(dist);
                frame.getControlPanel().cameraSettingsToPanel();
                frame.redisplay();
            }
        }
    }
}
