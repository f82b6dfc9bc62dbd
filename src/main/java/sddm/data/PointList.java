package sddm.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Scanner;

import sddm.FileFormatException;
import sddm.SDDMException;

/**
 * Every stored point is a 4-element float array; input with three components is stored with w = 1.
 */
public class PointList implements Iterable<float[]>, Cloneable{
	//Class is a list of 4-component points (x, y, z, w) with associated functionality and statistical methods.
	protected ArrayList<float[]> list = new ArrayList<float[]>();
	/**
	 * Three entries per component in x, y, z, w order: min, max, average. So the y maximum is
	 * stats[4] and the w average is stats[11]. Methods that add, clear or move points set it to
	 * null so it is rebuilt on the next query.
	 */
	float[] stats;
	
	/**
	 * Constructs a new, empty point list.
	 */
	public PointList(){}
	
	/**
	 * Constructs a new PointList with the given points.
	 * @param points The point array that will be loaded (in order) into this point list.
	 * Must be nx3 or nx4 float-valued (x-value, y-value, z-value, optional w-value).
	 * @throws SDDMException Thrown if points contains arrays that do not have 3 or 4 elements.
	 */
	public PointList(float[][] points) {
		// setPoints declares SDDMException but this constructor does not, so the exception is
		// unchecked and a bad row fails construction.
		setPoints(points);
	}
	
	/**
	 * Constructs a new PointList with the points contained in the given file. Appropriate for a
	 * csv, txt, or other delimited text format. This constructor defaults to loading a
	 * 3-element file (x, y, z all given).
	 * @param pointFile The file containing the points. Points must be in groups of three.
	 * @throws FileFormatException Thrown if the point delimiter in file does not divide 3 evenly.
	 * @throws FileNotFoundException Thrown if pointFile could not be located.
	 */
	public PointList(File pointFile) throws FileFormatException, FileNotFoundException{
		loadPointsFromFile(pointFile);
	}
	
	/**
	 * Constructs a new PointList with the points contained in the given file. Appropriate for a
	 * csv, txt, or other delimited text format.
	 * @param pointFile The file containing the points. Points must be in groups of three or four.
	 * @param threeElements Whether or not the file contains 3 point types. True if file contains
	 * groups of 3, false if all points have 4 elements.
	 * @throws FileFormatException Thrown if the point delimiter in file does not divide 3 or 4 evenly.
	 * @throws FileNotFoundException Thrown if pointFile could not be located.
	 */
	public PointList(File pointFile, boolean threeElements) throws FileFormatException, FileNotFoundException{
		loadPointsFromFile(pointFile, threeElements);
	}
	
	/**
	 * Specialized constructor from a PointSet. Allows PointList to be a relatively
	 * cheap type of transformation in PointSet.
	 * @param ps The set whose points are copied into this list.
	 */
	PointList(PointSet ps){
		// addPoint copies each point, so this list shares no arrays with ps.
		this();
		for(float[] f : ps)
			addPoint(f);
	}
	
	/**
	 * Converts this set into a PointSet.
	 * @return A PointSet with the same elements as the PointList of this one.
	 */
	public PointSet toSet() {
		return new PointSet(this);
	}
	
	/**
	 * Convenience method to return the number of points in this list. Allows use of
	 * PointList with standard Collection methods.
	 * @return The number of elements in this PointList.
	 */
	public int size(){
		return list.size();
	}
	
	/**
	 * Checks if the desired point list is empty.
	 * @return true if there are no elements is list, false otherwise.
	 */
	public boolean isEmpty(){
		return list.isEmpty();
	}
	
	/**
	 * Clears all entries from the point list.
	 * @postcondition The point list is empty.
	 */
	public synchronized void clear(){
		list.clear();
		stats = null;
	}
	
	/**
	 * Sets point at index i in the point list. Override previous value at that index.
	 * @param point The point to which the element is set.
	 * @postcondition The point at index i in the list is set.
	 */
	public synchronized void setPoint(int i, float[] point) throws SDDMException, IndexOutOfBoundsException{
		// A 4-element array is stored as is, not copied, so the caller must not change it
		// afterwards; a 3-element one is copied into a new array with w set to 1.
		stats = null;
		if(point.length == 4)
			list.set(i, point);
		else if(point.length == 3){
			float[] newPt = new float[4];
			newPt[0] = point[0]; newPt[1] = point[1]; newPt[2] = point[2]; newPt[3] = 1f;
			list.set(i, newPt);
		}
		else{
			throw new SDDMException("Tried to set point in " +
		            "PointList that does not have 3 or 4 elements.");
		}
	}
	
	/**
	 * Sets point at index i in the point list. Override previous value at that index.
	 * Assumes w-value is 1 (will cause problems if trying to use point list in
	 * non-homogeneous contexts). 
	 * @param i Index of the point
	 * @param x X-component of the point
	 * @param y Y-component of the point
	 * @param z Z-component of the point
	 * @postcondition The point at index i in the list is set.
	 */
	public synchronized void setPoint(int i, float x, float y, float z) throws IndexOutOfBoundsException{
		float[] point = new float[4];
		point[0] = x; point[1] = y; point[2] = z; point[3] = 1f;
		list.set(i, point);
		stats = null;
	}
	
	/**
	 * Sets point at index i in the point list. Override previous value at that index.
	 * @param w W-component of the point
	 * @postcondition The point at index i in the list is set.
	 */
	public synchronized void setPoint(int i, float x, float y, float z, float w) throws IndexOutOfBoundsException{
		float[] point = new float[4];
		point[0] = x; point[1] = y; point[2] = z; point[3] = w;
		list.set(i, point);
		stats = null;
	}
	
	/**
	 * Sets all points in this point list at once, using the given 2-d array. Each row
	 * is a single point. The point is retrieved with the second (array-level)
	 * dimension.
	 * @param points The point array that will be loaded (in order) into this point list.
	 * Must be nx3 or nx4 float-valued (x-value, y-value, z-value, optional w-value).
	 * @postcondition This point list contains only the points in array points (with x,y,z corresponding
	 * 		to columns 0, 1, and 2, respectively).
	 * @throws SDDMException Thrown if points contains arrays that do not have 3 or 4 elements.
	 */
	public synchronized void setPoints(float[][] points) throws SDDMException{
		// The list is cleared first; if a row has the wrong length, the exception leaves only the
		// rows before it.
		list.clear();
		for(float[] f : points)
			addPoint(f);
		stats = null;
	}
	
	/**
	 * Adds the points from the given array to this list. The first dimension indicates which
	 * point is being addressed and the second dimension should be either 3 or 4 (part of a point). Assumes
	 * that points are being added in the order of the array. Existing points are retained.
	 * @param points The point array that will be loaded (in order) into this point list.
	 * @postcondition This point list contains the original points and the new ones.
	 * @throws SDDMException Thrown if the points in the given array do not have 3 or 4 elements.
	 */
	public synchronized void addPoints(float[][] points) throws SDDMException{
		for(float[] f : points)
			addPoint(f);
		stats = null;
	}
	
	/**
	 * Loads points from the specified file into this PointList.
	 * @param pointFile The file containing the points. Points must be in groups of three and must
	 * occur in the order x-y-z.
	 * @postcondition This PointList will contain the points found in the specified file. These
	 * points will be added to the existing contents of this PointList.
	 * @throws FileFormatException Thrown if the point delimiter in file does not divide 3 evenly.
	 * @throws FileNotFoundException Thrown if pointFile could not be located.
	 */
	public void loadPointsFromFile(File pointFile) throws FileFormatException, FileNotFoundException{
		loadPointsFromFile(pointFile, true);
	}
	
	/**
	 * Loads points from the specified file into this PointList.
	 * @param pointFile The file containing the points. Points must be in groups of three or
	 * groups of four. The components of the points be in the order x-y-z, or x-y-z-w.
	 * Which order it is will depend on whether the file is a three-element (x,y,z)
	 * or four element (x, y, z, w).
	 * @param threeElements Whether or not the file is a three-element or four-element
	 * file.
	 * @postcondition This PointList will contain the points found in the specified file. These
	 * points will be added to the existing contents of this PointList.
	 * @throws FileFormatException Thrown if the point delimiter in file does not divide 3 or 4 evenly.
	 * @throws FileNotFoundException Thrown if pointFile could not be located.
	 */
	public void loadPointsFromFile(File pointFile, boolean threeElements) throws FileFormatException, FileNotFoundException{
		// Reading stops at the first token that is not a float, so anything after it is ignored.
		// Points read before a format error remain in the list.
		Scanner s = new Scanner(pointFile);
		try{
			if(threeElements)
				while(s.hasNextFloat()){
					float x = s.nextFloat();
					float y = s.nextFloat();
					if(!s.hasNextFloat())
						throw new FileFormatException("Number of elements in point list file not divisible by 3.");
					float z = s.nextFloat();
					addPoint(x, y, z);
				}
			else //4 Element
				while(s.hasNextFloat()){
					float x = s.nextFloat();
					float y = s.nextFloat();
					float z = s.nextFloat();
					if(!s.hasNextFloat())
						throw new FileFormatException("Number of elements in point list file not divisible by 4.");
					float w = s.nextFloat();
					addPoint(x, y, z, w);
				}
		}catch(NoSuchElementException e){
			throw new FileFormatException("Number of elements in point list file not divisible by " + (threeElements ? 3 : 4) + ".", e);
		}finally{
			s.close();
		}
		stats = null;
	}
	
	/**
	 * Adds the points from the array to this list.
	 * @param point The element that will be added to the point list. It must be 3 or 4 elements long.
	 * @postcondition The point is appended to this point list.
	 * @throws SDDMException Thrown if the point does not have 3 or 4 elements.
	 */
	public synchronized void addPoint(float[] point) throws SDDMException{
		// Either branch copies the values into a fresh array, so the caller may reuse or change
		// its own array afterwards.
		if(point.length == 4)
			addPoint(point[0], point[1], point[2], point[3]);
		else if(point.length == 3)
			addPoint(point[0], point[1], point[2]);
		else
			throw new SDDMException("tried to load " +
		            "point that is not 3 or 4 elements");
		stats = null;
	}
	
	/**
	 * Adds a point to the point list. Will assume w is 1 for homogeneous coordinates.
	 * @param x X-component of the point
	 * @param y Y-component of the point
	 * @param z Z-component of the point
	 * @postcondition The point is appended to this point list.
	 */
	public synchronized void addPoint(float x, float y, float z){
		float[] element = new float[4];
		element[0] = x;
		element[1] = y;
		element[2] = z;
		element[3] = 1f;
		list.add(element);
		stats = null;
	}
	
	/**
	 * Adds a point to the point list.
	 * @param x X-component of the point
	 * @param y Y-component of the point
	 * @param z Z-component of the point
	 * @param w W-component of the point
	 * @postcondition The point is appended to this point list.
	 */
	public synchronized void addPoint(float x, float y, float z, float w){
		float[] element = new float[4];
		element[0] = x;
		element[1] = y;
		element[2] = z;
		element[3] = w;
		list.add(element);
		stats = null;
	}
	
	/**
	 * Removes the point at the given index and returns it.
	 * @param index The index of the point to remove. Zero-based.
	 * @return The point that was removed from the point list.
	 * @throws IndexOutOfBoundsException Thrown if i < 0 or >= size().
	 * @see ArrayList#remove(int) How this method works.
	 */
	public float[] removePoint(int index) throws IndexOutOfBoundsException{
		stats = null;
		return list.remove(index);
	}
	
	/**
	 * Finds the index of the last occurrence of the given point. Returns -1
	 * if the point is not included in this point list.
	 * @param x X-component of the point
	 * @param y Y-component of the point
	 * @param z Z-component of the point
	 * @return The index of the last occurrence of the given point. If the point is not
	 * in the PointList, returns -1.
	 * @see #indexOf(float[]) The indexOf method
	 */
	public int indexOf(float x, float y, float z){
		// The whole list is scanned and the last match kept. Comparison uses float ==, so a NaN
		// coordinate never matches and 0.0 matches -0.0.
		int index = -1;
		for(int i = 0; i < list.size(); i++){
			float[] f = list.get(i);
			if(f[0] == x && f[1] == y && f[2] == z)
				index = i;
		}
		return index;
	}
	
	/**
	 * Finds the index of the last occurrence of the given point. Returns -1
	 * if the point is not included in this point list.
	 * @param x X-component of the point
	 * @param y Y-component of the point
	 * @param z Z-component of the point
	 * @param w W-component of the point
	 * @return The index of the last occurrence of the given point. If the point is not
	 * in the PointList, returns -1.
	 * @see #indexOf(float[]) The indexOf method
	 */
	public int indexOf(float x, float y, float z, float w){
		int index = -1;
		for(int i = 0; i < list.size(); i++){
			float[] f = list.get(i);
			if(f[0] == x && f[1] == y && f[2] == z && f[3] == w)
				index = i;
		}
		return index;
	}
	
	/**
	 * Finds the index of the last occurrence of the given point. Returns -1
	 * if the point is not included in this point list.
	 * @param point The point to look for. May be 3 or 4 coordinates (w is only compared if given).
	 * @return The index of the last occurrence of the given point. If the point is not
	 * in the PointList, returns -1.
	 * @throws SDDMException Thrown if point is not 3 or 4 elements.
	 */
	public int indexOf(float[] point) throws SDDMException{
		// A 3-element query ignores w, so points that differ only in w all match and the last one
		// wins.
		if(point.length == 3){
			int index = -1;
			for(int i = 0; i < list.size(); i++){
				float[] f = list.get(i);
				if(f[0] == point[0] && f[1] == point[1] && f[2] == point[2])
					index = i;
			}
			return index;
		}else if(point.length == 4){
			int index = -1;
			for(int i = 0; i < list.size(); i++){
				float[] f = list.get(i);
				if(f[0] == point[0] && f[1] == point[1] && f[2] == point[2] && f[3] == point[3])
					index = i;
			}
			return index;
		}else
			throw new SDDMException("Tried to find index of array that did not have 3 or 4 elements.");
	}
	
	/**
	 * Retrieves the point at index i in the point list. For efficiency, this is not a copy.
	 * You must NOT modify the values in the array. Doing so will break the system.
	 * @param index Index of the desired point.
	 * @return The point located at index i in the point list.
	 * @see #copyPoint(int) Copies the point (safe for editing).
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float[] getPoint(int index) throws IndexOutOfBoundsException{
		return list.get(index);
	}
	
	/**
	 * Convenience method. Returns the point with the highest time value (highest iteration number).
	 * @return The last point in the list. If the ParametricSystem has just been initialized, will 
	 * be the last initial condition.
	 */
	public float[] getLastPoint(){
		// On an empty list this throws IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}
	
	/**
	 * Returns a copy of point at index i in the point list. Safe for editing.
	 * @param index The index of the desired point.
	 * @return A copy of the point located at index i in the point list.
	 * @see #getPoint(int) Returns a reference to the point.
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float[] copyPoint(int index){
		// Cloning a float[] copies its values, so edits to the copy leave the list untouched.
		return list.get(index).clone();
	}
	
	/**
	 * Retrieves the desired point's x-value from the underlying array. Using with
	 * this with an iterator will allow random access with improved efficiency over
	 * copying itself.
	 * @param i The index of the desired x-value's point.
	 * @return The x-value of the point located at index i in the point list.
	 * @see #getY(int) getY
	 * @see #getZ(int) getZ
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float getX(int i) throws IndexOutOfBoundsException{
		return list.get(i)[0];
	}
	
	/**
	 * Retrieves the desired point's y-value from the underlying array. Using with
	 * this with an iterator will allow random access with improved efficiency over
	 * copying itself.
	 * @param i The index of the desired y-value's point.
	 * @return The y-value of the point located at index i in the point list.
	 * @see #getX(int) getX
	 * @see #getZ(int) getZ
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float getY(int i) throws IndexOutOfBoundsException{
		return list.get(i)[1];
	}
	
	/**
	 * Retrieves the desired point's z-value from the underlying array. Using with
	 * this with an iterator will allow random access with improved efficiency over
	 * copying itself.
	 * @param i The index of the desired z-value's point.
	 * @return The z-value of the point located at index i in the point list.
	 * @see #getX(int) getX
	 * @see #getY(int) getY
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float getZ(int i) throws IndexOutOfBoundsException{
		return list.get(i)[2];
	}
	
	/**
	 * Retrieves the desired point's w-value from the underlying array. Using with
	 * this with an iterator will allow random access with improved efficiency over
	 * copying itself.
	 * @param i The index of the desired w-value's point.
	 * @return The w-value of the point located at index i in the point list.
	 * @see #getX(int) getX
	 * @see #getY(int) getY
	 * @throws IndexOutOfBoundsException Thrown if i > the number of points in this point list.
	 */
	public float getW(int i) throws IndexOutOfBoundsException{
		return list.get(i)[3];
	}
	
	/**
	 * Returns an iterator of the point list. The iterator returns references to the point list elements
	 * themselves, not copies.
	 * @return An iterator over the point list.
	 */
	public Iterator<float[]> iterator(){
		return list.iterator();
	}
	
	/**
	 * Returns an iterator that returns the x-elements of each point, iterating
	 * through the list in order.
	 * @return The x-component iterator.
	 */
	public Iterator<Float> xIterator(){
		return new ElemIter(0);
	}
	
	/**
	 * Returns an iterator that returns the y-elements of each point, iterating
	 * through the list in order.
	 * @return The y-component iterator.
	 */
	public Iterator<Float> yIterator(){
		return new ElemIter(1);
	}
	
	/**
	 * Returns an iterator that returns the z-elements of each point, iterating
	 * through the list in order.
	 * @return The z-component iterator.
	 */
	public Iterator<Float> zIterator(){
		return new ElemIter(2);
	}
	
	/**
	 * Returns an iterator that returns the w-elements of each point, iterating
	 * through the list in order.
	 * @return The w-component iterator.
	 */
	public Iterator<Float> wIterator(){
		return new ElemIter(3);
	}
	
	/**
	 * Moves each point a small amount in a random direction. Each perturbation is
	 * independent.
	 * @param scale The maximum amount each component is shifted.
	 * @param doW Whether or not to perturb the w-coordinate, too.
	 * @param rand The random number generator used for the shifts.
	 * @postcondition Each x, y, and z element (and w if doW) is shifted by an amount
	 * less than or equal to scale in a random direction.
	 */
	public void randomPerturbation(float scale, boolean doW, Random rand){
		// Points are changed in place, so arrays already handed out by getPoint or the iterators
		// show the new values.
		for(float[] f : list){
			// 2 * nextFloat() - 1 lies in [-1, 1), so each shift is in [-scale, scale); with scale
			// 0.5 and a draw of 0.75 the shift is +0.25.
			f[0] = f[0] + scale * (2f * rand.nextFloat() - 1f);
			f[1] = f[1] + scale * (2f * rand.nextFloat() - 1f);
			f[2] = f[2] + scale * (2f * rand.nextFloat() - 1f);
			if(doW){
				f[3] = f[3] + scale * (2f * rand.nextFloat() - 1f);
			}
		}
		stats = null;
	}
	
	/**
	 * Moves each point a small amount in a random direction. Uses the given seed, so
	 * repeated calls with the same seed on the same points give the same shifts.
	 * @param scale The maximum amount each component is shifted.
	 * @param doW Whether or not to perturb the w-coordinate, too.
	 * @param seed The random seed to use for random perturbation calculations.
	 * @postcondition Each x, y, and z element (and w if doW) is shifted by an amount
	 * less than or equal to scale in a random direction.
	 */
	public void randomPerturbation(float scale, boolean doW, long seed){
		// Draws are taken x, y, z, then w for each point in list order, so the same seed repeats
		// the shifts only for the same list order and the same doW.
		randomPerturbation(scale, doW, new Random(seed));
	}
	
	/**
	 * Moves each point a small amount in a random direction. Generates its own seed.
	 * @param scale The maximum amount each component is shifted.
	 * @param doW Whether or not to perturb the w-coordinate, too.
	 * @postcondition Each x, y, and z element (and w if doW) is shifted by an amount
	 * less than or equal to scale in a random direction.
	 */
	public void randomPerturbation(float scale, boolean doW){
		randomPerturbation(scale, doW, new Random());
	}
	
	/**
	 * @return The minimum x-coordinate among points in this point list.
	 */
	public float getXMin(){
		if(stats == null)
			makeStats();
		return stats[0];
	}
	
	/**
	 * @return The maximum x-coordinate among points in this point list.
	 */
	public float getXMax(){
		if(stats == null)
			makeStats();
		return stats[1];
	}
	
	/**
	 * @return The average x-coordinate among points in this point list.
	 */
	public float getXAvg(){
		if(stats == null)
			makeStats();
		return stats[2];
	}
	
	/**
	 * @return The minimum y-coordinate among points in this point list.
	 */
	public float getYMin(){
		if(stats == null)
			makeStats();
		return stats[3];
	}
	
	/**
	 * @return The maximum y-coordinate among points in this point list.
	 */
	public float getYMax(){
		if(stats == null)
			makeStats();
		return stats[4];
	}
	
	/**
	 * @return The average y-coordinate among points in this point list.
	 */
	public float getYAvg(){
		if(stats == null)
			makeStats();
		return stats[5];
	}
	
	/**
	 * @return The minimum z-coordinate among points in this point list.
	 */
	public float getZMin(){
		if(stats == null)
			makeStats();
		return stats[6];
	}
	
	/**
	 * @return The maximum z-coordinate among points in this point list.
	 */
	public float getZMax(){
		if(stats == null)
			makeStats();
		return stats[7];
	}
	
	/**
	 * @return The average z-coordinate among points in this point list.
	 */
	public float getZAvg(){
		if(stats == null)
			makeStats();
		return stats[8];
	}
	
	/**
	 * @return The minimum w-coordinate among points in this point list.
	 */
	public float getWMin(){
		if(stats == null)
			makeStats();
		return stats[9];
	}
	
	/**
	 * @return The maximum w-coordinate among points in this point list.
	 */
	public float getWMax(){
		if(stats == null)
			makeStats();
		return stats[10];
	}
	
	/**
	 * @return The average w-coordinate among points in this point list.
	 */
	public float getWAvg(){
		if(stats == null)
			makeStats();
		return stats[11];
	}
	
	/**
	 * @return The maximum coordinate in this point list (any coordinate, any component).
	 */
	public float getMaxMax(){
		if(stats == null)
			makeStats();
		// The largest of the four per-component maxima, w included.
		return Math.max(Math.max(stats[10], stats[7]), Math.max(stats[4], stats[1]));
	}
	
	/**
	 * @return The minimum coordinate in this point list (any coordinate, any component).
	 */
	public float getMinMin(){
		if(stats == null)
			makeStats();
		// The smallest of the four per-component minima, w included.
		return Math.min(Math.min(stats[9], stats[6]), Math.min(stats[3], stats[0]));
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer("Point List with Elements:\n");
		for(float[] f : list){
			sb.append(f[0]);
			sb.append(", ");
			sb.append(f[1]);
			sb.append(", ");
			sb.append(f[2]);
			sb.append(", ");
			sb.append(f[3]);
			sb.append('\n');
		}
		return sb.toString();
	}
	
	public boolean equals(Object obj){
		boolean b = false;
		if(obj instanceof PointList){
			PointList plo = (PointList) obj;
			// ArrayList.equals compares the float[] elements with array equals, which is identity,
			// so two lists are equal only when they hold the same array objects; equal coordinates
			// in distinct arrays do not count.
			b = list.equals(plo.list);
		}
		return b;
	}
	
	public int hashCode(){
		// Array hash codes are identity-based too, which keeps this consistent with equals.
		return list.hashCode();
	}
	
	public PointList clone(){
		PointList ret = new PointList();
		for(float[] f : list){
			ret.addPoint(f); //addPoint copies the values into a new array
		}
			// The cached statistics stay valid for the clone because it holds the same values in
			// the same order.
			if(stats != null)
				ret.stats = stats.clone();
			else
				ret.stats = null;
		return ret;
	}
	
	/*
	 * Computes the minimum, maximum and average of each component.
	 */
	private void makeStats(){
		stats = new float[12];
		// Minima start at the largest float, and maxima at -Float.MAX_VALUE rather than
		// Float.MIN_VALUE, which is the smallest positive float. Any finite coordinate replaces
		// them.
		stats[9] = stats[6] = stats[3] = stats[0] = Float.MAX_VALUE;
		stats[10] = stats[7] = stats[4] = stats[1] = -Float.MAX_VALUE;
		stats[11] = stats[8] = stats[5] = stats[2] = 0f;
		for(float[] point : list){
			if(point[0] < stats[0]) stats[0] = point[0];
			if(point[0] > stats[1]) stats[1] = point[0];
			stats[2] += point[0];
			if(point[1] < stats[3]) stats[3] = point[1];
			if(point[1] > stats[4]) stats[4] = point[1];
			stats[5] += point[1];
			if(point[2] < stats[6]) stats[6] = point[2];
			if(point[2] > stats[7]) stats[7] = point[2];
			stats[8] += point[2];
			if(point[3] < stats[9]) stats[9] = point[3];
			if(point[3] > stats[10]) stats[10] = point[3];
			stats[11] += point[3];
		}
		// For x values 1 and 3 the sum is 4 and the average 2. On an empty list the minima stay at
		// Float.MAX_VALUE, the maxima at -Float.MAX_VALUE, and 0/0 makes every average NaN.
		stats[2] = stats[2] / (float)list.size();
		stats[5] = stats[5] / (float)list.size();
		stats[8] = stats[8] / (float)list.size();
		stats[11] = stats[11] / (float)list.size();
	}
	
	/**
	 * Yields one component of each point, chosen by the index 0 to 3 given at construction.
	 */
	private class ElemIter implements Iterator<Float> {
		Iterator<float[]> listIter;
		int i;
		
		ElemIter(int index){
			listIter = list.iterator();
			i = index;
		}
		
		/**
		 * This removes the whole point from the list, not just the one component.
		 */
		public void remove() {
			listIter.remove();
			stats = null;
		}

		public Float next() {
			return listIter.next()[i];
		}

		public boolean hasNext() {
			return listIter.hasNext();
		}
	}
}
