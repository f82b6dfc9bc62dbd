package sddm.modules;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.HashMap;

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
import sddm.data.HeightField;
import sddm.data.PointMap;

/**
 * <p>
 * The Scalar3DModule extends the PointMap3DModule by interpreting the
 * additional datum at each point as a scalar value. This value is used to scale
 * objects drawn at the point and to color them.
 * </p>
 * 
 * <p>
 * There are serveral models included in the Scalar3DModule to use as glyphs
 * representing the data: a sphere, a cone, a cube, a torus, a dodecahedron, an
 * icosahedron, an octahedron, a tetrahedron, a teapot, and custom models. The
 * teapot model is significant for no good reason other than its obvious
 * elegance and whimsy.
 * </p>
 * 
 * @see PointMap3DModule
 */
public class Scalar3DModule extends PointMap3DModule {

	/**
	 * Representates the current map. This object is used instead of the list
	 * object in the superclasses to make sure that certain methods acting on
	 * the Scalar3DModule specific things (like {@code getMaxValue} and
	 * {@code getMinValue}) don't choke when those values are called.
	 */
	private PointMap<Number> map = (PointMap<Number>) list;

	/**
	 * Represents the current model drawn at each point. It holds one of the
	 * constants of {@link Model}.
	 */
	protected Model model;

	/**
	 * Floating point parameters of the current model, such as the radii of a
	 * cone or torus.
	 */
	protected double[] modelDoubles;

	/**
	 * Integer parameters of the current model, such as its slices and stacks.
	 */
	protected int[] modelInts;

	/**
	 * Holds vertex data for a custom model, 3-elements arrays are fourthed
	 * with the 4th element being 1,
	 */
	protected float[][] modelVerticies;

	/**
	 * Represents the origin of the Model scaling operations. If true, values
	 * are scaled from zero; otherwise they are scaled from the minimum value
	 * of the map, so that the smallest value maps to 0.
	 */
	protected boolean zeroBaseScaling = true;

	/**
	 * Represents the scale of all models, this value is multiplied to the
	 * scale to be applied to the point, So a zero would make all models
	 * vanish, while a 1 makes them the size of the normal model. The
	 * constructor sets this value so that the models fill a box of radius 0.5.
	 */
	protected float globalScale = 1;

	/**
	 * A [gain, inputOffset, outputOffset].
	 */
	protected float[] logFactors;

	/**
	 * A [gain, inputOffset, outputOffset]
	 */
	protected float[] expFactors;

	/**
	 * The coefficients for polynomial scaling, where the nth element
	 * represents the factor ahead of the nth degree term.
	 */
	protected float[] polyFactors;

	/**
	 * The kinds of models that can be drawn at each point.
	 */
	public enum Model {
		SPHERE,
		CONE,
		CUBE,
		TEAPOT,
		TORUS,
		DODECAHEDRON,
		ICOSAHEDRON,
		OCTAHEDRON,
		TETRAHEDRON,
		CUSTOM
	}


	/**
	 * Creates an empty Scalar3DModule using the default stereo camera.
	 */
	public Scalar3DModule() {
		this(new PointMap<Number>(), new StereoCamera());
	}

	/**
	 * Creates an empty Scalar3DModule using a given stereo camera.
	 * 
	 * @param camera
	 *            the StereoCamera to the module
	 */
	public Scalar3DModule(StereoCamera camera) {
		this(new PointMap<Number>(), camera);
	}

	/**
	 * Makes a Scalar3DModule based on a given PointMap, with the default stereo
	 * camera.
	 * 
	 * @param map
	 *            the PointMap storing the module's data
	 */
	public Scalar3DModule(PointMap<? extends Number> map) {
		this(map, new StereoCamera());
	}

	/**
	 * Passes a clone of the given map to the superclass. The map field initializer runs only after
	 * that super call returns, so map then refers to the same object the superclass holds as list.
	 * The sphere model and fill-box scale are set last, because the fill-box step reads the
	 * minimum and maximum of that map.
	 */
	public Scalar3DModule(PointMap<? extends Number> map, StereoCamera camera) {
		super(map.clone(), camera);

		modelDoubles = null;
		modelInts = null;
		modelVerticies = null;

		useSphereModel(8, 8);
		// This also resets scaling to linear, so a new module always starts with linear scaling.
		setGlobalScaleToFillBox(0.5f);
	}

	/**
	 * The color comes from the point's scalar value, measured against the range set by
	 * applyColorBounds.
	 */
	@Override
	protected float[] determineColor(Coloring colorer, int index) {

		return colorer.getColorByValue(map.get(index).floatValue());
	}

	/**
	 * Scales the model at point index by its value. The steps run in this order: subtract the
	 * offset, apply at most one of the log, exp or polynomial functions (checked in that order),
	 * then multiply by globalScale. Example: with zero-based linear scaling and globalScale 0.125,
	 * a value of 4 gives a uniform scale of 0.5.
	 */
	@Override
	protected void manipulatePostTranslate(GL gl, int index) {

		float val = map.get(index).floatValue();
		float offset = 0;

		// With zeroBaseScaling false, the minimum value maps to 0. The smallest point's model then
		// has scale 0 under linear scaling and under the default log (log(0+1)) and exp (exp(0)-1)
		// settings.
		try {
			if (!zeroBaseScaling)
				offset = map.getMinValue().floatValue();
		} catch (NoSuchMethodException e) {
			throw new SDDMError("Could not get value from Scalar3DModule", e);
		}

		float scaleVal = (val - offset);

		if (logFactors != null) {
			// The argument of the log must stay positive: 0 gives -Infinity and a negative number
			// gives NaN, and the result goes straight to glScalef. With the default factors
			// (1,1,0), x = 3 gives log 4, about 1.386.
			scaleVal = (float) Math.log(logFactors[0] * scaleVal + logFactors[1]) + logFactors[2];
		} else if (expFactors != null) {
			// With the default factors (1,0,-1), x = 1 gives e - 1, about 1.718, and x = 0 gives
			// 0.
			scaleVal = (float) Math.exp(expFactors[0] * scaleVal + expFactors[1]) + expFactors[2];
		} else if (polyFactors != null) {
			float x = scaleVal;
			scaleVal = 0;
			// currPoly holds x to the nth power when the nth coefficient is read, starting at x^0
			// = 1.
			float currPoly = 1;
			for (float f : polyFactors) {
				scaleVal += f * currPoly;
				currPoly *= x;
			}
		}

		// This is applied after the scaling function, so it multiplies that function's output.
		scaleVal *= globalScale;

		// The same factor on all three axes keeps the model's proportions.
		gl.glScalef(scaleVal, scaleVal, scaleVal);
	}

	@Override
	public String getSelectionInfoString(NumberFormat indexnf, NumberFormat valnf, String delim) {
		// Indices outside the map, including a negative selection, give a fixed message instead of
		// an exception.
		if (selectionIndex < 0 || selectionIndex >= map.size())
			return "Invalid Selection";

		float[] pt = map.getPoint(selectionIndex);
		Number val = map.get(selectionIndex);
		return "x:" + indexnf.format(pt[0]) + " y:" + indexnf.format(pt[1]) + " z:" + indexnf.format(pt[2])
				+ " Value:" + valnf.format(val);
	}

	/**
	 * modelInts and modelDoubles are read by position and must hold what the use*Model method for
	 * the current model stored: two ints for the sphere, and two doubles and two ints for the cone
	 * and torus. The other solids read neither.
	 */
	@Override
	protected void drawModel(GL gl) {

		switch (model) {
		case SPHERE:
			glut.glutSolidSphere(1, modelInts[0], modelInts[1]);
			break;
		case CONE:
			glut.glutSolidCone(modelDoubles[0], modelDoubles[1], modelInts[0], modelInts[1]);
			break;
		case CUBE:
			glut.glutSolidCube(1);
			break;
		case TEAPOT:
			glut.glutSolidTeapot(1);
			break;
		case TORUS:
			glut.glutSolidTorus(modelDoubles[0], modelDoubles[1], modelInts[0], modelInts[1]);
			break;
		case DODECAHEDRON:
			glut.glutSolidDodecahedron();
			break;
		case ICOSAHEDRON:
			glut.glutSolidIcosahedron();
			break;
		case OCTAHEDRON:
			glut.glutSolidOctahedron();
			break;
		case TETRAHEDRON:
			glut.glutSolidTetrahedron();
			break;
		// Every stored vertex has four elements, as glVertex4fv reads four floats from offset 0.
		// The vertices form a single GL_POLYGON, so only convex outlines draw correctly.
		case CUSTOM:

			gl.glBegin(GL.GL_POLYGON);
			for (float[] f : modelVerticies) {
				gl.glVertex4fv(f,0);
			}
			gl.glEnd();
			break;
		}

	}

	public static SDDModuleSetupPanel newStartupPanel() {

		return new Scalar3DModuleSetupPanel();
	}

	@Override
	public SDDModuleControlPanel newModuleControlPanel() {

		return new Scalar3DModuleControlPanel(this);
	}

	@Override
	protected Float getSelectionValue() {

		// Any exception from the lookup, such as an index with no point, yields null instead of a
		// value.
		try {
			return map.get(selectionIndex).floatValue();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The colorer's range is set to the map's value range, so determineColor spans the minimum to
	 * the maximum.
	 */
	@Override
	public void applyColorBounds(Coloring colorer) {

		try {
			colorer.setTopAndBottom(map.getMaxValue().floatValue(), map.getMinValue().floatValue());
		} catch (NoSuchMethodException e) {
			throw new SDDMError("Could not get value from Scalar3DModule", e);
		}

	}

	/**
	 * Sets the global scaling factor for this module, every model will be
	 * scaled to this factor times the default model size.
	 * 
	 * @param globalScale
	 *            the new scaling factor
	 */
	public void setGlobalScale(float globalScale) {

		this.globalScale = globalScale;
	}

	/**
	 * Sets the global scale to {@code boxSize} divided by the largest
	 * magnitude value in the map, so that the model of the largest magnitude
	 * value fills a box of the given radius, and switches to linear scaling.
	 * 
	 * @param boxSize
	 *            The radius of a box containing the cube models. Specify 0.5 to
	 *            fill the unit-cube, the default models fill a box with radius
	 *            0.5.
	 */
	public void setGlobalScaleToFillBox(float boxSize) {

		// This divides by the largest magnitude rather than the maximum, so negative values also
		// fit the box. Example: values from -4 to 2 with boxSize 0.5 give max 4 and globalScale
		// 0.125. It also switches to linear scaling, discarding any log, exp or polynomial
		// setting.
		try {
			float max = map.getMaxValue().floatValue();
			float min = map.getMinValue().floatValue();
			max = Math.max(Math.abs(max), Math.abs(min));
			setGlobalScale(boxSize / max);
			setLinearScaling();
		} catch (NoSuchMethodException e) {
			throw new SDDMError("Could not get value from Scalar3DModule", e);
		}
	}

	/**
	 * @return the globalScale
	 * @see #setGlobalScale
	 */
	public float getGlobalScale() {

		return globalScale;
	}

	/**
	 * Sets the origin of the scaling, the numeric value at the origin of the
	 * scaling operation will map to 0.
	 * 
	 * @param zeroBase
	 *            if true, values are scaled from zero. If false, values are
	 *            scaled from the minimum value, so the point with the minimum
	 *            value has the smallest object.
	 */
	public void setZeroBaseScaling(boolean zeroBase) {

		zeroBaseScaling = zeroBase;
		// The display list is rebuilt so the new offset takes effect.
		recompileDisplayList();
	}

	/**
	 * @return the zeroBaseScaling
	 * @see #setZeroBaseScaling
	 */
	public boolean isZeroBaseScaling() {

		return zeroBaseScaling;
	}

	/**
	 * Keeps the scaling factor as y=x.
	 */
	public void setLinearScaling() {

		// With all three cleared, the scale is just value minus offset, times globalScale.
		expFactors = null;
		logFactors = null;
		polyFactors = null;
	}

	/**
	 * @return True if the factor function will be linear.
	 */
	public boolean isLinearScaling() {

		return !(expFactors != null || logFactors != null || polyFactors != null);
	}

	/**
	 * Sets a logarithmic scaling factor, equivalent to
	 * {@code setLogarithmicScaling(1,1,0)}.
	 */
	public void setLogarithmicScaling() {

		setLogarithmicScaling(1, 1, 0);
	}

	/**
	 * Specifies a logarithmic scaling factor, where the factor becomes
	 * 
	 * <pre>
	 * y = log(x * gain + inputOffset) + outputOffset
	 * </pre>
	 * 
	 * This value is the global for this module.
	 * 
	 * @param gain
	 *            the multiplied value of x before the logarithm is computed
	 * @param inputOffset
	 *            a pre-log offset, which is added to (post gain) x.
	 * @param outputOffset
	 *            a post-log offset, which is added the final factor.
	 */
	public void setLogarithmicScaling(float gain, float inputOffset, float outputOffset) {

		logFactors = new float[3];
		logFactors[0] = gain;
		logFactors[1] = inputOffset;
		logFactors[2] = outputOffset;
		// Only one scaling function is active at a time; setting log factors clears the other two.
		expFactors = null;
		polyFactors = null;

	}

	/**
	 * @return true if logarithmic scaling has been turned on for this module
	 */
	public boolean isLogarithmicScaling() {

		return logFactors != null;
	}

	/**
	 * Sets an exponential scaling factor, which is equivalent to
	 * {@code setExponentialScaling(1,0,-1)}.
	 */
	public void setExponentialScaling() {

		setExponentialScaling(1, 0, -1);
	}

	/**
	 * Sets an exponentially varying scaling factor, which becomes
	 * 
	 * <pre>
	 * y = exp(x * gain + inputOffset) + outputOffset
	 * </pre>
	 * 
	 * This value is the global factor for this module.
	 * 
	 * @param gain
	 *            The coeficient multiplied by x before the factor is raised -
	 *            pre-input offset
	 * @param inputOffset
	 *            A pre-exponent offset, which is added inside the exponential
	 *            to x post-gain.
	 * @param outputOffset
	 *            The offset added to the final factor.
	 * 
	 */
	public void setExponentialScaling(float gain, float inputOffset, float outputOffset) {

		expFactors = new float[3];
		expFactors[0] = gain;
		expFactors[1] = inputOffset;
		expFactors[2] = outputOffset;
		logFactors = null;
		polyFactors = null;
	}

	/**
	 * @return true if exponential scaling has been turned on for this module
	 */
	public boolean isExponentialScaling() {

		return expFactors != null;
	}

	/**
	 * Sets polynomial scaling with the given coefficients.
	 * 
	 * @param coefficients
	 *            An array representing the factors, for an nth degree
	 *            polynomial this array would have length n+1, and the
	 *            coefficients are increading from the 0th to the nth order.
	 */
	public void setPolynomialScaling(float coefficients[]) {

		// The array itself is stored, not a copy, so later changes to it by the caller change the
		// scaling.
		polyFactors = coefficients;
		logFactors = null;
		expFactors = null;
	}

	/**
	 * Sets up the polynomial scaling with before determined coefficients
	 * 
	 * @param quadratic
	 *            the quadratic coefficient - don't put a negative coefficient
	 *            or bizarre behavior (like maxima) are possible
	 */
	public void setPolynomialScaling(float quadratic) {

		float coeff[] = { 0, 0, quadratic };
		polyFactors = coeff;
		logFactors = null;
		expFactors = null;
	}

	/**
	 * Sets up the polynomial scaling with before determined coefficients
	 * 
	 * @param quadratic
	 *            the quadratic coefficient -
	 * @param cubic
	 *            the cubic coefficient - don't put a negative coefficient or
	 *            bizarre behavior (like maxima) are possible
	 */
	public void setPolynomialScaling(float quadratic, float cubic) {

		float coeff[] = { 0, 0, quadratic, cubic };
		polyFactors = coeff;
		logFactors = null;
		expFactors = null;
	}

	/**
	 * @return true if polynomial scaling has been turned on for this module
	 * @see #setPolynomialScaling
	 */
	public boolean isPolynomialScaling() {

		return polyFactors != null;
	}


	public HeightField extractHeightField(Vector3f planeNormal, Vector4f pointInPlane, int xRes, int yRes) {

		return null;
	}

	/**
	 * Turns on a sphere model.
	 * 
	 * @param slices
	 *            slices along z-axis (lines of longitude in total)
	 * @param stacks
	 *            stacks along x-axis (lines of latitude in total)
	 */
	public void useSphereModel(int slices, int stacks) {

		model = Model.SPHERE;
		modelDoubles = null;
		modelInts = new int[2];
		modelInts[0] = slices;
		modelInts[1] = stacks;
		regenerateModels = true;

		// The display list is rebuilt only after the model and its parameters are assigned.
		recompileDisplayList();
	}

	/**
	 * Turns on cone model and sets its properties.
	 * 
	 * @param baseToHeightRatio
	 *            the ratio of the radius of the base to the cone's height
	 * @param slices
	 *            slices along axis (z-axis)
	 * @param stacks
	 *            slices along radii (x-axis)
	 */
	public void useConeModel(double baseToHeightRatio, int slices, int stacks) {

		model = Model.CONE;
		modelDoubles = new double[2];
		modelInts = new int[2];
		// Both dimensions are normalized so the larger of base radius and height is 1. A ratio of
		// 2 gives base 1 and height 0.5; a ratio of 0.5 gives base 0.5 and height 1.
		if (baseToHeightRatio > 1) {
			modelDoubles[0] = 1;
			modelDoubles[1] = 1 / baseToHeightRatio;
		} else {
			modelDoubles[0] = baseToHeightRatio;
			modelDoubles[1] = 1;
		}
		modelInts[0] = slices;
		modelInts[1] = stacks;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on torus model and sets properties.
	 * 
	 * @param innerToOuterRadiusRatio
	 *            the ratio of the inner radius to the outer radius
	 * @param nsides
	 *            number of sides around inner ring
	 * @param rings
	 *            number of sides around outer ring
	 */
	public void useTorusModel(double innerToOuterRadiusRatio, int nsides, int rings) {

		model = Model.TORUS;
		modelDoubles = new double[2];
		modelInts = new int[2];
		// The outer radius is fixed at 1. A ratio of 0.25 passes 0.75 and 1 to glutSolidTorus.
		modelDoubles[0] = 1.0 - innerToOuterRadiusRatio;
		modelDoubles[1] = 1;
		modelInts[0] = nsides;
		modelInts[1] = rings;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on a cube model.
	 */
	public void useCubeModel() {

		model = Model.CUBE;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on a teapot model.
	 */
	public void useTeapotModel() {

		model = Model.TEAPOT;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on the dodecahedron model.
	 */
	public void useDodecahedronModel() {

		model = Model.DODECAHEDRON;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on the icosahedron model.
	 */
	public void useIcosahedronModel() {

		model = Model.ICOSAHEDRON;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on the octahedron model.
	 */
	public void useOctahedronModel() {

		model = Model.OCTAHEDRON;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Turns on the tetrahedron model.
	 */
	public void useTetrahedronModel() {

		model = Model.TETRAHEDRON;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();
	}

	/**
	 * Allows for a user-defined drawing model. {@code verticies} is an array
	 * of verticies which are drawn as a <code>GL_POLYGON</code>, so only
	 * convex shapes will be displayed properly - any other geometry must be
	 * tessellated.
	 * 
	 * @param verticies
	 *            An two-dimensional array of floats of the size [n][threeElem?3:4],
	 *            defining [n] verticies, either by 3 or 4 elements.
	 * @throws SDDMException
	 *             for invalid vertex definitions (too many or too few elements)
	 */
	public void useCustomModel(float[][] verticies) throws SDDMException {

		// Each vertex is stored with four elements; a three-element vertex gets w = 1, so {1,2,3}
		// becomes {1,2,3,1}.
		float[][] modelVerticies = new float[verticies.length][4];
		for (int i = 0; i < verticies.length; i++) {
			float[] f = verticies[i];
			if (f.length == 3) {
				modelVerticies[i][0] = verticies[i][0];
				modelVerticies[i][1] = verticies[i][1];
				modelVerticies[i][2] = verticies[i][2];
				modelVerticies[i][3] = 1;
			} else if (f.length == 4) {
				modelVerticies[i][0] = verticies[i][0];
				modelVerticies[i][1] = verticies[i][1];
				modelVerticies[i][2] = verticies[i][2];
				modelVerticies[i][3] = verticies[i][3];

			} else {
				// A vertex of any other length ends the copy with this exception, and the module
				// keeps its old model.
				throw new SDDMException("Supplied vertex is not 3 or 4 elements long.");
			}

		}
		model = Model.CUSTOM;
		this.modelVerticies = modelVerticies;
		modelDoubles = null;
		modelInts = null;
		regenerateModels = true;

		recompileDisplayList();

	}

	/**
	 * @return a copy of the custom model data
	 */
	public float[][] getCustomModel() {

		// Only the outer array is new; each row is the same array object held in modelVerticies.
		// If no custom model was ever set, modelVerticies is null and this throws
		// NullPointerException.
		return modelVerticies.clone();
	}

	/**
	 * @return the model
	 */
	public Model getModelType() {

		return model;
	}

	/**
	 * Sets the map - use carefully. This will set the map equal to the map
	 * given.
	 * 
	 * @see #getMap
	 * @param newMap
	 *            the new map for this module
	 */
	void setMap(PointMap<Number> newMap) {

		// Both references must change together so that value lookups here and drawing in the
		// superclass use the same map.
		map = newMap;
		list = newMap;
	}

	/**
	 * @return a reference to the map stored in this module.
	 * @see #setMap
	 */
	PointMap<Number> getMap() {

		return map;
	}

	/**
	 * @return Returns a nice string describing this module.
	 */
	public static String moduleTitle() {

		return "Scalar 3D Drawing Module";
	}

	/**
	 * Creates a module from command-line arguments, the valid command-line
	 * switches are
	 * <ul>
	 * <li>{@code -f <filename>} the file containing point and value data</li>
	 * <li>{@code -g <granularity>} The spacing between point (where x
	 * and y are in indicies and not real values).</li>
	 * </ul>
	 * 
	 * @param modName
	 *            the name of the module to load
	 * @param switchMap
	 *            the map of module-specific switches that contain their
	 *            arguments
	 * @param args
	 *            the entire array of commands
	 * @param camera
	 *            the camera for this module to use.
	 * @throws ParsingException
	 *             if the file can not be loaded
	 */
	public static SDDModule makeModuleFromArgs(String modName, HashMap<String, Integer> switchMap, String[] args,
			StereoCamera camera) throws ParsingException {

		// Returns null for any name other than s3m or scalar3dmodule.
		if (!(modName.equals("s3m") || modName.equals("scalar3dmodule")))
			return null;

		PointMap<Float> points = null;
		Scalar3DModule s3m = null;

		// load the file
		Integer fileIndx = switchMap.remove("-f");
		if (fileIndx == null)
			fileIndx = switchMap.remove("-file");
		if (fileIndx == null || fileIndx + 1 >= args.length)
			throw new ParsingException("No data file provided for Scalar3DModule");

		// switchMap gives the index of the switch itself in args, so the file name is the next
		// argument. The switch is removed from switchMap whether it was given as -f or -file.
		File f = new File(args[fileIndx + 1]);
		boolean threeElement = true;
		boolean field = false;
		// see if file is 3- or 4- element formatted
		if (args.length > fileIndx + 2 && args[fileIndx + 2].equals("four"))
			threeElement = false;
		// The two arguments after the file name may hold "four" and "field" in either order.
		// Without them, the file is read as three-element data that is not a field.
		if (args.length > fileIndx + 2 && args[fileIndx + 2].equals("field"))
			field = true;
		if (args.length > fileIndx + 3 && args[fileIndx + 3].equals("four"))
			threeElement = false;
		if (args.length > fileIndx + 3 && args[fileIndx + 3].equals("field"))
			field = true;

		// A load failure shows a dialog and continues with an empty module. Only a missing file
		// switch or a bad granularity raises ParsingException.
		try {
			points = PointMap.loadPointsAndFloatsFromFile(f, threeElement, field);
			s3m = new Scalar3DModule(points, camera);
		} catch (FileFormatException e) {

			JOptionPane.showMessageDialog(null, "File is not corect format:" + e.getMessage() + " Using empty PointMap",
					"File Incorrect Format", JOptionPane.ERROR_MESSAGE);
			s3m = new Scalar3DModule(camera);
		} catch (FileNotFoundException e) {

			JOptionPane.showMessageDialog(null, "No File With Name " + f + ", using empty PointMap", "File Not Found",
					JOptionPane.ERROR_MESSAGE);
			s3m = new Scalar3DModule(camera);
		}

		// everything below operates on the Scalar3DModule already
		// created, to change attributes
		Integer granIndex = switchMap.remove("-g");
		if (granIndex == null)
			granIndex = switchMap.remove("-gran");

		if (granIndex != null) {

			String granStr = null;
			// granStr stays null if the index runs past the end of args, and the message then
			// shows null. Any parse or set failure is wrapped with its cause.
			try {
				granStr = args[granIndex + 1];
				s3m.setGranularity(Integer.valueOf(granStr));
			} catch (Exception e) {
				throw new ParsingException("Couldn't understand granularity command " + granStr + ":" + e.getMessage(),
						e);
			}
		}

		return s3m;
	}

}
