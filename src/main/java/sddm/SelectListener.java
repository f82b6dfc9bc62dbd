package sddm;

import com.sun.opengl.util.BufferUtil;

import java.nio.FloatBuffer;

import javax.media.opengl.DefaultGLCapabilitiesChooser;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLPbuffer;

/**
 * Class for abstracting view update and interaction
 * with the current view screen.  This works by using color
 * coding.  It also requires understanding the view screen
 * that the data set in use is displayed through.<br> <br>
 * 
 * NOTE: This doesn't currently know HOW to select.  Each data cube
 * type will need to get their own type of SelectListener in fact.
 *
 */
abstract public class SelectListener implements GLEventListener{
    /**
     * Set by selectFloat/selectInt and cleared by display after the pixel is read back.
     */
    private boolean selectionNeeded;
    
    private Integer selectDisplayList;
    
    /**
     * Hold the last readback until the next selection overwrites them.
     */
    private float resultf; //value of objects once we select over them
    private int resulti;
    
    private boolean recompile;
    private int selectX;
    private int selectY;
    
    protected GLAutoDrawable selectDrawer; //the drawable used for selection rendering
    protected Coloring indexColorer;
    
    private SDDModule mod;
    
    /**
     * The selection view clears to white, so BGFLOATCOLOR and BGINTCOLOR are what a pick over
     * empty background returns.
     */
    private static final float[] BGCOLOR = {1.0f,1.0f,1.0f,1.0f};
    /**Indexed float value of the background color*/
    public static final float BGFLOATCOLOR = Coloring.getIndexedFloat(BGCOLOR);
    /**Indexed int value of the background color*/
    public static final int BGINTCOLOR = Coloring.getIndexedInt(BGCOLOR);
    
    /**
     * Select listener using an existing drawable.
     * 
     * @param mod The module to select from
     * @param drawable The drawable to render the selection into
     */
    public SelectListener(SDDModule mod, GLAutoDrawable drawable){
        this.mod=mod;
        selectDrawer=drawable;
        selectDisplayList=null;
        
        selectionNeeded=false;
        recompile=true;
        resultf=0.0f;
        resulti=0;
        selectX=1;
        selectY=1;
        
        indexColorer=new Coloring();
        // Geometry is drawn with index-value colors, so a pixel's color decodes back to a value.
        indexColorer.setColorSchemeToIndexValue();

        // From here on every display of this drawable runs this listener.
        selectDrawer.addGLEventListener(this);
    }
    
    /**
     * Creates a new Pbuffer to use as the canvas for selection.
     * 
     * @param mod The module to select from
     * @param width Width of the canvas to choose from
     * @param height Height of the canvas to choose from
     * @throws SDDMException If the Pbuffer cannot be created
     */
     public SelectListener(SDDModule mod, int width, int height) throws SDDMException{
         this(mod,makePB(width,height));
     }
     
    private static GLPbuffer makePB(int width, int height)throws SDDMException{
        if(!GLDrawableFactory.getFactory().canCreateGLPbuffer()){
            throw new SDDMException("Could not create Pbuffer - "
                    + "can't do selection without a supplied drawable");
        }
        
        GLCapabilities caps = new GLCapabilities();
        // 8 bits per RGBA channel so index colors read back exactly.
        caps.setRedBits(8);
        caps.setGreenBits(8);
        caps.setBlueBits(8);
        caps.setAlphaBits(8);
        GLDrawableFactory factory = GLDrawableFactory.getFactory();

        // With a null share context the Pbuffer has its own display lists, which is why the
        // selection list is compiled in display.
        return factory.createGLPbuffer(caps, new DefaultGLCapabilitiesChooser(), width, height, null);
    }
    
    /**
     * Forces a recompile of the selection display list
     */
    public void recompile(){
        recompile=true;
    }

    /**
     * Generates the display list id for selection drawing and
     * initializes the module.
     * 
     * @param drawable The drawable being initialized
     */
    public void init(GLAutoDrawable drawable){
        GL gl = drawable.getGL();
        // The list id belongs to this drawable's context, so a new context needs it compiled anew.
        selectDisplayList = gl.glGenLists(1);
        recompile=true;
        
        mod.init(gl);
    }
    
    /**
     * Recompiles the selection display list if needed and, when a
     * selection is pending, renders it and reads back the picked value.
     * 
     * @param drawable The drawable being displayed
     */
    public void display(GLAutoDrawable drawable){
        GL gl = drawable.getGL();
        
        // Covers a display that arrives before init.
        if(selectDisplayList==null){
            selectDisplayList=gl.glGenLists(1);
        }
                  
        // The recompile flag is cleared only after a successful compile, so a failure is retried
        // on the next display.
        if(this.recompile){
            //TODO optional shaders in module?  May not be allowable in super method.  Set in module.
            storeOld(mod);
            try{
                setupModForSelect(mod,indexColorer);
                gl.glNewList(selectDisplayList, GL.GL_COMPILE);
                mod.drawGeometry(gl);
                gl.glEndList();
            } catch(Exception e){
                // Rethrown unchecked because display declares no exceptions.
                throw new SDDMException("Problem during selection display list generation:" + e.getMessage(),e);
            } finally{
                // Runs even on failure, so the module's normal drawing settings are always
                // restored.
                reapplyOld(mod);
            }
            this.recompile=false;
        }
        
        if(selectionNeeded){
            // White background, decoding to BGFLOATCOLOR/BGINTCOLOR.
            gl.glClearColor(SelectListener.BGCOLOR[0], SelectListener.BGCOLOR[1], SelectListener.BGCOLOR[2], SelectListener.BGCOLOR[3]);
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

            StereoCamera cam= mod.getCamera();
            cam.updateCamera(gl);
            if(cam.isStereo()){
                //TODO should pre-screen get module init, etc?
                cam.updateCamera(gl);
            }

            // All the shader fun must be disabled when drawing, or else bad things happen!
            gl.glPushAttrib(GL.GL_ALL_ATTRIB_BITS); //to get a safe push
            // Lighting, blending and shaders would change the drawn colors, and the changed pixels
            // would decode to wrong values.
            gl.glDisable(GL.GL_LIGHTING);
            // Smooth shading would blend the index colors of neighbouring vertices.
            gl.glShadeModel(GL.GL_FLAT);
            
            //turn off blending
            gl.glDisable(GL.GL_BLEND);
            
            //No shaders for this round, please
            if(gl.isFunctionAvailable("glUseProgram"))
                gl.glUseProgram(0);
            else
                gl.glUseProgramObjectARB(0);
            
            gl.glCallList(this.selectDisplayList);

            FloatBuffer buff = BufferUtil.newFloatBuffer(4);
            // Reads one RGBA float pixel at the flipped selection point.
            gl.glReadPixels(this.selectX, this.selectY, 1,1,GL.GL_RGBA, GL.GL_FLOAT, buff);
            // Each relative get advances the position; the rewind lets the same four values be
            // read again for the int.
            this.resultf = Coloring.getIndexedFloat(buff.get(),buff.get(),buff.get(),buff.get());
            buff.rewind();
            this.resulti = Coloring.getIndexedInt(buff.get(),buff.get(),buff.get(),buff.get());           

            // Restores everything pushed above, so the display's normal state comes back.
            gl.glPopAttrib();
            
            selectionNeeded=false;
        }
    }
    
    /**
     * Called before setupModForSelect when the selection list is compiled; it must save whatever
     * setupModForSelect changes.
     */
    public abstract void storeOld(SDDModule mod);
    
    /**
     * Should switch the module to drawing with the given index colorer before its geometry is
     * compiled.
     */
    public abstract void setupModForSelect(SDDModule mod, Coloring colorer);
    
    /**
     * Called in a finally block after compiling, so it runs even when drawing fails.
     */
    public abstract void reapplyOld(SDDModule mod);
    
    /**
     * Renders the selection view and reads back the float value
     * at the given location.  For drawables other than a Pbuffer,
     * auto swap mode is turned off during the render so the selection
     * view isn't shown on screen, and restored afterwards.
     * 
     * @param x The x-position of the selected location in the window
     * @param y The y-position of the selected location in the window
     * @return The indexed float value at the selected location
     * @throws InterruptedException If something goes wrong rendering the selection view
     */
    public float selectFloat(int x, int y)throws InterruptedException{
        selectionNeeded=true;
        selectX=x;
        // With a height of 480, a window y of 10 becomes 469.
        selectY=selectDrawer.getHeight() - 1 - y; //0,0 is readpixels origin, not windows origin
        // A Pbuffer is off screen. An on-screen drawable has buffer swapping disabled during the
        // render so the index-colored frame is never shown, and the previous mode is put back
        // after.
        if(selectDrawer instanceof GLPbuffer){
            selectDrawer.display();
        } else{
            boolean swap = selectDrawer.getAutoSwapBufferMode();
            selectDrawer.setAutoSwapBufferMode(false);
            selectDrawer.display();
            selectDrawer.setAutoSwapBufferMode(swap);
        }
        // display runs the listener before returning, so the flag should already be cleared here.
        if(selectionNeeded){ //Paranoia!
            throw new SDDMError("Selection not completed even after display call - something seriously wrong!");
        }
        return resultf;
    }

    /**
     * Same as <code>selectFloat</code>.
     * 
     * @param x The x-position of the selected location in the window
     * @param y The y-position of the selected location in the window
     * @return The indexed float value at the selected location
     * @throws InterruptedException If something goes wrong rendering the selection view
     */
    public float select(int x, int y)throws InterruptedException{
        return selectFloat(x,y);
    }

    /**
     * Renders the selection view and reads back the int value
     * at the given location.  For drawables other than a Pbuffer,
     * auto swap mode is turned off during the render so the selection
     * view isn't shown on screen, and restored afterwards.
     * 
     * @param x The x-position of the selected location in the window
     * @param y The y-position of the selected location in the window
     * @return The indexed int value at the selected location
     * @throws InterruptedException If something goes wrong rendering the selection view
     */
    public int selectInt(int x, int y)throws InterruptedException{
        selectionNeeded=true;
        selectX=x;
        selectY=selectDrawer.getHeight() - 1 - y; //0,0 is readpixels origin, not windows origin

        if(selectDrawer instanceof GLPbuffer){
            selectDrawer.display();
        } else{
            boolean swap = selectDrawer.getAutoSwapBufferMode();
            selectDrawer.setAutoSwapBufferMode(false);
            selectDrawer.display();
            selectDrawer.setAutoSwapBufferMode(swap);
        }
        if(selectionNeeded){ //Paranoia!
            throw new SDDMError("selection not completed even after display call - something seriously wrong!");
        }
        return resulti;
    }

    
    /**
     * Resize events are not handled here; use <code>setSize</code>.
     */
    public void reshape(GLAutoDrawable drawable,int x,int y,int width,int height){
        
    }
    
    /**
     * Not used.
     */
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged){
        
    }
    
    /**
     * Sets the size of the drawable the SelectListener is using.
     * 
     * @param width the new width to use
     * @param height the new height to use
     */
    public void setSize(int width, int height){
        // Resizes only when the size actually changes.
        if(selectDrawer.getWidth()!=width || selectDrawer.getHeight()!=height){
            selectDrawer.setSize(width,height);
        }
    }
}
