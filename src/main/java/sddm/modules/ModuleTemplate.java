/*
 * Skeleton module subclass: drawing does nothing, and the feature-size hint and listener
 * attachment defer to SDDModule. The static hooks return null or a fixed title, and
 * makeModuleFromArgs has the same shape as ParametricModule's, answering null for names it does
 * not claim.
 */
package sddm.modules;

import java.util.HashMap;

import javax.media.opengl.GL;

import sddm.ParsingException;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.SDDModuleSetupPanel;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;

public abstract class ModuleTemplate extends SDDModule {
    
    
    @Override
    public void drawGeometry(GL gl) {
        return;
    }
    
    @Override
    public float getMinFeatureSizeHint(){
        return super.getMinFeatureSizeHint();
    }
    
    @Override
    public SDDModuleControlPanel newModuleControlPanel(){
        return null;
    }
    
    public static SDDModuleSetupPanel newStartupPanel(){
        return null;
    }
    public static String moduleTitle(){
        return "title";
    }
    
    @Override
    public void attachEventListeners(StereoCameraControlFrame frame){
        super.attachEventListeners(frame);
        
    }
    
    
    public static SDDModule makeModuleFromArgs(String modName, HashMap<String,Integer> switchMap,
            String [] args, StereoCamera camera) throws ParsingException{
        // Only the exact name "template" throws; every other name falls through to null, meaning
        // this module does not match.
        if(modName.equals("template")){
            throw new SDDMException("this is a template");
        }
        return null;
    }
    
    
}
