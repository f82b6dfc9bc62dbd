package sddm.data;

import java.util.Vector;

import sddm.SDDMException;

/**
 * ParametricSystem is a 1, 2, or 3 coupled differential equation, parametric system that can
 * be iterated to generate the solutions (x(t), y(t), z(t), and/or w(t)).
 * @see ParametricGenerator
 * @see DefaultLinearGenerator Example of the ParametricGenerator interface for coupled,
 * first-order linear DEs.
 */
public class ParametricSystem {
	private PointList points;
	private ParametricGenerator gen;
	private Vector<Float> time;
	private int currIter;
	
	public ParametricSystem(){
		// These constructors compile without a throws clause, so SDDMException is unchecked and a
		// generator with mismatched initial conditions fails at construction as a runtime
		// exception.
		this(new DefaultLinearGenerator());
	}
	
	public ParametricSystem(float deltaX, float deltaY, float deltaZ){
		this(new DefaultLinearGenerator(deltaX, deltaY, deltaZ));
	}
	
	public ParametricSystem(float deltaX, float deltaY, float deltaZ, float deltaT){
		this(new DefaultLinearGenerator(deltaX, deltaY, deltaZ, deltaT));
	}
	
	public ParametricSystem(float deltaX, float deltaY, float deltaZ, float x0, float y0, float z0){
		this(new DefaultLinearGenerator(deltaX, deltaY, deltaZ, x0, y0, z0));
	}
	
	/**
	 * @param deltaX The x-component of the vector field that is followed by the first point.
	 * @param deltaY The y-component of the vector field that is followed by the first point.
	 * @param deltaZ The z-component of the vector field that is followed by the first point.
	 * @param deltaT The time step size that is followed by the first point.
	 * @param x0 The initial x-coordinate for the first point.
	 * @param y0 The initial y-coordinate for the first point.
	 * @param z0 The initial z-coordinate for the first point.
	 * @param t0 The initial time for the first point.
	 */
	public ParametricSystem(float deltaX, float deltaY, float deltaZ, float deltaT, float x0, float y0, float z0, float t0){
		this(new DefaultLinearGenerator(deltaX, deltaY, deltaZ, deltaT, x0, y0, z0, t0));
	}
	
	/**
	 * Constructs a new ParametricSystem with a given ParametricGenerator.
	 * @param gen The generator to use.
	 * @throws SDDMException Thrown if gen is invalid.
	 */
	public ParametricSystem(ParametricGenerator gen) throws SDDMException{
		// gen must be set before addICs, which reads the initial conditions from it, and time must
		// exist before addICs appends to it.
		this.gen = gen;
		points = new PointList();
		time = new Vector<Float>();
		// time begins with this 0 entry, ahead of the generator's initial times.
		time.add(0f);
		addICs();
		currIter = 0;
	}
	
	/*
	 * Reads in the initial points from the generator
	 */
	private void addICs() throws SDDMException{
		float[] xs = gen.initialXs();
		float[] ys = gen.initialYs();
		float[] zs = gen.initialZs();
		float[] ws = gen.initialWs();
		float[] ts = gen.initialTs();
		// Every pair is compared, which amounts to all five arrays having xs.length entries. Empty
		// arrays pass and give a system with no initial points.
		if(! (xs.length == ys.length && xs.length == zs.length && xs.length == ws.length && xs.length == ts.length &&
				ys.length == zs.length && ys.length == ws.length && ys.length == ts.length &&
				zs.length == ws.length && zs.length == ts.length &&
				ws.length == ts.length) ){
			throw new SDDMException("Supplied ParametricGenerator  "
					+ gen.getClass().getName()
					+ " does not have matching numbers of initial conditions in each component");
		}
		for(int i = 0; i < xs.length; i++){
			points.addPoint(xs[i], ys[i], zs[i], ws[i]);
			time.add(ts[i]);
		}
	}
	
	/**
	 * Advances the point list one iteration.
	 */
	public void iterate(){
		// The generator receives the live time vector and point list. Unlike iterate(int), this
		// makes no NaN or infinity check, and the result must have 3 or 4 entries or addPoint
		// throws.
		float[] results = gen.nextIteration(time, points);
		points.addPoint(results);
		currIter++;
	}
	
	/**
	 * Returns the list of points generated this run. For efficiency, this is not a copy.
	 * However, you must NOT modify the points in this list. Doing so will break the system.
	 * You may, however, add points freely.
	 * @return The point list containing the list of generated points (and any pre-existing points).
	 * @see PointList
	 */
	public PointList getPointList(){
		// This is the live list, so points added through it are passed to the generator on the
		// next iteration.
		return points;
	}
	
	/**
	 * During generation this refers to the generation iteration. So 0
	 * means that the system was not iterated at all.
	 * @return The current iteration number that this list is on (first iteration is #1).
	 */
	public int getCurrentIteration(){
		return currIter;
	}
	
	/**
	 * Iterates the requested number of times.
	 * @param numOfIterations The numbers of iterations to perform.
	 * @throws SDDMException Thrown if a float returned by the generator was a NaN, a positive infinity,
	 * or a negative infinity.
	 */
	public void iterate(int numOfIterations) throws SDDMException{
		// The counter i starts at currIter only to offset the loop; the body runs exactly
		// numOfIterations times, and a count of zero or less runs none.
		for(int i = currIter; i < numOfIterations + currIter; i++){
			float[] results = gen.nextIteration(time, points);
			for(float f : results)
				if(Float.isNaN(f) || f == Float.NEGATIVE_INFINITY || f == Float.POSITIVE_INFINITY){
					currIter = i;
					points.getLastPoint();
					throw new SDDMException("Invalid number " + f + " resulted during iteration #" + currIter
							+ " see console for lead-up to breakdown");
				}
			points.addPoint(results);
		}
		currIter += numOfIterations;
	}
	
	/**
	 * Iterates the system through the given time value. In practice, will go until past the given
	 * value (for random, non-uniform generators).
	 * @param tf The ending time of the interval.
	 * @precondition The initial points have been set.
	 * @postcondition The initial points will have remained unchanged.
	 */
	public void generateThrough(float tf){
		// This loop never adds to time itself; it ends only because the generator appends later
		// times to the shared time vector during nextIteration.
		while(time.lastElement() < tf)
			iterate();
	}
	
	/**
	 * Generates the iterations until reaching tf exactly (a valid precondition only for uniform gens).
	 * Uses floating point equality, so may have issues if that is a danger.
	 * @param tf The exact end time of the interval.
	 */
	public void generateUntil(float tf){
		// If the generator's times step past tf without ever equalling it exactly, this loop keeps
		// going.
		while(time.lastElement() != tf)
			iterate();
	}
	
	/**
	 * <p>
	 * Generates a single run using initial points from the generator.
	 * </p><p>
	 * To generate over a range using only initial x, y, or z values use the same method but set more
	 * coordinates equal to the ic coords in the generator than in the calling arguments.
	 * </p>
	 * @param t0 The starting time of the interval.
	 * @param tf The ending time of the interval.
	 * @postcondition The initial points will have remained unchanged.
	 * @throws SDDMException Thrown if more than one t-ic
	 * @see #generateRange(float x0, float y0, float z0, float t0, float tf) generateRange
	 * @see #generateRange(float x0, float y0, float z0, float w0, float t0, float tf) 
	 */
	public void generateRange(float t0, float tf) throws SDDMException{
		// Index 0 of each initial-condition array is read, so the generator needs at least one
		// initial condition per component.
		generateRange(gen.initialXs()[0], gen.initialYs()[0], gen.initialZs()[0], gen.initialWs()[0], t0, tf);
	}
	
	/**
	 * Generates a single run using the points provided for the initial points.
	 * Will use the first element of the w-ics for w0.
	 * @param x0 The initial x of the point list.
	 * @param y0 The initial y of the point list.
	 * @param z0 The initial z of the point list.
	 * @param t0 The starting time of the interval.
	 * @param tf The ending time of the interval.
	 * @postcondition The initial points will have remained unchanged (only x0, y0, z0, w0 and t0 used).
	 * @throws SDDMException Thrown if more than one t-ic
	 * @see #generateRange(float x0, float y0, float z0, float w0, float t0, float tf) generateRange
	 */
	public void generateRange(float x0, float y0, float z0, float t0, float tf) throws SDDMException{
		// w0 comes from index 0 of the generator's w initial conditions, which must therefore not
		// be empty.
		generateRange(x0, y0, z0, gen.initialWs()[0], t0, tf);
	}
	
	/**
	 * Generates a single run using the points provided for the initial points.
	 * Assumes that only one t-IC present in generator.
	 * @param x0 The initial x of the point list.
	 * @param y0 The initial y of the point list.
	 * @param z0 The initial z of the point list.
	 * @param w0 The initial w of the point list.
	 * @param t0 The starting time of the interval.
	 * @param tf The ending time of the interval.
	 * @postcondition The initial points will have remained unchanged (only x0, y0, z0, w0 and t0 used).
	 * @throws SDDMException Thrown if more than one t-ic
	 * @see #generateRange(float x0, float y0, float z0, float t0, float tf) generateRange
	 */
	public void generateRange(float x0, float y0, float z0, float w0, float t0, float tf) throws SDDMException{
		// The check comes before the clears, so a rejected call leaves the current run untouched.
		if(gen.initialTs().length != 1)
			throw new SDDMException("Tried to generate a range with a generator that requires multiple ICs");
		// Both lists are emptied, replacing any earlier run, and only the given x0, y0, z0, w0 and
		// t0 seed the new one.
		points.clear();
		time.clear();
		currIter = 0;
		points.addPoint(x0, y0, z0, w0);
		time.add(t0);
		generateThrough(tf);
	}
	
	/**
	 * Defaults to sorting in an ascending order.
	 */
	public void sortByTime(){
		sortByTime(true);
	}
	
	/**
	 * Not implemented; currently does nothing.
	 * @param ascending Whether to sort in ascending order.
	 */
	public void sortByTime(boolean ascending){
	}
	
	/**
	 * Sets the ParametricGenerator for this list.
	 * @param gen The ParametricGenerator to use to generate the system.
	 * @see ParametricGenerator
	 */
	public void setGen(ParametricGenerator gen){
		// Only the reference changes; the points and times already held are kept, and the new
		// generator continues from them.
		this.gen = gen;
	}
	
	/**
	 * @return The ParametricGenerator that this system is using.
	 */
	public ParametricGenerator getGen(){
		return gen;
	}
	
	/**
	 * Convenience method. Returns the current size of the PointList
	 * that this ParametricSystem contains.
	 * @return The number of elements in the contained PointList.
	 * @see PointList#size() The use of this method.
	 */
	public int size(){
		// Initial points are counted as well as generated ones.
		return points.size();
	}
	
	public String toString(){
		String pStr = points.toString();
		return "Parametric System with generator " + gen.toString()
				+ "\nOn iteration #" + currIter + ". Point list:\n" + pStr;
	}
}
