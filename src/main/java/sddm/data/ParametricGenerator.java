package sddm.data;

import java.util.Vector;

/**
 * ParametricGenerator supplies the initial values of a point list and computes
 * each following point from the points generated so far.
 * 
 */
public interface ParametricGenerator {

	/**
	 * Computes the point that follows those already in wholeList, using their times.
	 */
	float[] nextIteration(Vector<Float> time, PointList wholeList);

	float[] initialXs();

	float[] initialYs();

	float[] initialZs();

	float[] initialWs();

	float[] initialTs();

}
