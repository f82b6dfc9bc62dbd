/*
 * Holds a sample set of 4-component float points (x, y, z, w), built from arrays, a PointList or a
 * text file of whitespace-separated numbers. Points with 3 components get w = 1. Points live in a
 * HashSet of arrays, so contains and remove match by array identity, while containsPoint and
 * removePoint compare coordinate values. Per-axis min, max and average are computed lazily into a
 * cached array, and each mutating method nulls that cache so the next getter rebuilds it.
 * Per-component iterators and random perturbation work directly on the stored arrays.
 */
package sddm.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Scanner;

import sddm.FileFormatException;
import sddm.SDDMException;

/**
 * This class stores the points in a sample set. Each point is kept as a
 * 4-element array (x, y, z, w) in a <code>HashSet</code>, so two points
 * are only the same element if they are the same array.
 * 
 * @see sddm.data.PointList
 *
 */
public class PointSet implements Iterable<float[]>, Cloneable {
	
	/**
	 * Arrays use identity equals and hashCode, so adding the same coordinates twice stores two
	 * entries, and a stored array can be changed in place without losing its place in the set.
	 */
	protected HashSet<float[]> set = new HashSet<float[]>();
	/**
	 * Cached statistics, null when stale. Index 3*axis holds the min, +1 the max and +2 the
	 * average, for axes x, y, z, w in that order, so for example w's max is stats[10].
	 */
	float stats[];
	public PointSet() {
		
	}
	
	public PointSet(float[][] points) throws SDDMException {
		setPoints(points);
	}
	
	public PointSet(File pointFile) throws FileFormatException, FileNotFoundException {
		loadPointsFromFile(pointFile);
	}
	
	public PointSet(File pointFile, boolean threeElement) throws FileFormatException, FileNotFoundException {
		loadPointsFromFile(pointFile, threeElement);
	}
	
	/**
	 * Copies the list's arrays into a right-sized array (toArray allocates one when given a
	 * zero-length array) and passes them to setPoints, which copies their values into fresh
	 * 4-element arrays.
	 */
	PointSet(PointList pl) {
		this();
		float[][] array = new float[0][];
		array = pl.list.toArray(array);
		setPoints(array);
	}
	
	public PointList toList() {
		return new PointList(this);
	}

	
	/**
	 * Replaces the whole content; an element of the wrong length throws from addPoint after the
	 * earlier elements have already been added.
	 */
	public synchronized void setPoints(float[][] points) throws SDDMException {
		set.clear();
		stats = null;
		for(float[] f : points)
			addPoint(f);
	}
	
	public synchronized void loadPointsFromFile(File pointFile) throws FileFormatException, FileNotFoundException {
		loadPointsFromFile(pointFile,true);
	}
	
	/**
	 * Reads whitespace-separated floats in groups of three (with w set to 1) or four, stopping
	 * when the next token isn't a float. The Scanner is closed even if reading throws. Points are
	 * added to any already held rather than replacing them.
	 */
	public synchronized void loadPointsFromFile(File pointFile, boolean threeElement) throws FileFormatException, FileNotFoundException {
		
		Scanner s = new Scanner(pointFile);
		try {
			if(threeElement){
				while(s.hasNextFloat()){
					float x = s.nextFloat();
					float y = s.nextFloat();
					float z = s.nextFloat();
					addPoint(x,y,z,1.0f);
				}
			}
			else{
				while(s.hasNextFloat()){
					float x = s.nextFloat();
					float y = s.nextFloat();
					float z = s.nextFloat();
					float w = s.nextFloat();
					addPoint(x,y,z,w);
				}
			}
		}
		finally {
			s.close();
		}
		stats = null;
		//TODO:Do something if the file isn't in the correct format
	}
	
	/**
	 * Adds a point with 3 or 4 components to the sample set. A 3 component
	 * point gets w = 1.
	 * 
	 * @param point the point to add
	 */
	public synchronized void addPoint(float[] point) throws SDDMException {
		// The values are copied into a new array, so the caller's array is never stored and later
		// changes to it don't reach the set.
		if(point.length==3){
			addPoint(point[0],point[1],point[2]);
		}
		else if(point.length==4){
			addPoint(point[0],point[1],point[2],point[3]);
		}
		else{
			throw new SDDMException("Tried to add point that doesn't have 3 or 4 components");
		}
		stats = null;
	}
	
	public synchronized void addPoints(float[][] points) throws SDDMException {
		for(float[] f : points)
			addPoint(f);
	}
	
	public synchronized void addPoint(float x, float y, float z) {
		float[] element = new float[4];
		element[0] = x;
		element[1] = y;
		element[2] = z;
		element[3] = 1.0f;
		stats = null;
		set.add(element);
	}
	
	
	public synchronized void addPoint(float x, float y, float z, float w) {
		float[] element = new float[4];
		element[0] = x;
		element[1] = y;
		element[2] = z;
		element[3] = w;
		stats = null;
		set.add(element);
	}
	
	public boolean contains(float[] point) {
		return set.contains(point);
	}
	
	/**
	 * Compares by value against every stored point; a 3-element query ignores w, so (1,2,3)
	 * matches a stored (1,2,3,5).
	 */
	public boolean containsPoint(float[] point) throws SDDMException {
		boolean exists = false;
		if(point.length==3){
			for(float[] f : set){
				if(f[0]==point[0] && f[1]==point[1] && f[2]==point[2]){
					exists = true;
				}
			}
		}
		else if(point.length==4){
			for(float[] f : set){
				if(f[0]==point[0] && f[1]==point[1] && f[2]==point[2] && f[3]==point[3]){
					exists = true;
				}
			}
		}
		else{
			throw new SDDMException("Supplied point to test PointSet for doesn't have 3 or 4 elements.");
		}
		return exists;
	}
	
	public boolean containsPoint(float x, float y, float z){
		boolean exists = false;
		for(float[] f : set){
			if(f[0]==x && f[1]==y && f[2]==z){
				exists = true;
			}
		}
		return exists;
	}
	
	public boolean containsPoint(float x, float y, float z, float w){
		boolean exists = false;
		for(float[] f : set){
			if(f[0]==x && f[1]==y && f[2]==z && f[3]==w){
				exists = true;
			}
		}
		return exists;
	}
	
	public synchronized boolean remove(float[] point) {
		stats = null;
		return set.remove(point);
	}
	/**
	 * Removes a point from the PointSet, if it exists as a 3 or 
	 * 4d point.
	 * @param point
	 * @return True if the object was in the sample set before removal.
	 * @throws SDDMException
	 */
	public synchronized boolean removePoint(float[] point) throws SDDMException{
		// Every matching entry is removed, not just the first, because the loop carries on after a
		// hit; the 3-element form ignores w.
		boolean exists = false;
		Iterator<float[]> iter = set.iterator();
		if(point.length==3){
			while(iter.hasNext()){
				float[] f = iter.next();
				if(f[0]==point[0] && f[1]==point[1] && f[2]==point[2]){
					iter.remove();
					stats = null;
					exists = true;
				}
			}
		}
		else if(point.length==4){
			while(iter.hasNext()){
				float[] f = iter.next();
				if(f[0]==point[0] && f[1]==point[1] && f[2]==point[2] && f[3]==point[3]){
					iter.remove();
					stats = null;
					exists = true;
				}
			}
		}
		else{
			throw new SDDMException("Supplied point to test PointSet for doesn't have 3 or 4 elements.");

		}
		return exists;
	}
	
	/**
	 * Unlike the array form, this stops at the first value match, so only one of several
	 * duplicates is removed per call.
	 */
	public synchronized boolean removePoint(float x, float y, float z){
		boolean exists = false;
		Iterator<float[]> iter = set.iterator();
		while(iter.hasNext()){
			float[] f = iter.next();
			if(f[0]==x && f[1]==y && f[2]==z){
				iter.remove();
				exists = true;
				break;
			}
			
		}
		stats = null;
		return exists;
	}
	
	public synchronized boolean removePoint(float x, float y, float z, float w){
		boolean exists = false;
		Iterator<float[]> iter = set.iterator();
		while(iter.hasNext()){
			float[] f = iter.next();
			if(f[0]==x && f[1]==y && f[2]==z && f[3]==w){
				iter.remove();
				exists = true;
				break;
			}
		}
		stats = null;
		return exists;
	}
	
	public int size() {
		return set.size();
	}
	
	public boolean isEmpty() {
		return set.isEmpty();
	}
	
	public synchronized void clear() {
		set.clear();
		stats = null;
	}
	
	public Iterator<float[]> iterator() {
		return set.iterator();
	}
	
	public Iterator<Float> xIterator() {
		return new ElemIter(0);
	}
	
	public Iterator<Float> yIterator() {
		return new ElemIter(1);
	}
	
	public Iterator<Float> zIterator() {
		return new ElemIter(2);
	}
	
	public Iterator<Float> wIterator() {
		return new ElemIter(3);
	}
	
	/**
	 * Moves each stored point in place by a uniform offset in [-scale, scale) per component; w is
	 * moved only when doW is set. Because the set hashes arrays by identity, editing them here
	 * keeps the set consistent.
	 */
	public void randomPerturbation(float scale, boolean doW, Random rand)
	{
		for(float[] f : set){
			f[0] += scale*(rand.nextFloat()*2.0f-1.0f);
			f[1] += scale*(rand.nextFloat()*2.0f-1.0f);
			f[2] += scale*(rand.nextFloat()*2.0f-1.0f);
			if(doW)
			f[3] += scale*(rand.nextFloat()*2.0f-1.0f);
		}
		stats = null;
	}
	
	public void randomPerturbation(float scale, boolean doW, long seed)
	{
		randomPerturbation(scale,doW,new Random(seed));
	}
	
	public void randomPerturbation(float scale, boolean doW)
	{
		randomPerturbation(scale,doW,new Random());
	}
	
	public float getXMin() {
		if (stats == null) makeStats();
		return stats[0];
	}

	public float getXMax() {
		if (stats == null) makeStats();
		return stats[1];
	}
	
	public float getXAvg() {
		if (stats == null) makeStats();
		return stats[2];
	}

	public float getYMin() {
		if (stats == null) makeStats();
		return stats[3];
	}

	public float getYMax() {
		if (stats == null) makeStats();
		return stats[4];
	}
	
	public float getYAvg() {
		if (stats == null) makeStats();
		return stats[5];
	}

	public float getZMin() {
		if (stats == null) makeStats();
		return stats[6];
	}

	public float getZMax() {
		if (stats == null) makeStats();
		return stats[7];
	}
	
	public float getZAvg() {
		if (stats == null) makeStats();
		return stats[8];
	}

	public float getWMin() {
		if (stats == null) makeStats();
		return stats[9];
	}

	public float getWMax() {
		if (stats == null) makeStats();
		return stats[10];
	}
	
	public float getWAvg() {
		if (stats == null) makeStats();
		return stats[11];
	}
	
	/**
	 * Largest of the four per-axis maxima, w included; getMinMin returns the matching smallest
	 * minimum.
	 */
	public float getMaxMax() {
		if(stats==null) makeStats();
		return Math.max(Math.max(stats[10],stats[7]), Math.max(stats[4],stats[1]));
	}
	
	public float getMinMin() {
		if(stats==null) makeStats();
		return Math.min(Math.min(stats[9],stats[6]), Math.min(stats[3],stats[0]));
	}
	
	/**
	 * Delegates to HashSet equality over arrays, which is by identity. Two sets with the same
	 * coordinates in different arrays, such as a clone and its source, are therefore not equal
	 * unless both are empty.
	 */
	public boolean equals(Object obj) {
		boolean b = false;
		if (obj instanceof PointSet) {
			PointSet pso = (PointSet)obj;
			b = set.equals(pso.set);
		}
		return b;
	}
	
	public int hashCode() {
		return set.hashCode();
	}
	
	/**
	 * Builds the copy from fresh arrays, so perturbing the clone leaves this set untouched; the
	 * cached stats are copied rather than shared.
	 */
	public PointSet clone() {
		PointSet ret = new PointSet();
		for (float[] f : set) {
			ret.addPoint(f);
		}
		if(stats!=null){
			ret.stats = stats.clone();
		}
		else{
			ret.stats = null;
		}
		return ret;
	}
	
	public String toString() {
		// Writes one line per point as x, y, z, w, in the HashSet's iteration order.
		StringBuffer sb = new StringBuffer("Point Set with Elements:\n");
		for (float[] f : set) {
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
	
	/**
	 * Minima start at Float.MAX_VALUE and maxima at -Float.MAX_VALUE so the first point replaces
	 * both; sums are divided by the count at the end. With points (0,2,..) and (4,6,..), x gives
	 * min 0, max 4 and average 2. On an empty set the averages become 0/0, which is NaN, and the
	 * extremes keep their starting values.
	 */
	private void makeStats() {
		stats = new float[12];
		stats[9] = stats[6] = stats[3] = stats[0] = Float.MAX_VALUE;
		stats[10] = stats[7] = stats[4] = stats[1] = -Float.MAX_VALUE;
		stats[11] = stats[8] = stats[5] = stats[2] = 0.0f;
		//fill up the stats array with data
		for (float[] point : set) {
			//update each minimum and maximum value
			if (point[0] < stats[0]) stats[0] = point[0];
			if (point[0] > stats[1]) stats[1] = point[0];
			stats[2] += point[0];
			if (point[1] < stats[3]) stats[3] = point[1];
			if (point[1] > stats[4]) stats[4] = point[1];
			stats[5] += point[1];
			if (point[2] < stats[6]) stats[6] = point[2];
			if (point[2] > stats[7]) stats[7] = point[2];
			stats[8] += point[2];
			if (point[3] < stats[9]) stats[9] = point[3];
			if (point[3] > stats[10]) stats[10] = point[3];
			stats[11] += point[3];
		}
		stats[2] /= set.size();
		stats[5] /= set.size();
		stats[8] /= set.size();
		stats[11] /= set.size();

	}
	
	/**
	 * Walks the same set iterator as iterator() but yields only the component at index i; removing
	 * through it drops the whole point and marks stats stale.
	 */
	private class ElemIter implements Iterator<Float> {
		
		Iterator<float[]> setIter;
		int i;
		
		ElemIter(int index) {
			setIter = set.iterator();
			i = index;
		}
		
		public void remove() {
			setIter.remove();
			stats = null;
		}

		public Float next() {
			return setIter.next()[i];
		}

		public boolean hasNext() {
			return setIter.hasNext();
		}
		
	}

}
