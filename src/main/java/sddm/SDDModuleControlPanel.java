package sddm;

import javax.swing.JPanel;

/**
 * Abstract class for setting up user control panels.  Most if not
 * all scene classes (e.g., a DataCube) will need their own control 
 * panels for users to manipulate settings on the fly.
 */
abstract public class SDDModuleControlPanel extends JPanel{
    /**
     * The camera used by this control panel
     */
    protected StereoCamera cam;

    /**
     * Default empty constructor, initializes camera settings to defaults.
     */
    public SDDModuleControlPanel(){
        // This camera is separate from any module's until setCamera replaces it.
        cam=new StereoCamera();
    }

    /**
     * Constructor for when the camera begins with settings in place.
     * 
     * @param camera The camera to be used by this control panel
     */
    public SDDModuleControlPanel(StereoCamera camera){
        cam=camera;
    }
    
    public StereoCamera getCamera(){
        return cam;
    }
    
    public void setCamera(StereoCamera camera){
        // Only the reference changes; nothing is redrawn.
        cam=camera;
    }

    /**
     * Sets the panel settings to that of the
     * given SDDModule, when the module is updated from elsewhere.
     * 
     * @param mod The current module being used
     */
    public abstract void moduleSettingsToPanel(SDDModule mod);
    
    /**
     * After changing settings, the user hits a go or update
     * button.  This method should take the settings from the
     * panel and pass them in to the module, which should itself
     * do error checking.
     * 
     * @param mod The current module being used
     * @return The module with the panel settings applied
     */
    public abstract SDDModule panelToModuleSettings(SDDModule mod);
    
    /**
     * Shared utility for providing callback into the start method
     * that will update the current screen, for calling 
     * from sub-panels.
     */
    public void redisplayParent(){
        ( (StereoCameraControlFrame)this.getRootPane().getParent() ).redisplay();
    }
    
    /**
     * Convenience method for getting a reference to the control frame.
     * 
     * @return A reference to the parent frame
     */
    public StereoCameraControlFrame getControlFrame(){
        // Valid only once the panel sits inside a StereoCameraControlFrame's root pane; before
        // that, getRootPane is null or the cast fails.
        return ((StereoCameraControlFrame)this.getRootPane().getParent());
    }
}
