package sddm.modules;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.swing.JOptionPane;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import sddm.Coloring;
import sddm.FileFormatException;
import sddm.ParsingException;
import sddm.SDDMError;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.SDDModuleSetupPanel;
import sddm.StereoCamera;
import sddm.data.ParametricGenerator;
import sddm.data.ParametricSystem;
import sddm.data.PointList;
import sddm.data.PointMap;

public class Vector3DModule extends	PointMap3DModule {
	private PointMap<Vector4f> map;
	{
		// This runs after the super constructor and before the constructor body, so map already
		// aliases the list passed to super when the body uses it.
		map = (PointMap<Vector4f>)list;
	}

	protected Model model; 
	protected double[] modelDoubles;
	protected int[] modelInts;
	protected float[][] modelVerticies;//RESEARCH possible performance enhancement if this can be compiled somehow once of dumped into a flash buffer sort of thing
	private boolean zeroBaseScaling;
	protected float globalScale;
	protected float[] logFactors;
	protected float[] expFactors;
	protected float[] polyFactors;
	protected boolean drawStreamlines;
	protected List<Streamline> streamlines;
	protected ParametricModule streamlineDrawer;
	
	public static enum Model {
		BLOCK_ARROW, WIRE_ARROW,CONE,TORUS,CUSTOM
	}
	
	public Vector3DModule(){
		this( new PointMap<Vector4f>(), new StereoCamera() );
	}
	
	public Vector3DModule(StereoCamera camera){
		this( new PointMap<Vector4f>(), camera );
	}
	
	public Vector3DModule( PointMap<Vector4f> map ){
		this( map, new StereoCamera() );
	}
	
	
	public Vector3DModule( PointMap<Vector4f> map, StereoCamera camera ){
		// The module works on map.clone(), not on the argument itself.
		super(map.clone(), camera);
		useBlockArrowModel();
		this.zeroBaseScaling = true;
		// This also resets scaling to linear. For a longest vector of length 4, globalScale
		// becomes 0.5/4 = 0.125.
		setGlobalScaleToFillBox(0.5f);
		setBackgroundColor(new Color(0.65f,0.65f,0.65f,1f));
		drawStreamlines = false;
		streamlines = new Vector<Streamline>();
		// A single drawer draws every streamline in turn, and it shares this module's camera.
		streamlineDrawer = new ParametricModule(new ParametricSystem());//Empty to start; we change streamlines by setting this's system
		streamlineDrawer.setCamera(cam);
	}
	
	protected float[] determineColor( Coloring colorer, int index ){
		return colorer.getColorByValue(map.get(index).length());
	}
	
	final private static Vector3f zHat = new Vector3f(0f,0f,1f);
	/**
	 * These scratch vectors are static, so every instance reuses them on each call; calls must not
	 * overlap across threads.
	 */
	private static Vector3f manipVec = new Vector3f();
	private static Vector3f rotVec = new Vector3f(); 
	/**
	 * Scales the model uniformly by the vector's length, then turns the model's +z axis onto the
	 * vector. For (3,4,0) with zero-base linear scaling and globalScale 0.1, the length 5 gives a
	 * scale of 0.5, the axis is zHat x v = (-4,3,0), and the angle is acos(0/5) = 90 degrees.
	 */
	protected void manipulatePostTranslate( GL gl , int index ){
		Vector4f vec4 = map.get(index);
		manipVec.set(vec4.x, vec4.y, vec4.z);
		float val = manipVec.length();//RESEARCH For more performace, take this opportunity to calculate. But then need to re-store to map
		float offset = 0f;//makes no real sense to have an offset, but we provide it anyways
		try {
			if (!zeroBaseScaling){
				// Shifts lengths so that the shortest vector maps to 1 before the scaling
				// function. With a minimum length of 2, a length of 5 becomes 4.
				offset = map.getMinValue().length() - 1f;
			}
		} catch (NoSuchMethodException e) {
			throw new SDDMError("Could not get length from Vector3DModule", e);
		}
		float scaleVal = val - offset;
		// The setters keep at most one of the three factor arrays non-null, so only one branch can
		// apply.
		if( logFactors != null ){ //RESEARCH is this too slow?
			scaleVal = (float)Math.log (logFactors[0] * scaleVal + logFactors[1] ) + logFactors[2];
		} else if( expFactors != null ){
			scaleVal = (float)Math.exp(expFactors[0] * scaleVal + expFactors[1] ) + expFactors[2];
		} else if( polyFactors != null ){
			// The sum starts from 0, so the result is c0 + c1*x + c2*x^2 + ... With {0,0,2} and
			// x = 3 this gives 18.
			float x = scaleVal;
			scaleVal = 0f;
			float currPoly = 1f;
			for( float coeff : polyFactors ){
				scaleVal += coeff * currPoly;
				currPoly*=x;
			}
		}
		scaleVal*=globalScale;
		gl.glScalef(scaleVal, scaleVal, scaleVal);
		rotVec.cross(zHat, manipVec);
		// A vector along -z gives a zero axis; any axis across z turns the model through 180 degrees.
		if (rotVec.lengthSquared() == 0) rotVec.set(1f, 0f, 0f);
		//RESEARCH Can put maptipulation code in another function that pre-modifies the map, to speed up drawing, but also have a non-modifying call for when can't modify the map
		float rotAngle = (float) ( 180d*Math.acos (zHat.dot(manipVec) / (manipVec.length() * zHat.length()) ) / Math.PI );
		gl.glRotatef(rotAngle, rotVec.x, rotVec.y ,rotVec.z);
	}

	public String getSelectionInfoString( NumberFormat indexnf, NumberFormat valnf, String delim ){
		try {
			int indx = getSelectionIndex();
			float[] selPoint = map.getPoint(indx);
			Vector4f selVec = map.get(indx);
			return "x:" + indexnf.format(selPoint[0]) + " y:" + indexnf.format(selPoint[1]) + " z:" + indexnf.format(selPoint[2]) + 
			"Vector:x:" + valnf.format(selVec.x) + " y:" + valnf.format(selVec.y) + " z:" + valnf.format(selVec.z) + " w:" + valnf.format(selVec.w);
		} catch ( Exception e ) {
			return "Invalid Selection";
		} 
	}
	
	public void drawGeometry(GL gl) {
		super.drawGeometry(gl);//RESEARCH how to make these drawn after others
		if( drawStreamlines ){
			// Lighting is turned off and program 0 is bound, so streamlines draw with
			// fixed-function color and not in the glyph shading.
			gl.glDisable ( GL.GL_LIGHTING );
			//Shouldn't need shaders...
			if( gl.isFunctionAvailable("glUseProgram" ) ){
				gl.glUseProgram ( 0 );
			} else if ( gl.isFunctionAvailable("glUseProgramObjectARB")) {
				gl.glUseProgramObjectARB ( 0 );
			}
			for( Streamline sl : streamlines ){
				// The system must be set before preDraw for each streamline, because the drawer is
				// reused.
				streamlineDrawer.setSystem(sl);
				streamlineDrawer.preDraw(gl);
				streamlineDrawer.drawGeometry(gl);
			}
		} 
	}

	/**
	 * The model points along +z with z between -1 and 1; manipulatePostTranslate scales and
	 * rotates it.
	 */
	protected void drawModel( GL gl ) {
		switch(model){
		case BLOCK_ARROW:
			// With 8 sides, trigFactor is 2*pi/8, a 45 degree step, and the shaft radius is 0.25.
			int numOfSides = 8;
			float[] cylX = new float[numOfSides];
			float[] cylY =  new float[numOfSides];
			float trigFactor = (float)(Math.PI*2.0 / numOfSides);
			for (int i = 0; i < numOfSides; i++) {
				cylX[i] = (float)(0.25*Math.sin(i*trigFactor));
				cylY[i] = (float)(0.25*Math.cos(i*trigFactor));
			}
			//Bottom
			gl.glBegin(GL.GL_TRIANGLE_FAN);
			gl.glNormal3f(0, 0, -1);
			gl.glVertex3f(0, 0, -1);	
			for(int i = 0; i < numOfSides; i++){
				gl.glVertex3f(cylX[i], cylY[i], -1);
			}
			// Repeating the first rim vertex closes the fan.
			gl.glVertex3f(cylX[0], cylY[0], -1);
			gl.glEnd();
			//Side
			gl.glBegin(GL.GL_QUAD_STRIP);
			for(int i = 0; i < numOfSides; i++){
				// A factor of 4 times a 0.25 radius makes these side normals unit length.
				gl.glNormal3f(4f*cylX[i], 4f*cylY[i], 0f);
				gl.glVertex3f(cylX[i], cylY[i], -1);
				gl.glVertex3f(cylX[i], cylY[i], .5f);
			}
			gl.glNormal3f(4f*cylX[0], 4f*cylY[0], 0f);
			gl.glVertex3f(-cylX[0], cylY[0], -1);
			gl.glVertex3f(cylX[0], cylY[0], .5f);
			gl.glEnd();
			//Top Hat
			gl.glBegin(GL.GL_TRIANGLE_FAN);
			gl.glNormal3f(0, 0, 1);
			gl.glVertex3f(0, 0, 1);
			gl.glNormal3f(cylX[0], cylY[0], -0.25f);
			gl.glVertex3f(2*cylX[0], 2*cylY[0], .5f);
			// The head fan starts at rim vertex 0 and walks down to 0 again, which closes the
			// cone; its radius is 0.5.
			for(int i = numOfSides - 1; i >= 0; i--){
				gl.glNormal3f(cylX[i], cylY[i], -0.25f);
				gl.glVertex3f(2*cylX[i], 2*cylY[i], .5f);
			}
			gl.glEnd();
			//Barb
			gl.glBegin(GL.GL_TRIANGLE_FAN);
			// This disk at z = 0.5 faces -z and covers the underside of the head.
			gl.glNormal3f(0, 0, -1);
			gl.glVertex3f(0, 0, .5f);
			for(int i = 0; i < numOfSides; i++){
				gl.glVertex3f(2*cylX[i], 2*cylY[i], .5f);
			}
			gl.glVertex3f(2*cylX[0], 2*cylY[0], .5f);
			gl.glEnd();
			break;
		case WIRE_ARROW:
			gl.glBegin( GL.GL_LINES );
			gl.glVertex3f(0f, 0f, -1f);
			gl.glVertex3f(0f, 0f, 1f);
			gl.glVertex3f(0f, -.5f, 0f);
			gl.glVertex3f(0f, 0f, 1f);
			gl.glVertex3f(0f, .5f, 0f);
			gl.glVertex3f(0f, 0f, 1f);
			gl.glEnd();
			break;
		case CONE:
			// CONE and TORUS read modelDoubles and modelInts, which only useConeModel and
			// useTorusModel fill; the other setters null them.
			glut.glutSolidCone( modelDoubles[0], modelDoubles[1], modelInts[0], modelInts[1] );
			break;
		case TORUS:
			glut.glutSolidTorus(modelDoubles[0], modelDoubles[1], modelInts[0], modelInts[1]);
			break;
		case CUSTOM:
			gl.glBegin(GL.GL_POLYGON);
			for( float[] f : modelVerticies ){
				gl.glVertex4fv(f, 0);
			}
			gl.glEnd();
			break;
		}
	}
	
	public void applyColorBounds( Coloring colorer ){
		try {
			colorer.setTopAndBottom(map.getMaxValue().length(), map.getMinValue().length());
		} catch (NoSuchMethodException e) {
			throw new SDDMError("Serious problem; can't order Vector3DModule's map elements", e);
		}
	}
	
	protected Float getSelectionValue() {
		try {
			Vector4f v = map.get(getSelectionIndex());
			return v.length();
		} catch ( Exception e ){
			return null;
		}
	}
	

	public SDDModuleControlPanel newModuleControlPanel() {
		return new Vector3DModuleControlPanel( this );
	}
	
	public static SDDModuleSetupPanel newStartupPanel(){
		return new Vector3DModuleSetupPanel();
	}

	public void useBlockArrowModel() {
		model = Model.BLOCK_ARROW;
		modelDoubles = null;
		modelInts = null;
		// Setting regenerateModels and recompiling the display list is what makes the new model
		// appear.
		regenerateModels = true;
		recompileDisplayList();//Don't know how to add a list into this list; will need to deprecate the list on regen and call it directly in draw geom TODO
	}

	public void useWireArrowModel() {
		model = Model.WIRE_ARROW;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;
		recompileDisplayList();
	}
	
	public void useConeModel(double baseToHeightRatio, int slices, int stacks){
		model = Model.CONE;
		modelDoubles = new double[2];
		modelInts = new int[2];
		// The longer dimension is always 1. A ratio of 2 gives base 1 and height 0.5; a ratio of
		// 0.5 gives base 0.5 and height 1.
		if (baseToHeightRatio > 1){
			modelDoubles[0] = 1d;
			modelDoubles[1] = 1d/baseToHeightRatio;//Shouldn't be 0; throw exception?
		} else {
			modelDoubles[0] = baseToHeightRatio;
			modelDoubles[1] = 1d;
		}
		modelInts[0] = slices;
		modelInts[1] = stacks;
		regenerateModels = true;
		recompileDisplayList();
	}
	
	public void useTorusModel(double innerToOuterRadiusRatio, int nsides, int rings){//TODO add parameter for trasparency
		model = Model.TORUS;
		modelDoubles = new double[2];
		modelInts = new int[2];
		// A ratio of 0.25 calls glutSolidTorus(0.75, 1, ...), so the outer radius stays 1.
		modelDoubles[0] = 1d-innerToOuterRadiusRatio;
		modelDoubles[1] = 1d;
		modelInts[0] = nsides;
		modelInts[1] = rings;
		regenerateModels = true;
		recompileDisplayList();
	}
	
	/**
	 * Sets the Drawn Model arbitrarily. Always draws counterclockwise (when done properly).
	 * @param verticies An array of 3 or 4 length float arrays; verticies of the shape to be drawn.
	 * If an array of 3 is given, the missing (4th here) value is set to 1.0
	 * @throws SDDMException raised when vertex is not 3 or 4 in length.
	 */
	public void useCustomModel( float[][] verticies ) throws SDDMException{
		// Vertices are copied into new 4-element rows, and 3-element vertices get w = 1.
		float[][] modelVerticies = new float[verticies.length][4];
		for( int i = 0; i<verticies.length; i++ ){
			float[] f = verticies[i];
			if( f.length == 3){
				modelVerticies[i][0] =  verticies[i][0];
				modelVerticies[i][1] =  verticies[i][1];
				modelVerticies[i][2] =  verticies[i][2];
				modelVerticies[i][3] =  1f;
			} else if ( f.length == 4 ) {
				modelVerticies[i][0] =  verticies[i][0];
				modelVerticies[i][1] =  verticies[i][1];
				modelVerticies[i][2] =  verticies[i][2];
				modelVerticies[i][3] =  verticies[i][3];
			} else 
				throw new SDDMException("Supplied vertex is not 3 or 4 elements long.");
		}
		model = Model.CUSTOM;
		this.modelVerticies = modelVerticies;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;
		recompileDisplayList();
	}
	
	public float[][] getCustomModel(){
		// Only the outer array is copied; its rows are shared with this module.
		return modelVerticies.clone();
	}
	
	public Model getModelType(){
		return model;
	}

	/**
	 * map and list must always refer to the same object, so they are set together.
	 */
	void setMap(PointMap<Vector4f> newMap) {
		this.map = newMap;
		this.list = newMap;
	}
	
	PointMap<Vector4f> getMap(){
		return map;
	}
	
	public static String moduleTitle() {
		return "Vector 3D Drawing Module";
	}
	
	public static SDDModule makeModuleFromArgs( String modName,
			HashMap<String, Integer> switchMap, String[] args, StereoCamera camera) throws ParsingException {
		// Any other module name returns null.
		if (modName.equals("v3m") || modName.equals("vector3dmodule")) {
			// Switches are removed from switchMap as they are read. The short form is checked
			// first, so if both forms are given the long one stays in the map.
			Integer fileIndx = switchMap.remove("-f");
			if (fileIndx == null) {
				fileIndx = switchMap.remove("-file");
			}
			if (fileIndx == null || fileIndx + 1 >= args.length) {
				throw new ParsingException("No data file provided for Scalar3DModule");
			}
			// The file name follows the switch. "four" and "field" may appear in either of the
			// next two positions, in any order.
			File f = new File(args[fileIndx+1]);
			boolean threeElement = true;//Change this if it need being false (if Vector3DModule can merge with Vector4DModule
			boolean field = false;
			if( args.length > fileIndx + 2 && args[fileIndx+2].equals("four")) {
				threeElement = false; //Initialize to true and only pass three if four hasn't appeared
			} 
			if( args.length > fileIndx + 2 && args[fileIndx+2].equals("field")) {
				field = true;
			} 
			if( args.length > fileIndx + 3 && args[fileIndx+3].equals("four")) {
				threeElement = false; //Initialize to true and only pass three if four hasn't appeared
			} 
			if( args.length > fileIndx + 3  && args[fileIndx+3].equals("field")) {
				field = true;
			} 
			Vector3DModule v3m;
			try {
				// A bad format or a missing file shows a dialog and falls back to an empty module;
				// other exceptions propagate.
				v3m = new Vector3DModule(PointMap.loadPointsAndFloatVectorsFromFile(f, threeElement, field), camera);
			} catch (FileFormatException e) {
				JOptionPane.showMessageDialog(null, "File is not corect format:"+e.getMessage()+" Using empty PointMap", "File Incorrect Format", JOptionPane.ERROR_MESSAGE);
				v3m = new Vector3DModule(camera);
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(null, "No File With Name "+f+", using empty PointMap", "File Not Found", JOptionPane.ERROR_MESSAGE);
				v3m = new Vector3DModule(camera);
			}
			Integer granIndex = switchMap.remove("-g");
			if( granIndex == null ){
				granIndex = switchMap.remove("-gran");
			}
			if( granIndex != null ){
				String granStr = null;
				try {
					granStr = args[granIndex+1];
					v3m.setGranularity(Integer.parseInt(granStr));
				} catch( Exception e){
					throw new ParsingException("Couldn't understand granularity command " + granStr + ":" + e.getMessage() , e);
				}
			}
			Integer olcIndex = switchMap.remove("-olcolor");
			if( olcIndex == null ){
				olcIndex = switchMap.remove("-colorol");
			}
			if( olcIndex != null ){
				//RESEARCH In the future, give some of our own first line args, and some could be color
				v3m.polygonColorer.setColorSchemeToUniform( new Color( 1f, 1f, 1f, 1f ) );
				v3m.outlineColorer.setColorSchemeToPsychadelic();
				v3m.setDrawOutline(true);
				v3m.setBackgroundColor(new Color(0.25f,0.25f,0.25f,1f));
			}//TODO add command line capability to display streamlines
			return v3m;
		} else {
			return null;
		}
	}

	
	public void setGlobalScale ( float globalScale ){
		this.globalScale = globalScale;
	}
	
	public void setGlobalScaleToFillBox ( float boxSize ){
		try {
			float max = map.getMaxValue().length();
			float min = map.getMinValue().length();
			// The larger of the longest and shortest lengths sets the scale, so the longest vector
			// is drawn boxSize long.
			max = Math.max(Math.abs(max), Math.abs(min));
			setGlobalScale (boxSize/max);
			setLinearScaling();
		} catch (NoSuchMethodException e) {
			throw new SDDMError ("Could not get value from Scalar3DModule", e);
		}
	}
	
	public float getGlobalScale(){
		return globalScale;
	}
	
	public void setZeroBaseScaling( boolean zeroBase ){
		this.zeroBaseScaling = zeroBase;
		recompileDisplayList();
	}
	
	public boolean isZeroBaseScaling(){
		return zeroBaseScaling;
	}
	
	//								RESEARCH move scaling functions to module.abstract. Then can remove zeroBaseScaling and treat it as a the case of shiftAmount=-1; scale=1; no exponent or log
	
	/**
	 * Sets Linear Scaling. Not really necessary to call; the expFactor and logFactor fields are set to null 
	 * when any of the <code>setXScaling</code> functions are called, so only one can ever be active. Executing this
	 * results in no scaling besides the <code> globalScale</code>, along with the fact that previous scalings will
	 * be lost. Scaling can be reset by calling a zero-argument set<I>X</I>Scaling(), or, for exceptions, 
	 * with sane parameters.
	 */
	public void setLinearScaling(){
		expFactors = null;
		logFactors = null;
		polyFactors = null;
	}
	
	/**
	 * @return true when no logarithmic, exponential or polynomial scaling is set
	 */
	public boolean isLinearScaling(){
		return expFactors == null && logFactors == null && polyFactors == null;
	}

	/**
	 * Calls <code>setLogarithmicScaling(1f,1f,0f)</code>. 
	 */
	public void setLogarithmicScaling(){
		// f(x) = ln(x+1), so a length of 0 maps to 0.
		setLogarithmicScaling(1f,1f,0f);
	}
	/**
	 * Sets scaling to logarithmic, using the given <e>a</e>, <e>b</e>, and <e>c</e> values to assign 
	 * <e>f(x) = Ln(ax+b)+c</e>.<br/><br/> 
	 */
	public void setLogarithmicScaling(float gain, float inputOffset, float outputOffset ) {
		logFactors = new float[3];
		logFactors[0] = gain;
		logFactors[1] = inputOffset;
		logFactors[2] = outputOffset;
		expFactors = null;
		polyFactors = null;
	}
	
	//TODO convention abstract function to return the three factors into a collection of some kind
	public boolean isLogarithmicScaling(){
		return logFactors != null;
	}
	
	public void setExponentialScaling(){
		// f(x) = e^x - 1, so a length of 0 maps to 0.
		setExponentialScaling(1f,0f,-1f);
	}

	/**
	 * Sets scaling to Exponential, using the given <e>a</e>, <e>b</e>, and <e>c</e> values to assign 
	 * <e>f(x) = E^(ax+b)+c</e>. To shift beginning to X=0, set c=-1 because <e>y = 1</e> when  
	 * <e>x = 0</e>. Default is (a=1, b=0, c=-1)
	 */
	public void setExponentialScaling(float gain, float inputOffset, float outputOffset) {
		expFactors = new float[3];
		expFactors[0] = gain;
		expFactors[1] = inputOffset;
		expFactors[2] = outputOffset;
		logFactors = null;
		polyFactors = null;
	}
	
	public boolean isExponentialScaling(){
		return expFactors != null;
	}
	
	public void setPolynomialScaling( float[] coefficients ){
		// The caller's array is kept, not copied, so later edits to it change the scaling.
		polyFactors = coefficients;
		logFactors = null;
		expFactors = null;
	}
	
	public void setPolynomialScaling( float quadratic ){
		// With the x already in scaleVal this gives x + q*x^2. For q = 0.5 and x = 2 the result is
		// 4.
		float[] coeffs = {0f,0f,quadratic};
		polyFactors = coeffs;
		expFactors = null;
		logFactors = null;
	}
	
	public void setPolynomialScaling( float quadratic, float cubic ){
		float[] coeffs = {0f,0f,quadratic,cubic};
		polyFactors = coeffs;
		expFactors = null;
		logFactors = null;
	}
	
	public boolean isPolynomialScaling(){
		return polyFactors != null;
	}
	
	/**
	 * Adds a streamline to the list. 
	 * Generates a <code>Streamline</code> using a default Iteration number.
	 * @param initialPoint Location in space where the streamline starts; generates the streamline from this point.
	 * @throws SDDMException if the streamline cannot be generated
	 */
	public void addStreamline(float[] initialPoint) throws SDDMException{
		// The streamline is computed fully before it is added, so a failure leaves the list
		// unchanged.
		streamlines.add(new Streamline(initialPoint));
		recompileDisplayList();
	}

	/**
	 * Gets an array of all needed streamlines to draw.
	 * Note: <code>drawStreamlines</code> must be <code>true</code> to render.
	 * @return A new array of <code>Streamline</code> objects
	 */
	public Streamline[] getStreamlines(){
		Streamline[] sls = new Streamline[streamlines.size()];
		return streamlines.toArray(sls);
	}

	/** Removes all streamlines	 */
	public void clearStreamlines() {
		streamlines.clear();
	}
	
	/**Removes a single streamline at the specified index. */
	public void removeStreamline( int index ){
		streamlines.remove(index);
	}
	
	/**
	 * Sets streamline colors; defaults to the streamline drawer's current color scheme. 
	 * Note: <code>drawStreamlines</code> must be <code>true</code> to render.
	 * @param slColorer The <code>Coloring</code> object to use on the streamline
	 */
	public void setStreamlineColorer( Coloring slColorer ){
		streamlineDrawer.setColorer(slColorer);
	}
	
	/**
	 * Gets streamline colors; streamline doesn't technically have a color unless one is manually set
	 * 
	 * @return The <code>Coloring</code> object to use on the streamline
	 */
	public Coloring getStreamlineColorer(){
		return streamlineDrawer.getColorer();
	}
	
	/** Turns on and off streamline drawing */
	public void setDrawStreamlines( boolean drawStreamlines){
		this.drawStreamlines = drawStreamlines;
	}
	
	public boolean isDrawStreamlines(){
		return drawStreamlines;
	}
	
	/** Sets the granularity of the streamline drawer. */
	@Override
	public void setGranularity( int granularity ){
		// This sets only the streamline drawer's granularity; the vector glyphs are unaffected.
		streamlineDrawer.setGranularity(granularity);
	}
	
	/** The streamline drawer's granularity, the one setGranularity sets. */
	@Override
	public int getGranularity(){
		return getStreamlineGranularity();
	}
	
	/**
	 * Sets the granularity of all streamlines in one call. 
	 * @param gran Granularity
	 */
	public void setStreamlineGranularity( int gran ){
		streamlineDrawer.setGranularity(gran);
	}
	
	public int getStreamlineGranularity(){
		return streamlineDrawer.getGranularity();
	}
	
	public void setStreamlineWidth( float lineWidth ){
		streamlineDrawer.setDrawingSize(lineWidth);
	}
	
	public float getStreamlineWidth(){
		return streamlineDrawer.getDrawingSize();
	}
	
	/** Regenerates every streamline from its initial point, iteration limit and stuck setting. */
	public void recomputeStreamlines(){
		for( int i = 0; i < streamlines.size(); i++ ){
			Streamline sl = streamlines.get(i);
			// Each streamline is rebuilt against the current map and keeps its start, limit and
			// stuck flag.
			streamlines.set(i, new Streamline(sl.getICs(), sl.getIterLimit(), sl.isStopOnStuck()));
		}
	}
	
	/**
	 * Reads the enclosing module's map, so each streamline belongs to that module. Its generator
	 * is fixed at construction because setGen always throws.
	 */
	public class Streamline extends ParametricSystem{

		final private int iterLimit;
		final private boolean stopOnStuck;
		
		Streamline( float[] initialPoint ) throws SDDMException{
			// The default iteration limit is 10 times the sum of the box extents. Extents of 2, 3
			// and 5 give a limit of 100.
			this(initialPoint,
				(int)(10*(map.getXMax()-map.getXMin()
						+map.getYMax()-map.getYMin()
						+map.getZMax()-map.getZMin())),
			true);
		}
		
		Streamline( float[] initialPoint, int iterLimit, boolean stopOnStuck ) throws SDDMException{
			// The generator works on a copy, so later changes to the caller's array do not move
			// the start.
			super(new StreamlineGenerator( initialPoint.clone()));//Copy so the caller's array can't change the initial point
			this.iterLimit = iterLimit;
			this.stopOnStuck = stopOnStuck;
			// The whole streamline is computed here. It ends when the last point leaves the box,
			// the walk gets stuck (with stopOnStuck set), or the limit is reached.
			while ( isInside() && !(stopOnStuck && isStuck()) && getCurrentIteration()< iterLimit){
				iterate();
			}
		}
		
		Streamline( float[] initialPoint, int iterLimit ) throws SDDMException{
			this( initialPoint, iterLimit, false );
		}
		public boolean isStopOnStuck(){
			return stopOnStuck;
		}
		public int getIterLimit(){
			return iterLimit;
		}
		/**
		 * Determines whether the streamline plotted a point inside the original defineing box; 
		 * for 4D points W is checked as well.
		 * @return True is X, Y, and Z (and W for 4D) plotted points are in box, false otherwise.
		 */
		public boolean isInside(){
			float[] last = getPointList().getLastPoint();
			// The comparisons are strict, so a point exactly on a box face counts as outside.
			boolean inX = (map.getXMax()>last[0]) && (map.getXMin()<last[0]);
			boolean inY = (map.getYMax()>last[1]) && (map.getYMin()<last[1]);
			boolean inZ = (map.getZMax()>last[2]) && (map.getZMin()<last[2]);
			boolean inW;
			if (((StreamlineGenerator)getGen()).isThreeD()){
				inW = true;
			} else {
				inW= (map.getWMax()>last[3]) && (map.getWMin()<last[3]);
			}
			return inX && inY && inZ && inW;
		}
		
		public boolean isStuck(){//RESEARCH Should this be paramaterSystem field instead, based off of a tolerance value?
			StreamlineGenerator sg = (StreamlineGenerator)getGen();
			// With the default stuckNumber of 10, the streamline counts as stuck once the nearest
			// sample has bounced back more than 10 times in a row.
			return sg.numberOfIndexOscillations > sg.stuckNumber;
		}
		
		public float[] getICs(){
			return ((StreamlineGenerator)getGen()).init.clone();//TODO this or perhaps the first point in the point list
		}
		
		/**
		 * Disables setting of the Generator object for streamlines after construction
		 * @throws SDDMException Always.
		 */
		@Override
		public void setGen( ParametricGenerator gen ){
			throw new SDDMException("Tried to set Parametric Generator on Streamline!");
		}
	}
	
	private class StreamlineGenerator implements ParametricGenerator{

		final int stuckNumber;
		float[] init;
		boolean stuck;

		private StreamlineGenerator( float[] initialPoint, int stuckNum ){
			stuckNumber=stuckNum;
			if (initialPoint.length >= 3 && initialPoint.length <= 4) {
				init = initialPoint;
			} else 
				throw new SDDMException("Supplied Initial Point for Streamline is not 3D or 4D");
			stuck = false;
		}
		
		private StreamlineGenerator( float[] initialPoint ){
			this(initialPoint, 10);
		}

		public boolean isThreeD(){
			return init.length == 3;
		}
		
		public float[] getICs(){
			return init;
		}
		
		private int lastIndex = 0;
		/**
		 * Starts at -1 so that the first change of index never counts as an oscillation.
		 */
		private int lastDifferentIndex = -1;
		private int numberOfIndexOscillations = 0;
		
		/**
		 * Finds the nearest sample by a linear scan over the whole map on every step, then steps
		 * from the last point along that sample's direction by getMinFeatureSizeHint().
		 */
		public float[] nextIteration(Vector<Float> time, PointList wholeList) {
			float[] result = new float[4];
			if (isThreeD()){
				int closestIndex = 0;
				float closestDistSquared = Float.MAX_VALUE;
				float[] last = wholeList.getLastPoint();
				for( int i = 0; i <  map.size(); i++) {
					float[] pt = map.getPoint(i);
					float xSep = pt[0] - last[0];
					float ySep = pt[1] - last[1];
					float zSep = pt[2] - last[2];
					float currDistSquared =  xSep*xSep + ySep*ySep + zSep*zSep;
					if ( currDistSquared < closestDistSquared ){
						closestIndex = i;
						closestDistSquared = currDistSquared;
					}
				}
				Vector4f closestVector = map.get(closestIndex);
				Vector3f localDirection = new Vector3f(closestVector.x,closestVector.y,closestVector.z);//Only the X, Y and Z parts give the direction in 3D
				localDirection.normalize();
				localDirection.scale( getMinFeatureSizeHint() );
				result[0] = last[0]+localDirection.x;
				result[1] = last[1]+localDirection.y;
				result[2] = last[2]+localDirection.z;
				// 3D results always carry w = 1, matching initialWs().
				result[3] = 1f;
				//Check for stuck in a semi-loop so we have something to stop on
				if( closestIndex != lastIndex ){
					if (lastDifferentIndex == closestIndex){//Has been here at least two iterations ago
						numberOfIndexOscillations++;
					} else {
						numberOfIndexOscillations = 0;
					}
					lastDifferentIndex = lastIndex;
				}
				lastIndex = closestIndex;
			} else {//It's 4D now
				int closestIndex = 0;
				float closestDistSquared = Float.MAX_VALUE;
				float[] last = wholeList.getLastPoint();
				for( int i = 0; i <  map.size(); i++) {
					float[] pt = map.getPoint(i);
					float xSep = pt[0] - last[0];
					float ySep = pt[1] - last[1];
					float zSep = pt[2] - last[2];
					float wSep = pt[3] - last[3];
					float currDistSquared =  xSep*xSep + ySep*ySep + zSep*zSep + wSep*wSep;
					if ( currDistSquared < closestDistSquared ){
						closestIndex = i;
						closestDistSquared = currDistSquared;
					}
				}
				Vector4f localDirection = new Vector4f(map.get(closestIndex));
				localDirection.normalize();
				localDirection.scale( getMinFeatureSizeHint() );
				result[0] = last[0]+localDirection.x;
				result[1] = last[1]+localDirection.y;
				result[2] = last[2]+localDirection.z;
				result[3] = last[3]+localDirection.w;
				//Check for stuck in a semi-loop so we have something to stop on
				if( closestIndex != lastIndex ){
					if (lastDifferentIndex == closestIndex){//Has been here at least two iterations ago
						numberOfIndexOscillations++;
					} else {
						numberOfIndexOscillations = 0;
					}
					lastDifferentIndex = lastIndex;
				}
				lastIndex = closestIndex;
			}
			return result;
		}

		public float[] initialZs() {
			// Each streamline has a single starting point, so every initial array holds one value.
			float[] res = new float[1];
			res[0] = init[2];
			return res;
		}

		public float[] initialYs() {
			float[] res = new float[1];
			res[0] = init[1];
			return res;
		}

		public float[] initialXs() {
			float[] res = new float[1];
			res[0] = init[0];
			return res;
		}

		public float[] initialWs() {
			if (isThreeD()){
				float[] ret = {1f}; //3D points always start with a W of 1
				return ret;
			} else {
				float[] res = new float[1];
				res[0] = init[3];
				return res;
			}
		}

		public float[] initialTs() {
			// Time always starts at 0.
			float[] ret = {0f};
			return ret;
		}
	}
}
