package sddm.modules;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.media.opengl.GL;

import sddm.Coloring;
import sddm.ParsingException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.data.ParametricSystem;
import sddm.data.UniformParametricGenerator;

/**
 * Module that draws the points of a ParametricSystem joined together. It can extend the system
 * before each redisplay or when the 'I' key is pressed.
 */
public class ParametricModule extends PointDrawingModule{
    private ParametricSystem sys;
    private int iterateOnRedisplay;
    /**
     * Creates a new ParametricModule for the given system.
     */
    public ParametricModule(ParametricSystem sys) {
        super(sys.getPointList());
        joined = true;
        this.sys = sys;
        iterateOnRedisplay = 0;
    }
    /**
     * Creates a new ParametricModule for the given system with the specified
     * camera.
     */
    public ParametricModule(ParametricSystem sys, StereoCamera camera) {
        super(sys.getPointList(),camera);
        joined = true;
        this.sys = sys;
        iterateOnRedisplay = 0;
    }
    /**
     * Tells the system to iterate this many times before each redisplay
     * and recompile the display list. Negative values are treated as 0.
     */
    public void setIterateOnRedisplay(int numOfItersPerRedisplay){
        if (numOfItersPerRedisplay>=0) iterateOnRedisplay = numOfItersPerRedisplay;
        else iterateOnRedisplay=0;
    }
    public int getIterateOnRedisplay(){
        return iterateOnRedisplay;
    }
    /**
     * Creates a new control panel for this module.
     */
    @Override
    public SDDModuleControlPanel newModuleControlPanel(){
        return new ParametricModuleControlPanel(this);
    }
    /**
     * the generated SDDModuleSetupPanel for a ParametricModule
     */
    public static ParametricModuleSetupPanel newStartupPanel(){
        return new ParametricModuleSetupPanel();
    }
    /** Creates a ParametricModule with the given args.
     * modName is the string that defines the module as parametric:
     * one of <code>pm</code>, <code>ps</code>, <code>parametric</code>,
     * <code>parametricsystem</code>, or <code>parametricmodule</code>.
     * Used switches are removed from switchMap.
     *
     *  The remaining arguments are all optional:
     *  <ol>
     *   <li> lorenz system parameters -ls x0 y0 z0 b r s deltat initial iterations
     *   <li> rossler  system parameters -rm x0 y0 z0 a b c deltat initial iterations
     *   <li> standard coloring arguments
     * </ol>
     *
     * Note that if the lorenz system parameters are specified, they must
     * include all parameters. Similarly with the rossler system parameters.
     *
     * @return the new module, or null if modName does not name this module
     */
    public static SDDModule makeModuleFromArgs(String modName, HashMap<String,Integer> switchMap,
            String [] args, StereoCamera camera) throws ParsingException{
        // matches tests the whole string and is case-sensitive, so "pm" is accepted but "pmx" and
        // "PM" are not.
        if (modName.matches("pm|ps|parametric|parametricsystem|parametricmodule")){
            ParametricModule m = null;
            // Removing the switch marks it as used, so later parsing of switchMap, such as
            // coloring, does not see it.
            Integer lsIndx = switchMap.remove("-ls");
            if (lsIndx!=null){
                try{
                    float x0,y0,z0,b,r,s,deltat;
                    int iters;
                    // Eight values must follow the switch in this order: x0 y0 z0 b r s deltat
                    // iterations. A missing value or a non-numeric one throws, and the exception
                    // is rethrown as a ParsingException.
                    x0 = Float.parseFloat(args[lsIndx.intValue()+1]);
                    y0 = Float.parseFloat(args[lsIndx.intValue()+2]);
                    z0 = Float.parseFloat(args[lsIndx.intValue()+3]);
                    b = Float.parseFloat(args[lsIndx.intValue()+4]);
                    r = Float.parseFloat(args[lsIndx.intValue()+5]);
                    s = Float.parseFloat(args[lsIndx.intValue()+6]);
                    deltat = Float.parseFloat(args[lsIndx.intValue()+7]);
                    iters = Integer.parseInt(args[lsIndx.intValue()+8]);
                    UniformParametricGenerator.Generator gen = new ParametricLSTypePanel.LSEqnGenerator(b,r,s);
                    ParametricSystem ps = new ParametricSystem
                            (new UniformParametricGenerator
                            (deltat, gen, x0, y0, z0, 0.0f));
                    ps.iterate(iters);
                    m = new ParametricModule(ps,camera);
                } catch (Exception e){
                    throw new ParsingException("Problem recognizing Lorenz-Salzman "
                            +"settings while generating Parametric Module:"
                            +e.getMessage(),e);
                }
            }
            // When both -ls and -rm are given, both systems are built and the Rossler one replaces
            // the Lorenz-Salzman one.
            Integer rmIndx = switchMap.remove("-rm");
            if (rmIndx!=null){
                try{
                    float x0,y0,z0,a,b,c,deltat;
                    int iters;
                    x0 = Float.parseFloat(args[rmIndx.intValue()+1]);
                    y0 = Float.parseFloat(args[rmIndx.intValue()+2]);
                    z0 = Float.parseFloat(args[rmIndx.intValue()+3]);
                    a = Float.parseFloat(args[rmIndx.intValue()+4]);
                    b = Float.parseFloat(args[rmIndx.intValue()+5]);
                    c = Float.parseFloat(args[rmIndx.intValue()+6]);
                    deltat = Float.parseFloat(args[rmIndx.intValue()+7]);
                    iters = Integer.parseInt(args[rmIndx.intValue()+8]);
                    UniformParametricGenerator.Generator gen =
                            new ParametricRosslerTypePanel.RosslerGenerator(a,b,c);
                    ParametricSystem ps = new ParametricSystem
                            (new UniformParametricGenerator
                            (deltat, gen, x0, y0, z0, 0.0f));
                    ps.iterate(iters);
                    m = new ParametricModule(ps,camera);
                } catch (Exception e){
                    throw new ParsingException("Problem recognizing Rossler Map "
                            +"settings while generating Parametric Module:"
                            +e.getMessage(),e);
                }
            }
            // With neither switch present, the module uses a default ParametricSystem.
            if (m==null) m = new ParametricModule(new ParametricSystem(),camera);
            Coloring c = Coloring.makeColoringFromArgs(switchMap,args);
            // A null coloring leaves the module's existing colorer unchanged.
            if (c!=null){
                m.setColorer(c);
            }
            return m;
        }
        return null;
    }
    
    
    /**
     * Sets the system for this module to <code>sys</code>.
     * The display list is recompiled.
     */
    public void setSystem(ParametricSystem sys){
        this.sys = sys;
        // The module's points must be switched to the new system's list, or it keeps drawing the
        // old one. Recompiling makes the change visible.
        this.setPoints(sys.getPointList());
        this.recompileDisplayList();
    }
    /**
     * returns the ParametricSystem associated with this module.
     */
    public ParametricSystem getSystem() { return sys; }
    
    /**
     * The Title used in the main menu for this module
     */
    public static String moduleTitle(){
        return "Parametric Module";
    }
    
    @Override
    public void preDraw(GL gl) {
        super.preDraw(gl);
        // With a positive count the system grows before every draw, and the display list is
        // rebuilt each frame. With 0, the list is drawn as last compiled.
        if (iterateOnRedisplay>0){
            sys.iterate(iterateOnRedisplay);
            this.recompileDisplayList();
        }
    }
    
    //code for interaction
    // adds a member for iterations per keypress
    public int iterPerKey = 1;
    
    
    @Override
    public void attachEventListeners(StereoCameraControlFrame frame){
        super.attachEventListeners(frame);
        // final copy of the frame for use inside the anonymous listener
        final StereoCameraControlFrame frameF = frame;
        frame.addKeyListenerToJFrames(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // getKeyChar is case-sensitive, so only an uppercase 'I' iterates.
                if (e.getKeyChar()=='I'){
                    ParametricModule.this.getSystem().iterate(iterPerKey);
                    ParametricModule.this.recompileDisplayList();
                    // A redisplay is requested right away so the new points show without waiting
                    // for another repaint.
                    frameF.redisplay();
                }
            }
        });
    }
}
