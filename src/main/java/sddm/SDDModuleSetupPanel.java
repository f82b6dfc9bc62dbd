package sddm;

import javax.swing.JPanel;

/**
 * Abstract panel for setting up a new module.
 */
public abstract class SDDModuleSetupPanel extends JPanel{

    /**
     * Implementation should read settings from panel and make the appropriate SDDModule.  Note
     * that the module need not be run, but that this method should do whatever setup is
     * necessary.
     * 
     * @param cam The camera to use for the module
     * @return The module
     */
    public abstract SDDModule makeModule(StereoCamera cam);
    
    /**
     * Each call builds the module around a new default camera.
     */
    public SDDModule makeModule(){
        return makeModule(new StereoCamera());
    }

}
