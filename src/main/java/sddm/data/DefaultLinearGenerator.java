/*
 * Produces points along a straight line: each nextIteration call adds fixed x, y and z steps to
 * the list's last point, sets the fourth component to 1, and appends the last time value plus the
 * time step to the caller's time vector. The initial methods each return a one-element array
 * holding a starting value, with the weight fixed at 1.
 */
package sddm.data;

import java.util.Vector;

/**
 * The linear equation generator makes a "line" of points by performing a linear
 * transformation on the last point entered. Be sure to initialize it correctly.
 * 
 */
class DefaultLinearGenerator implements ParametricGenerator {
	float deltaX;
	float deltaY;
	float deltaZ;
	float deltaT;
	float x0;
	float y0;
	float z0;
	float t0;

	/**
	 * The starting point and start time keep Java's default of 0, so the line begins at the
	 * origin.
	 */
	DefaultLinearGenerator() {
		this.deltaX = 1f;
		this.deltaY = 1f;
		this.deltaZ = 1f;
		this.deltaT = 1f;
	}

	DefaultLinearGenerator(float deltaX, float deltaY, float deltaZ) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaZ = deltaZ;
		this.deltaT = 1; // not going to grab user input for time factor....
		this.x0 = 0;
		this.y0 = 0;
		this.z0 = 0;
		this.t0 = 0;
	}

	DefaultLinearGenerator(float deltaX, float deltaY, float deltaZ, float initialX, float initialY, float initialZ) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaZ = deltaZ;
		this.deltaT = 1;
		this.x0 = initialX;
		this.y0 = initialY;
		this.z0 = initialZ;
		this.t0 = 0;
	}

	/**
	 * Only the steps are set; the starting point and start time default to 0.
	 */
	DefaultLinearGenerator(float deltaX, float deltaY, float deltaZ, float deltaT) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaZ = deltaZ;
		this.deltaT = deltaT;
	}

	DefaultLinearGenerator(float deltaX, float deltaY, float deltaZ, float deltaT, float initialX, float initialY, float initialZ, float initialT) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaZ = deltaZ;
		this.deltaT = deltaT;
		this.x0 = initialX;
		this.y0 = initialY;
		this.z0 = initialZ;
		this.t0 = initialT;
	}

	@Override
	public float[] nextIteration(Vector<Float> time, PointList wholeList) {
		float[] res = new float[4];
		float[] lastElem = wholeList.getLastPoint();
		// With last point (2, 3, 4) and steps (1, 1, 1), the new point is (3, 4, 5).
		res[0] = lastElem[0] + deltaX;
		res[1] = lastElem[1] + deltaY;
		res[2] = lastElem[2] + deltaZ;
		// The weight is always 1, the same as initialWs gives for the first point.
		res[3] = 1;
		// The time vector must already hold a value, because lastElement throws on an empty
		// Vector; with last time 2 and deltaT 1, 3 is appended.
		time.add(time.lastElement() + deltaT);
		return res;
	}

	@Override
	public float[] initialZs() {
		float[] res = new float[1];
		res[0] = this.z0;
		return res;
	}

	@Override
	public float[] initialYs() {
		float[] res = new float[1];
		res[0] = this.y0;
		return res;
	}

	@Override
	public float[] initialXs() {
		float[] res = new float[1];
		res[0] = this.x0;
		return res;
	}

	@Override
	public float[] initialTs() {
		float[] res = new float[1];
		res[0] = this.t0;
		return res;
	}

	@Override
	public float[] initialWs() {
		return new float[] { 1 };
	}

}
