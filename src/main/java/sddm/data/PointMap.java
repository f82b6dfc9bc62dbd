/*
 * Keeps a list of points, held by the superclass, beside a parallel list of values of type T, so
 * the value for point i sits at index i of values. Each add, set and remove override changes both
 * lists together. Where a point arrives without a value, for example from a file load, setPoints
 * or addPoints, its slot holds null. Max, min and average find compareTo or a float-returning
 * method by reflection on first use and cache it, or they use a Comparator. The static loaders
 * read whitespace-separated numbers from a file, either as explicit points each followed by a
 * value, or as a grid field whose coordinates are generated from the reading order.
 */
package sddm.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.vecmath.Vector4f;

import sddm.FileFormatException;
import sddm.SDDMException;

public class PointMap<T> extends PointList {

	// inherits List<float[]> list
	private ArrayList<T> values;
	Comparator comparator; // if there is an object comparator to use - used for max and min
	
	public PointMap()
	{
		super();
		values = new ArrayList<T>();
		comparator = null;
	}
	
	public PointMap(PointSet ps)
		{
			// values must exist before the first point is added, so the points come after this().
			this();
			for (float[] f : ps)
				addPoint(f);
		}
	
	public PointMap(PointSet ps, T[] values) throws SDDMException
	{
		this(ps);
		// By this point this(ps) has added one null per point. The count check and the fresh list
		// below then replace those nulls with the given values, in the order the PointSet
		// iterates.
		if (ps.size() != values.length)
			throw new SDDMException("Values and points not same number of elements in making PointMap.");
		this.values = new ArrayList<T>();
		for (int i = 0; i < ps.size(); i++)
			this.values.add(values[i]);
	}
				
	public PointMap(float[][] points)
	{
		this();
		setPoints(points);
	}
	
	public PointMap(float[][] points, T[] values) throws SDDMException
	{
		// this(points) goes through the setPoints override, which leaves one null per point. Those
		// nulls are then swapped for the given values, in the same way as the PointSet form.
		this(points);
		if (points.length != values.length)
			throw new SDDMException("Values and points not same number of elements in making PointMap.");
		this.values = new ArrayList<T>();
		for (int i = 0; i < points.length; i++)
			this.values.add(values[i]);
	}
	
	public void setComparator(Comparator comp) {
		comparator = comp;
	}
	
	public Comparator getComparator() { return comparator; }
	
	@Override
	public boolean equals(Object obj) {
		// Two maps are equal only when the superclass finds their points equal and their value
		// lists match element by element. ArrayList.equals compares the values with equals, and
		// two nulls count as equal.
		boolean superBool = super.equals(obj);

		if (obj instanceof PointMap)
			return (superBool && this.values.equals(((PointMap)obj).values));

		else
			return false;
	}
	
	
	// Load functions
	// loads points with null values
	@Override
	public void loadPointsFromFile(File pointFile, boolean threeElement) throws FileFormatException, FileNotFoundException
	{
		// Each point read already gets a null through addPoint; this pads up to the list's length.
		super.loadPointsFromFile(pointFile, threeElement);
		for (int i=values.size(); i < list.size(); i++)
			values.add(null);
	}
	
	@Override
	public void loadPointsFromFile(File pointFile) throws FileFormatException, FileNotFoundException
	{
		super.loadPointsFromFile(pointFile);
		for (int i=values.size(); i < list.size(); i++)
			values.add(null);
	}
	
	
	// Set functions
	public void set(float[][] points, T[] values) throws SDDMException
	{
		// The count check runs before anything changes, so a mismatch leaves the map as it was.
		if (values.length != points.length)
			throw new SDDMException("Number of points does not match number of values while attempting to set points in PointMap");
		try {
		super.setPoints(points);
		this.values.clear();
		for (int i=0; i < points.length; i++)
			this.values.add(values[i]);
		}
		catch(Exception e)
		{
			// If anything fails after setPoints has started, both lists are emptied, so the map is
			// never left with points and values out of step.
			list.clear();
			this.values.clear();
			throw new SDDMException("Problem setting points in PointMap - map will be cleared:"+e.getMessage(),e);
		}
	}
	
	public void set(int i, float[] point, T value) throws SDDMException, IndexOutOfBoundsException
	{
		// The point is set first, so if setPoint throws, the value at i is not touched.
		super.setPoint(i,point);
		this.values.set(i,value);
	}

	public void set(int i, float x, float y, float z, T value) throws IndexOutOfBoundsException
	{
		super.setPoint(i,x,y,z);
		this.values.set(i,value);
	}
	
	public void set(int i, float x, float y, float z, float w, T value) throws IndexOutOfBoundsException
	{
		super.setPoint(i,x,y,z,w);
		this.values.set(i,value);
	}
	
	@Override
	public void setPoints(float[][] points)
	{
		// Every point gets a null value, and any old values are discarded, because the point list
		// was replaced.
		super.setPoints(points);
		values.clear();
		for (int i = 0; i < points.length; i++)
			values.add(null);
	}
	
	// Add functions
	
	public void add(float[][] points, T[] values) throws SDDMException
	{
		if (values.length != points.length)
			throw new SDDMException("Number of points does not match number of values while attempting to add points to PointMap");
		// addPoints gives each new point a null through addPoint; the values then replace them.
		int start = list.size();
		try {
		super.addPoints(points);
		// Slot start+i assumes one point was appended per row after the old end. For example,
		// start 5 with three rows fills slots 5, 6 and 7. If only two rows got in before a
		// failure, the catch fills slots 5 and 6 from values[0] and values[1].
		for (int i=0; i < values.length; i++)
			this.values.set(start+i, values[i]);
		}
		catch (SDDMException e) {
			// Some points may have been added before the failure. They take the leading values
			// before rethrowing.
			for (int i=start; i < list.size(); i++)
				this.values.set(i, values[i-start]);
		throw e;
		}
	}
	
	@Override
	public void addPoints(float[][] points)
	{
		try
		{
		super.addPoints(points);
		// The loop only adds slots for points that have none yet, so values ends up exactly as
		// long as list.
		for (int i=values.size(); i < list.size(); i++)
			values.add(null);
		}
		catch (SDDMException e) {
			// Padding with nulls, as after a load, before rethrowing.
			int toAdd = list.size()-values.size();
			for (int i=0; i < toAdd; i++)
				values.add(null);
		throw e;
		}
	}

	public void add(float[] point, T value) throws SDDMException
	{
		// super.addPoint adds the point through addPoint(x,y,z[,w]), which gives it a null value.
		super.addPoint(point);
		// list.size()-1 is the slot of the point just appended, and this call overwrites the null
		// placed there.
		this.values.set(list.size()-1, value);
	}
	
	@Override
	public void addPoint(float[] point) throws SDDMException
	{
		super.addPoint(point);
		// This pads only when list is longer than values. The path through addPoint(x,y,z[,w])
		// already adds a null, so the loop adds nothing then, and values never grows past list.
		for (int i=values.size(); i < list.size(); i++)
			values.add(null);
	}
	
	public void add(float x, float y, float z, T value)
	{
		// Calling super skips the addPoint override, so exactly one slot, holding value instead of
		// null, is appended for the new point.
		super.addPoint(x,y,z);
		this.values.add(value);
	}
	
	@Override
	public void addPoint(float x, float y, float z)
	{
		super.addPoint(x,y,z);
		this.values.add(null);
	}


	// Remove functions
	public T remove(int index) throws IndexOutOfBoundsException
	{
		// This calls super.removePoint rather than the override, because the override would remove
		// a value too and the next line would then remove a second one.
		super.removePoint(index);
		return this.values.remove(index);
	}
	
	// remove the first point (x,y,z) = point
	public T remove(float[] point) throws SDDMException
	{
		int index = indexOf(point);
		// A missing point returns null, the same result as removing a point whose stored value is
		// null.
		if (index == -1) return null;
		
		super.removePoint(index);
		return values.remove(index);
	}

	// remove the first point (x,y,z) = point
	public T remove(float x, float y, float z)
	{
		int index = indexOf(x,y,z);
		if (index == -1) return null;
		
		super.removePoint(index);
		return values.remove(index);
	}
	
	public T remove(float x, float y, float z, float w)
	{
		int index = indexOf(x,y,z,w);
		if (index == -1) return null;
		
		super.removePoint(index);
		return values.remove(index);
	}

	// removes a specific point - does not remove replicas, only one instance at specified index
	@Override
	public float[] removePoint(int index) throws IndexOutOfBoundsException
	{
		// Values are removed first. An index out of range therefore throws from the ArrayList
		// before the point list is touched.
		values.remove(index);
		return super.removePoint(index);
	}


	// get values
	public T get(int index) throws IndexOutOfBoundsException
	{
		return values.get(index);
	}
	
	public T get(float[] point)
	{
		int index = indexOf(point);
		// When the point is absent, indexOf gives -1 and values.get(-1) throws
		// IndexOutOfBoundsException rather than returning null.
		return values.get(index);
	}
	
	public T get(float x, float y, float z)
	{
		int index = indexOf(x,y,z);
		return values.get(index);
	}
	
	public T get(float x, float y, float z, float w)
	{
		int index = indexOf(x,y,z,w);
		return values.get(index);
	}
	
	// This works independently of which clone method is on T
	public T copy(int index) throws SDDMException, IndexOutOfBoundsException
	{
		T result = values.get(index);

		Method cloneMethod;
		try {
			// getMethod finds only public methods. Object.clone is protected, so only value
			// classes that declare a public clone can be copied.
			cloneMethod = result.getClass().getMethod("clone");
		} catch (Exception e) { cloneMethod = null; }

		if (cloneMethod != null) // if clone method
		try {
			return (T)cloneMethod.invoke(result);
		} catch (Exception e) { throw new SDDMException("Problem trying to copy an element of a Point Map that doesn't have a clone method:\n"+e, e); }
		
		// else
		throw new SDDMException("Tried to copy an element of a Point Map that doesn't have a clone method:\n"+result.toString());
	}
	
	@Override
	public float[] copyPoint(int index) throws IndexOutOfBoundsException
	{
		return super.copyPoint(index);
	}
	
	@Override
	public PointMap clone()
	{
		PointMap newMap = new PointMap();
		PointList pl = super.clone();
		// The new map takes the point list and stats that super.clone() produced, and it shares
		// the same comparator object.
		newMap.list = pl.list;
		newMap.stats = pl.stats;
		newMap.comparator = comparator;

		T toAdd;
		// Each value is cloned through a public clone when one exists. Otherwise the same
		// reference is stored in the copy. A null value makes getClass throw, the catch stores
		// elem, and so the copy also holds null.
		for (T elem : values)
		{
			try {
				Method m = elem.getClass().getMethod("clone");
				toAdd = (T)m.invoke(elem);
			} catch (Exception e) { toAdd = elem; }
			newMap.values.add(toAdd);
		}

		return newMap;
	}
	
	@Override
	public void clear()
	{
		super.clear();
		values.clear();
	}
	
	// --- Add functions (4D) ---
	public void add(float x, float y, float z, float w, T value)
	{
		super.addPoint(x,y,z,w);
		this.values.add(value);
	}
	
	@Override
	public void addPoint(float x, float y, float z, float w)
	{
		super.addPoint(x,y,z,w);
		this.values.add(null);
	}
	
	// displays the points by coordinate and value
	@Override
	public String toString()
	{
		// Four components of each point are printed, followed by its value.
		StringBuffer sb = new StringBuffer("Point List with Elements:\n");
		
		float[] f;
		for (int i = 0; i < list.size(); i++) {
			f = list.get(i);
			sb.append(f[0]);
			sb.append(", ");
			sb.append(f[1]);
			sb.append(", ");
			sb.append(f[2]);
			sb.append(", ");
			sb.append(f[3]);
			sb.append(", value:");
			sb.append(values.get(i));
			sb.append('\n');
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return (super.hashCode() + values.hashCode());
	}
	
	// note that remove on this iterator does remove from the map
	// goes through in order (by position)
	public Iterator<T> valueIterator()
	{
		// The iterator walks values by position. Its index points at the element last returned by
		// next.
		return new Iterator<T>() {
			int index=-1; // start one before first element, incr index each call
			boolean removed = false; // true if remove called after a call to next
			public void remove() {
				if (index == -1) throw new IllegalStateException("Called remove before next.");
				if (removed) throw new IllegalStateException("Called remove twice after a call to next");
				// The iterator changes both lists directly and clears stats itself, because it
				// does not go through removePoint.
				values.remove(index);
				list.remove(index);
				stats = null;
				index--; // the following element has moved into the removed slot
				removed = true;
			}
			public T next() {
				removed = false;
				// Example: with values a, b, c, next returns a at index 0. remove drops a and sets
				// index back to -1. The next call to next then returns b, now at index 0.
				return values.get(++index);
			}
			public boolean hasNext()
			{
				return (index+1) < values.size();
			}
		};
	}
	
	/**
	 * Each method is looked up once from the class of the first value and reused from then on.
	 * compareMethod serves both max and min, so all values must accept the method found for that
	 * first class.
	 */
	Method compareMethod = null;
	Method floatMethod = null;
	
	/**
	 * With no comparator set, this falls back to each value's compareTo. getIndexOfMaxValue
	 * returns -1 for an empty map, and values.get(-1) then throws.
	 */
	public T getMaxValue() throws SDDMException, NoSuchMethodException
	{
		return values.get(getIndexOfMaxValue(comparator));
	}
	
	public T getMinValue() throws SDDMException, NoSuchMethodException
	{
		return values.get(getIndexOfMinValue(comparator));
	}
	
	// averages the float value of each element
	// the values need a floatValue, toFloat, float or length method for this to work

	public float getAvgValue() throws SDDMException, NoSuchMethodException
	{
		// The lookup runs only when the map is not empty. A method like Vector4f.length returns a
		// float primitive, and invoke boxes it to Float, which the cast below needs.
		if (floatMethod == null && !list.isEmpty())
			floatMethod = findFloatMethod(values.get(0).getClass()); // find method at runtime

		float avg = 0;
		try {
			for (T elem : values)
				avg += ((Float)floatMethod.invoke(elem)).floatValue();
		} catch (Exception e) { throw new SDDMException("Problem determining average value:"+e.getMessage(), e); }
		// For an empty map the loop never runs, so the result is 0/0, which is NaN.
		avg /= values.size();
		return avg;
	}
	
	
	public int getIndexOfMaxValue() throws SDDMException, NoSuchMethodException
	{
		return getIndexOfMaxValue(null);
	}
	
	/**
	 * This is a single linear scan. A later value replaces the current maximum only when it
	 * compares strictly greater, so ties keep the first index: for 3, 7, 7 the result is 1. An
	 * empty map makes values.get(0) throw, and the catch turns that into -1.
	 */
	public int getIndexOfMaxValue(Comparator comp) throws SDDMException, NoSuchMethodException
	{
		T currMax;
		T currVal;
		int index = 0;
		if (comp == null) {
			if (compareMethod == null && !values.isEmpty())
				compareMethod = findCompareToMethod(values.get(0).getClass()); // find method at runtime

			try {
				currMax = values.get(0);
				for (int i = 1; i < values.size(); i++)
				{
					currVal = values.get(i);
					// compareTo(Object) is invoked with currMax as the receiver. A negative result
					// means currVal is larger.
					if (((Integer)compareMethod.invoke(currMax, currVal)).intValue() < 0) {
						currMax = currVal;
						index = i;
					}
				}
			} catch (Exception e) { if (values.isEmpty()) return -1; throw new SDDMException("Problem searching for max value:"+e.getMessage(), e); }
		}
		else {
			try {
				currMax = values.get(0);
				for (int i = 1; i < values.size(); i++)
				{
					currVal = values.get(i);
					if (comp.compare(currMax, currVal) < 0) {
						currMax = currVal;
						index = i;
					}
				}
			} catch (Exception e) { if (values.isEmpty()) return -1; throw new SDDMException("Problem searching for max value with comparator:"+e.getMessage(), e); }				
		}
		return index;
	}
	
	public int getIndexOfMinValue() throws SDDMException, NoSuchMethodException
	{
		return getIndexOfMinValue(null);
	}
	
	/**
	 * This mirrors the max search with the comparison flipped. A later value wins only when it
	 * compares strictly smaller, so the earliest minimum is kept.
	 */
	public int getIndexOfMinValue(Comparator comp) throws SDDMException, NoSuchMethodException
	{
		T currMin;
		T currVal;
		int index = 0;
		if (comp == null) {
			if (compareMethod == null && !values.isEmpty())
				compareMethod = findCompareToMethod(values.get(0).getClass()); // find method at runtime

			try {
				currMin = values.get(0);
				for (int i = 1; i < values.size(); i++)
				{
					currVal = values.get(i);
					if (((Integer)compareMethod.invoke(currMin, currVal)).intValue() > 0) {
						currMin = currVal;
						index = i;
					}
				}
			} catch (Exception e) { if (values.isEmpty()) return -1; throw new SDDMException("Problem searching for min value:"+e.getMessage(), e); }
		}
		else {
			try {
				currMin = values.get(0);
				for (int i = 1; i < values.size(); i++)
				{
					currVal = values.get(i);
					if (comp.compare(currMin, currVal) > 0) {
						currMin = currVal;
						index = i;
					}
				}
			} catch (Exception e) { if (values.isEmpty()) return -1; throw new SDDMException("Problem searching for min value with comparator:"+e.getMessage(), e); }			
		}
		return index;
	}

	/**
	 * In field mode the file starts with the grid sizes and then one value per cell, with x
	 * varying fastest. In point mode each entry carries its own coordinates. The Scanner is closed
	 * in the finally block on every path.
	 */
	public static PointMap<Float> loadPointsAndFloatsFromFile(File f, boolean threeElement, boolean field) throws FileFormatException, FileNotFoundException
	{
		PointMap<Float> pm = new PointMap<Float>();
		Scanner s = new Scanner(f);
		try {
		if (field) // load a field
		{
			int xSize=0;
			int ySize=0;
			int zSize=0;
			int wSize=0;
			
			try {
				// Sizes are read as floats and truncated, so 4.9 gives a size of 4.
				xSize = (int)s.nextFloat();
				ySize = (int)s.nextFloat();
				zSize = (int)s.nextFloat();
				wSize = 1;
			if (!threeElement)
				wSize = (int)s.nextFloat(); }
			catch (Exception e) { throw new FileFormatException("Could not Load dimensions of field; first three elements must be xsize,ysize,zsize.",e); }
			
			int i = 0;
			int j = 0;
			int k = 0;
			int l = 1;
			// Example with sizes 2, 2, 1 and wSize 1: the cells come out in the order (0,0,0,1),
			// (1,0,0,1), (0,1,0,1), (1,1,0,1). The fourth wrap of i then carries through j and k,
			// so l reaches 2. The w coordinate counts from 1, not 0.
			while (s.hasNextFloat()) {
				if (l > wSize)
					throw new FileFormatException("Too many elements in file to account for expected dimension("+xSize+"X"+ySize+"X"+zSize+"X"+wSize+")");
				float val = s.nextFloat();
				pm.add(i,j,k,l, Float.valueOf(val));
				i++;
				if (i >= xSize)
				{
					i = 0;
					j++;
					if (j >= ySize)
					{
						j = 0;
						k++;
						if (k >= zSize)
						{
							k = 0;
							l++;
						}
					}
				}
			}
			// l equals wSize+1 only when the last value filled the final cell, so a file that
			// stops partway through a layer is rejected here.
			if (l != wSize+1)
				throw new FileFormatException("Not enough elements in file to account for expected dimension("+xSize+"X"+ySize+"X"+zSize+"X"+wSize+")");
		}
		else // load a set of points
		{
			while (s.hasNextFloat()) {
				try {
					float x = s.nextFloat();
					float y = s.nextFloat();
					float z = s.nextFloat();
					float w = 1;
					// In point mode each entry is x, y, z, an optional w read only when
					// threeElement is false, then the value. w defaults to 1.
					if (!threeElement) // use w
						w = s.nextFloat();
					float value = s.nextFloat();
					pm.add(x,y,z,w, Float.valueOf(value));
				}
				catch (NoSuchElementException e) {
					// InputMismatchException extends NoSuchElementException. A non-numeric token
					// inside an entry is therefore also reported with the divisibility message.
					throw new FileFormatException("Number of numbers in file "+f+" not divisible by "+(threeElement ? "4" : "5")); } catch (Exception e) { throw new FileFormatException("Problem loading file:"+e.getMessage(), e); }
			}
		}
		} finally { s.close(); }
		return pm;
	}

	public static PointMap<Float> loadPointsAndFloatsFromFile(File f) throws FileFormatException, FileNotFoundException
	{
		return loadPointsAndFloatsFromFile(f, true, false);
	}


	public static PointMap<Vector4f> loadPointsAndFloatVectorsFromFile(File f, boolean threeElement, boolean field) throws FileFormatException, FileNotFoundException
	{
		PointMap<Vector4f> pm = new PointMap<Vector4f>();
		Scanner s = new Scanner(f);
		try {
		if (field) // load a field
		{
			int xSize=0;
			int ySize=0;
			int zSize=0;
			int wSize=0;
			
			try {
				xSize = (int)s.nextFloat();
				ySize = (int)s.nextFloat();
				zSize = (int)s.nextFloat();
				wSize = 1;
			if (!threeElement)
				wSize = (int)s.nextFloat(); }
			catch (Exception e) { throw new FileFormatException("Could not Load dimensions of field; first three elements must be xsize,ysize,zsize.",e); }
			
			int i = 0;
			int j = 0;
			int k = 0;
			int l = 1;
			// Each cell takes three vector components, or four when threeElement is false, with vw
			// defaulting to 1. Running out partway through a vector lands in the catch below.
			try {
			while (s.hasNextFloat()) {
				if (l > wSize)
					throw new FileFormatException("Too many elements in file to account for expected dimension("+xSize+"X"+ySize+"X"+zSize+"X"+wSize+")");
				float vx = s.nextFloat();
				float vy = s.nextFloat();
				float vz = s.nextFloat();
				float vw = 1;
				if (!threeElement)
					vw = s.nextFloat();

				pm.add(i,j,k,l,new Vector4f(vx,vy,vz,vw));
				i++;
				if (i >= xSize)
				{
					i = 0;
					j++;
					if (j >= ySize)
					{
						j = 0;
						k++;
						if (k >= zSize)
						{
							k = 0;
							l++;
						}
					}
				}
			}
			} catch (NoSuchElementException e) { throw new FileFormatException("Not enough elements in file to account for expected dimension("+xSize+"X"+ySize+"X"+zSize+"X"+wSize+")", e); }
			if (l != wSize+1)
				throw new FileFormatException("Not enough elements in file to account for expected dimension("+xSize+"X"+ySize+"X"+zSize+"X"+wSize+")");
		}
		else // load a set of points
		{
			while (s.hasNextFloat()) {
				try {
					float x = s.nextFloat();
					float y = s.nextFloat();
					float z = s.nextFloat();
					float w = 1;
					if (!threeElement) // use w
						w = s.nextFloat();
					float vx = s.nextFloat();
					float vy = s.nextFloat();
					float vz = s.nextFloat();
					float vw = 1;
					if (!threeElement) // use w
						vw = s.nextFloat();
					pm.add(x,y,z,w, new Vector4f(vx,vy,vz,vw));
				}
				catch (NoSuchElementException e) {
					throw new FileFormatException("Number of numbers in file "+f+" not divisible by "+(threeElement ? "6" : "8")); } catch (Exception e) { throw new FileFormatException("Problem loading file:"+e.getMessage(), e); }
			}
		}
		} finally { s.close(); }
		
		// The comparator ranks vectors by Euclidean length. For example, (3,4,0,0) has length 5
		// and outranks (1,1,1,1), whose length is 2, so getMaxValue picks the longest vector.
		pm.setComparator(
				new Comparator<Vector4f>() {
					public int compare(Vector4f v1, Vector4f v2) { return Float.compare(v1.length(),v2.length()); }
				});
		
		return pm;
	}

	public static PointMap<Vector4f> loadPointsAndFloatVectorsFromFile(File f) throws FileFormatException, FileNotFoundException
	{
		return loadPointsAndFloatVectorsFromFile(f, true, false);
	}

	/**
	 * This asks for the public compareTo(Object). For a generic Comparable such as Float, that
	 * method is the bridge method the compiler generates.
	 */
	private static Method findCompareToMethod(Class c) throws NoSuchMethodException {
		return c.getMethod("compareTo", new Class[] {Object.class});
	}
	
	/**
	 * The names are tried in order: floatValue, toFloat, float, then length. If length is also
	 * missing, its NoSuchMethodException propagates to the caller.
	 */
	private static Method findFloatMethod(Class c) throws NoSuchMethodException {
		Method m;
		try { m = c.getMethod("floatValue"); }
		catch (NoSuchMethodException e1) {
			try { m = c.getMethod("toFloat"); }
		catch (NoSuchMethodException e2) {
			try { m = c.getMethod("float"); }
		catch (NoSuchMethodException e3) 
			{ m = c.getMethod("length"); }
		}}
		return m;
	}
}
