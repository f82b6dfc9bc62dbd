package sddm;

import com.sun.opengl.util.GLUT;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * @class StereoCamera
 * @brief handles viewing transformations for either a single eye or a set of eyes
 *
 * Class is used to represent and manipulation of a virtual camera that implements both normal
 * viewing and stereo. To use, set the properties of the camera to match the stereo rig being
 * used (if defaults don't cut it). call updateCamera() once per eye per frame before drawing the
 * scene. The class will handle setting up OpenGL matrices on its on (GLU library functions)
 *
 * NOTE: for viewing in normal mode, call updateCamera only once per frame, specifying right = true
 * or false as your computing logic requires
 *
 * There are numerous methods available to transform the camera. The default coordinate system for
 * the camera is lefthand, with Y UP and -Z pointing into the screen, with the eye on the +Z side.
 * The StereoCamera class uses a coordinate frame for the Camera the defined by three vectors:
 *    u - a vector for the UP direction
 *    n - a vector for the VIEWING direction - pointing from the eye towards the target (yes, backwards)
 *    t - the Target Point, where the viewer is looking
 *    Along with a vector for the CAMERA LOCATION (Eye location): c
 *
 *   Note that the u, n vectors will only be orthogonal if created or adjusted with the methods
 *   included here.
 *
 */
public class StereoCamera {

     /**
     * @class FrustumSettings
     * @brief contains settings for a stereo frustum and supplies a few convenience methods
     *
     * Class contains camera settings, not initial settings passed to a glFrustum call
     *
     */
    public static class FrustumSettings {
        public float screenAspectRatio; // the ratio of screen width to screen height   (width/height)
        /**
         * This is the full vertical angle; the frustum methods use half of it.
         */
        public float cameraAperture; // view angle (from bottom to top of screen) in degrees
        /**
         * In FRUSTUM_STEREO the two eye frusta coincide at this distance.
         */
        public float cameraFocalLength; // focal length to the target plane, in world coordinates
        public float nearField; // near field plane measured from cameraLoc, world coordinates
        public float farField; // far field plane from measured cameraLoc, world coordinates

        FrustumSettings () {
            this.screenAspectRatio = 1;
            this.cameraAperture = 90;
            this.cameraFocalLength = 10;
            this.nearField = 0.1f;
            this.farField = 80000f;
        }

        FrustumSettings(FrustumSettings fsIn) {
               this.screenAspectRatio = fsIn.screenAspectRatio;
               this.cameraFocalLength = fsIn.cameraFocalLength;  // note that the target plane is not
                  // necessarily the same as the cameraTarget point on a line through the viewer
               this.cameraAperture = fsIn.cameraAperture;
               this.farField = fsIn.farField;
               this.nearField = fsIn.nearField;
        }

        FrustumSettings(float screenAspectRatio, float cameraAperture, float cameraFocalLength,
                                float nearField, float farField) {
                this.screenAspectRatio = screenAspectRatio;
                this.cameraAperture = cameraAperture;
                this.cameraFocalLength = cameraFocalLength;
                this.nearField = nearField;
                this.farField = farField;
        }

        public float getNearField() {
                return this.nearField;
        }

      public float getFarField() {
                return this.farField;
      }

       /**
        * @method getApertureInRadians()
        * @return camera aperature, in radians,  the angle from the vertical center to top (perhaps also to bottom)
        */
        public float getApertureInRadians() {
                // This is half of the full vertical aperture: 90 degrees gives 45 degrees, about
                // 0.785 rad, whose tangent is 1.
                return (float) Math.toRadians(this.cameraAperture / 2);
        }

          /**
        * @method getNdfl()
        * @return the near field distance divided by the focal length
        */
       public float getNdfl () {
            // This scales from the focal plane to the near plane by similar triangles; the
            // defaults give 0.1 / 10 = 0.01. A focal length of 0 makes it infinite.
            return this.nearField / this.cameraFocalLength;
        }

        public float getTop() {
                // Half-height of the near plane: near 0.1 with aperture 90 gives 0.1 * tan(45
                // degrees) = 0.1.
                return this.nearField * (float) Math.tan(this.getApertureInRadians());
        }

        public float getBottom() {
                return -1f * this.getTop();
        }

        public float getRight() {
                // Width follows the aspect ratio: aspect 1.6 with top 0.1 gives right 0.16.
                return this.screenAspectRatio * this.getTop();
        }

        public float getLeft() {
                return -1f * this.getRight();
        }

        public float getLRFactor(float stereoSep) {
            // This is half the eye separation projected from the focal plane onto the near plane.
            // It is how far each eye's frustum is shifted sideways.
            return .5f * stereoSep * this.getNdfl();
        }
    }




    static enum StereoMode {
        NO_STEREO, BASIC_STEREO, FRUSTUM_NO_STEREO, FRUSTUM_STEREO
    }

    /*
     * Vector entries for camera location, viewing direction, up-direction and target point
     */
    private GLU glu = new GLU();
    private StereoMode mode;
    private FrustumSettings fsObj;

    private Vector3f c, u, n, t;
    private boolean onRight;
    /**
     * Each eye sits half of this distance to the side of c.
     */
    private float stereoSep;  // separation between eyes on WORLD reference frame
    private Color sphereColor =new Color(0.81f, 0.71f, 0.23f);
    /**
     * When true, every target change copies the target distance into the frustum's focal length.
     */
    private boolean tieFocalLengthToTargetPoint;
    public float sphereSizeOnUpdate;
    public boolean drawSphereOnUpdate;

    private EyeTransforms transforms; // an object containing rotations for each eye,
                        // might be NULL if not using

    /**
     * @constructor
     * @brief constructor will create a camera with default values
     */
    public StereoCamera() {
        this(0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
        mode = StereoMode.NO_STEREO;
    }

    /**
     * @constructor
     * @brief constructor will create a camera with default values
     */
    public StereoCamera(StereoMode sm) {
        this(0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
        // The delegated constructor sets NO_STEREO; this line overrides it.
        mode = sm;
    }

    /**
     * @constructor
     * @brief constructor will create a camera at passed location, with default viewing direction,
     * up direction and target point
     * @param float locX - camera location X in World Coordinates (CC)
     * @param float locY - camera location Y in World Coordinates (CC)
     * @param float locZ - camera location Z in World Coordinates (CC)
     */
    public StereoCamera(float locX, float locY, float locZ) {
        this(locX, locY, locZ, 0f, 0f, -1f, 0f, 1f, 0f);
    }

    /**
     * @constructor
     * @brief constructor will create a camera at passed location, using Vector3f
     * @param location Vector3f containing camera location coordinates (X,Y,Z)
     */
    public StereoCamera(Vector3f location) {
        this(location.x, location.y, location.z, 0f, 0f, -1f, 0f, 1f, 0f);
    }

    /**
     * @constructor
     * @brief constructor will create a camera at passed location, accepting params for
     * both viewing direction and up vector
     * @param float locX - camera location X in World Coordinates (CC)
     * @param float locY - camera location Y in World Coordinates (CC)
     * @param float locZ - camera location Z in World Coordinates (CC)
     * @param float viewX - camera viewing direction X in World Coordinates
     * @param float viewY - camera viewing direction Y in World Coordinates
     * @param float viewZ - camera viewing direction Z in World Coordinates
     * @param float upX - camera up direction X in World Coordinates
     * @param float upY - camera up direction Y in World Coordinates
     * @param float upZ - camera up direction Z in World Coordinates
     */
    public StereoCamera(float locX, float locY, float locZ,
                float viewX, float viewY, float viewZ,
                float upX, float upY, float upZ)
    {
        mode = StereoMode.NO_STEREO;
        onRight = false;    // start off assuming NON-STEREO (left eye)
            this.drawSphereOnUpdate=false;
        tieFocalLengthToTargetPoint = false;
        sphereSizeOnUpdate = 1.0f;

        stereoSep = .15f;
        this.fsObj = new FrustumSettings();

        c = new Vector3f(locX, locY, locZ);
        u = new Vector3f(upX, upY, upZ);
        // n is stored as given, not normalized. The constructor's target therefore sits at c + n,
        // at distance |n| rather than 1. translate and strafe also move by multiples of its length
        // until some setter normalizes it.
        n = new Vector3f(viewX, viewY, viewZ);
        t = new Vector3f();   // Vector3f defaults to 0, 0, 0 upon creation
        this.transforms = null;

        // set up target point, based on viewing direction
        // scale will not be 0 for general case
        this.setTargetDistance(1);
    }

    /**
     * @constructor
     * @brief constructor will create a camera at passed location, with the passed viewing
     * direction and up direction
     * @param Vector3f location - camera location
     * @param Vector3f viewing direction
     * @param Vector3f up direction
     */
    public StereoCamera(Vector3f location, Vector3f view, Vector3f up) {
        this(location.x, location.y, location.z, view.x, view.y, view.z, up.x, up.y, up.z);
    }

    /**
     * @method updateCamera()
     * @brief sets the EyePos, TargetPos and UpVector for OpenGL
     * call with GL as param (function uses glu lib)
     */
    public void  updateCamera(GL g)
    {
        // n x u is the camera's right vector. Below it is scaled by half the eye separation,
        // negated for the left eye. Its length is stereoSep/2 only while n and u are unit length
        // and perpendicular.
        Vector3f eyeOffset = new Vector3f();
        eyeOffset.cross(n, u);
        float eyeFactor = (onRight) ? 1f : -1f;

        switch (mode) {
        case BASIC_STEREO:
            if (this.transforms != null) {
                // The projection matrix is not reloaded in this mode. The eye rotations are
                // multiplied onto whatever projection is current, so repeated calls without
                // reloading it compound the rotations.
                g.glMatrixMode(GL.GL_PROJECTION);
                transforms.transform(onRight, g);
            }

            g.glMatrixMode(GL.GL_MODELVIEW);
            g.glLoadIdentity();

            eyeOffset.scale(stereoSep / 2);
            eyeOffset.scale(eyeFactor);   // offset camera to left (oncamera=false) or right(oncamera=true)

            glu.gluLookAt(c.x + eyeOffset.x, c.y + eyeOffset.y, c.z + eyeOffset.z,
                            t.x, t.y, t.z,
                            u.x, u.y, u.z);
            // Stereo modes flip onRight on every call, so exactly two calls per frame keep the
            // eyes alternating. A skipped or extra call swaps which eye the next image is drawn
            // for; setRight() puts them back in step.
            onRight = ! onRight;   // prepare for the next call to updateCamera
                                    //  which will be to the alternate eye
                break;

            case FRUSTUM_STEREO:

                g.glMatrixMode(GL.GL_PROJECTION);
                g.glLoadIdentity();

                // Off-axis stereo shifts both side planes by the eye offset scaled down to the
                // near plane, so the two frusta coincide at cameraFocalLength without toeing in.
                // With the defaults (sep 0.15, near 0.1, focal 10, aperture 90, aspect 1) the
                // shift is 0.5 * 0.15 * 0.01 = 0.00075. The left eye gets planes -0.09925..0.10075
                // and the right eye -0.10075..0.09925.
                g.glFrustum(fsObj.getLeft() - eyeFactor * fsObj.getLRFactor(stereoSep),
                             fsObj.getRight() - eyeFactor * fsObj.getLRFactor(stereoSep),
                             fsObj.getBottom(),
                             fsObj.getTop(),
                             fsObj.getNearField(),
                             fsObj.getFarField());

                if (this.transforms != null) {
                    transforms.transform(onRight, g);
                }

                g.glMatrixMode(GL.GL_MODELVIEW);
                g.glLoadIdentity();

                eyeOffset.scale(stereoSep / 2);
                eyeOffset.scale(eyeFactor);   // offset camera to left (oncamera=false) or right(oncamera=true)

                // The look-at point is the offset eye plus n, so both eyes look along parallel
                // axes. Convergence comes only from the shifted frustum above, not from t.
                glu.gluLookAt(c.x + eyeOffset.x, c.y + eyeOffset.y, c.z + eyeOffset.z,
                                c.x + eyeOffset.x + n.x, c.y + eyeOffset.y + n.y, c.z + eyeOffset.z + n.z,
                                u.x, u.y, u.z);
                onRight = ! onRight;   // prepare for next call the opposite eye
                break;

           case FRUSTUM_NO_STEREO:
                g.glMatrixMode(GL.GL_PROJECTION);
                g.glLoadIdentity();

                // gluPerspective takes the full vertical angle, while getTop uses half of it, so
                // both describe the same frustum.
                glu.gluPerspective(fsObj.cameraAperture,
                                                fsObj.screenAspectRatio,
                                                fsObj.nearField,
                                                fsObj.farField);

                // onRight is not toggled in this mode or in NO_STEREO. The rotations of the eye
                // last chosen by setRight apply every frame; that is the left eye after
                // construction.
                if (this.transforms != null) {
                    transforms.transform(onRight, g);
                }

                g.glMatrixMode(GL.GL_MODELVIEW);
                g.glLoadIdentity();

                glu.gluLookAt(c.x, c.y, c.z,
                                t.x, t.y, t.z,
                                u.x, u.y, u.z);
                break;

            case NO_STEREO:
            default:
                // As in BASIC_STEREO, the eye rotations go onto the current projection matrix
                // without loading identity first.
                if (this.transforms != null) {
                    g.glMatrixMode(GL.GL_PROJECTION);
                    transforms.transform(onRight, g);
                }

                g.glMatrixMode(GL.GL_MODELVIEW);
                g.glLoadIdentity();

                glu.gluLookAt(c.x, c.y, c.z,
                                t.x, t.y, t.z,
                                u.x, u.y, u.z);
                break;
        }
        // This runs after the switch, with MODELVIEW current and the view already loaded, so the
        // sphere lands at t in world coordinates.
        if (drawSphereOnUpdate) {
            this.drawTargetSphere(g, this.sphereSizeOnUpdate);
        }

    }

    /**
    * @method setMode(StereoMode)
    * @brief sets the stereo mode of the camera
    * @param modeIn StereoMode enum for new mode
     */
    public void setMode(StereoMode modeIn) {
        this.mode = modeIn;
    }

     /**
    * @method getMode()
    * @brief retrieves the stereo mode of the camera
    * @return current StereoMode for this
     */
    public StereoMode getMode() {
        return this.mode;
    }

     /**
    * @method setRight(boolean)
    * @brief sets the left or right eye of the camera...subsequent calls transform that eye
    * @param right boolean set to true if right eye, false otherwise
     */
     public void setRight(boolean right) {
      this.onRight = right;
    }

    /**
    * @method isRight()
    * @return true = tranforms apply to the right eye, false, otherwise
     */
    public boolean isRight() {
      return this.onRight;
    }

    /**
    * @method isStereo()
    * @return true = the camera is configured for BASIC or FRUSTUM stereo
     */
    public boolean isStereo() {
      return (this.mode == StereoMode.FRUSTUM_STEREO || this.mode == StereoMode.BASIC_STEREO);
    }

    /**
     * @method getCameraLocation()
     * @brief retrieves the camera location vector
     * @return Vector3f camera location
     */
    public Vector3f getCameraLocation() { return new Vector3f(c); }

    /**
     * @method getViewDirection()
     * @brief retrieves the camera viewing direction vector
     * @return Vector3f camera viewing direction
     */
 	public Vector3f getViewDirection() { return new Vector3f(n); }

 	/**
     * @method getUpVector()
     * @brief retrieves the camera up direction vector
     * @return Vector3f up direction vector
     */
 	public Vector3f getUpVector() { return new Vector3f(u); }

 	/**
     * @method getTargetLocation()
     * @brief retrieves the camera look-at (target) vector
     * @return Vector3f target location
     */
 	public Vector3f getTargetLocation() { return new Vector3f(t); }


//////////////////// MOVEMENT METHODS
	// oft-needed methods for keeping track of the camera:
	//   calc target distance
	//   set target point
	//   set target distance

	/**
	* @method setTargetDistance
	* @brief sets the distance to the target plan along the viewing direction
	* @param PARAM float value for the distance to the plane
	**/
	public void setTargetDistance(float distance) {

		// rescale the view vector so it will be:
		// target distance  length from camera
		//    if dist<0 => it will be pointing backwards
		t.set(n);
		// t = c + distance * n, in world units only while n has unit length. A negative distance
		// puts t behind the camera, and n is then negated so it still points from c to t.
		t.scale(distance);
		t.add(c);
		// if negative -> will need to reverse the view direction

		if (distance < 0) { n.negate(); }
                // This keeps the focal plane, and so the stereo convergence distance, at the
                // target.
                if (this.tieFocalLengthToTargetPoint) {
                    this.fsObj.cameraFocalLength = this.getTargetDistance();
                }
	}


	/**
	* @method getTargetDistance
	* @brief Calculates the distance between camera location and the target plane along the
	* viewing direction
	* @return distance (length from camera location to the target plane)
	**/
	public float getTargetDistance() {
		Vector3f vecToT = new Vector3f();
		vecToT.sub(t,c);
		// This is the straight-line distance from c to t. It equals the distance along n whenever
		// t was placed by setTargetDistance or moved together with c.
		return vecToT.length();
	}

	/**
	*  @method setTargetPoint
	*  @brief sets the target point and points the view vector at it
	*    @param targetPoint REF coordinate we want to be 'facing'
	*/
	public void setTargetPoint(Vector3f targetPoint) {
		this.setTargetPoint(targetPoint.x, targetPoint.y, targetPoint.z);
	}


	/**
	*  @method setTargetPoint
	*  @brief rotates the view vector to align itself with targetPoint, meanwhile making sure the up
	*   and view directions are orthogonal.
	*    @param float x X location of target point whose position we are looking at
	*    @param float y Y location of target point
	*    @param float z Z location of target point
	*/
	public void setTargetPoint (float x, float y, float z) {
		// point n @ targetPt (normalized version)
		t.set(x, y, z);
		// n = t - c stays unnormalized until below. A target equal to c leaves n zero, and a zero
		// vector cannot be normalized.
		n.sub(t, c);

		// now project u onto a plane perpendicular to n:  u = u - (u·n)n / (n·n)
		// or, since n is hopefully already normalized: u = (n × u) x n
		u.cross(n,u);
		// Example: n=(0,0,-1), u=(0,1,0) gives n x u = (1,0,0), then (1,0,0) x n = (0,1,0). A
		// target lying straight along u makes the first product zero and loses the up vector.
		u.cross(u, n);

		// Normalizing after both cross products is enough, since the length of the unnormalized n
		// only scales u.
		u.normalize();
		n.normalize();
        if (this.tieFocalLengthToTargetPoint) {
            this.fsObj.cameraFocalLength = this.getTargetDistance();
        }

}

	/**
     * @method setCameraLocation()
     * @brief sets the camera location vector
     * @param Vector3f location  vector for the new camera location
     */
    public void setCameraLocation(Vector3f location) {
 		this.setCameraLocation(location.x, location.y, location.z);
 	}

	/**
     * @method setCameraLocation()
     * @brief sets the camera location vector
     * @param float x camera location x coordinate
     * @param float y camera location y coordinate
     * @param float z camera location z coordinate
     */
    public void setCameraLocation(float x, float y, float z) {
 		c.set(x, y, z);
    }

	/**
     * @method setViewVector()
     * @brief sets the camera view vector
     * @param Vector3f viewDirection  vector for the new view vector
     */
    public void setViewVector(Vector3f viewDirection) {
 		this.setViewVector(viewDirection.x, viewDirection.y, viewDirection.z);
 	}

 	/**
     * @method setViewVector()
     * @brief sets the camera viewing vector (n), keeping the current target distance
     * @param float x  x component of the new view direction
     * @param float y  y component of the new view direction
     * @param float z  z component of the new view direction
     */
    public void setViewVector(float x, float y, float z) {
 		n.set(x, y, z);

 		// need to recalculate u to be orthogonal to n
 		Vector3f r = new Vector3f();
 		// This is the same squaring as in setTargetPoint: u becomes the part of the old up that is
 		// perpendicular to the new view.
 		r.cross(n,u);
 		u.cross(r, n);
 		n.normalize();
 		u.normalize();

 		// need to set the target...
 		r.set(t);
 		// The distance is measured before setTargetDistance runs, so t moves onto the new view
 		// line at its old distance from c.
 		r.sub(c);
 		setTargetDistance(r.length());
    }

    /**
     * @method setUpVector()
     * @brief sets the camera up vector
     * @param Vector3f up  vector for the new camera up vector
     */
    public void setUpVector(Vector3f up) {
 		this.setUpVector(up.x, up.y, up.z);
 	}

    /**
     * @method setUpVector()
     * @brief sets the camera up vector (u)
     * @param float x  x coordinate of new up vector
     * @param float y  y coordinate of new up vector
     * @param float z  z coordinate of new up vector
     */
    public void setUpVector(float x, float y, float z) {
 		u.set(x, y, z);

 		// need to recalculate n to be orthogonal to u
 		Vector3f r = new Vector3f();
 		r.cross(n,u);
 		// Here n is the one adjusted. u x (n x u) keeps the part of the old view direction
 		// perpendicular to the new up, with the same forward sign.
 		n.cross(u,r);
 		n.normalize();
 		u.normalize();

 		// need to set the target...
 		r.set(t);
 		r.sub(c);
 		setTargetDistance(r.length());
    }

 	/**
     * @method translate()
     * @brief translates the camera by the desired amount in the viewing direction
     * @param float distance - amount to translate (neg. values = backwards)
     */
	public void translate(float distance)
	{
		// translate direction -> input * unit vector in view direction
		// 		added to both eye and target positions
	  Vector3f v = new Vector3f(n);
	  // Eye and target move together, so target distance and view direction stay unchanged.
	  v.scale(distance);
	  c.add(v);
	  t.add(v);
	}

 	/**
     * @method slew()
     * @brief slews the camera by the desired amount in the 'up' direction
     * @param float distance - amount to translate (neg. values = down)
     */
	public void slew(float distance)
	{
		// translate direction -> input * unit vector in up direction
		// 		added to both eye and target positions
	  Vector3f v = new Vector3f(u);
	  v.scale(distance);
	  c.add(v);
	  t.add(v);
	}

 	/**
     * @method strafe()
     * @brief slews the camera by the desired amount sideways to view direction
     * @param float distance - amount to translate (neg. values = left)
     */
	public void strafe(float distance)
	{
		// translate direction -> input * unit vector in X direction  (n x u)
		// 		added to both eye and target positions
	  Vector3f r = new Vector3f();
	  // n x u is the right vector, so positive distances move right. It is unit length only while
	  // n and u are unit length and perpendicular.
	  r.cross(n,u);
	  r.scale(distance);
	  c.add(r);
	  t.add(r);
	}

 	/**
     * @method roll()
     * @brief rotates the eye about its viewing direction (vector n)
     * and about the eye location (vector c). Avoids rotations about t
     * @param float angle - amount to rotate (degrees)
     */
	public void roll(float angle)
	{
		// The distance is measured before u and n change, so setTargetDistance can put t back at
		// the same range along the new n.
		float dist = this.getTargetDistance(); //save this before the rotation
		// adjust u  toward the +/- going-right vector  by the amount indicated
         // amount of rotation = sin(angle -> rad) * (input * (nxu) )
        Vector3f r = new Vector3f();
        r.cross(n,u);
        // This is a small-angle step, not an exact rotation: u gains the angle in radians times
        // the right vector. 10 degrees adds 0.1745, a real turn of about 9.9 degrees. 90 degrees
        // adds 1.571, a turn of only about 57.5 degrees.
        r.scale((float) (Math.toRadians(angle)));
        // u is tilted toward the right vector for positive angles.
        u.add(r);

        // The scaled r points left for a negative angle and is zero for 0, so r is taken afresh as
        // the right vector; the cross product u x r that follows then gives a forward n.
        r.cross(n, u);

        // realign other vectors
       n.cross(u, r);
       n.normalize();
       u.normalize();
       // set new view direction, keeping same target distance
       this.setTargetDistance(dist);
    }

 	/**
     * @method pitch()
     * @brief rotates the view direction about the camera's right vector (n x u),
     * keeping the eye location (vector c). Moves the target point
     * @param float angle - amount to rotate (degrees) - + values tilt UP
     */
	public void pitch(float angle)
	{
		float dist = this.getTargetDistance(); //save this before the rotation
		// pitch == rotation about the right vector => adjust n by the amount indicated
         // amount of rotation = sin(angle -> rad) * (input * U)
        Vector3f v = new Vector3f(u);
        // This is the same small-angle step as roll: n moves toward u by the angle in radians, so
        // positive angles tilt up. 30 degrees adds 0.5236, a real tilt of about 27.6 degrees.
        v.scale((float) (Math.toRadians(angle)));
        n.add(v);

        // realign other vectors
        Vector3f r = new Vector3f();
        r.cross(n,u);
        // Re-square u against the tilted n, as in setViewVector.
        u.cross(r, n);
        n.normalize();
        u.normalize();
        this.setTargetDistance(dist);  // this changes the target point
	}

 	/**
     * @method yaw()
     * @brief rotates the eye about its 'up' direction (vector u)
     * and about the eye location (vector c). Avoids rotations about t. Does NOT require
     * moving the eye position
     * @param float angle - amount to rotate (degrees) - - values tilt RIGHT
     */
	public void yaw(float angle)
	{
		float dist = this.getTargetDistance(); //save this before the rotation
		// adjust n toward the +/- going right vector  by the amount indicated
         // amount of rotation = sin(angle -> rad) * (input * (nxu) )
        Vector3f r = new Vector3f();
        r.cross(n, u);
        // r is the right vector scaled by the angle in radians. Subtracting it turns n left for
        // positive angles and right for negative ones.
        r.scale((float) (Math.toRadians(angle)));
        n.sub(r);

        // the scaled r points left for a negative angle and is zero for 0, so take it afresh
        r.cross(n, u);

        // realign other vectors
       u.cross(r,n);
       // The cross product above relies on r pointing right, whatever the angle. right x n
       // gives up, e.g. (1,0,0) x (0,0,-1) = (0,1,0), so u does not flip.
       n.normalize();
       u.normalize();

       this.setTargetDistance(dist);
	}

	 /**
     * @method rotateAboutTargetPoint()
     * @brief rotates the eye about its up vector, while continuing to point at same target point
     * Rotates the vector from the target to the eye with a quaternion, and then recalculates the
     * eye position. There is opportunity for error buildup with many small increments.
     * @param float angle - amount to rotate - degrees
     */
	public void rotateAboutTargetPoint(float angle) {
        Vector3f diff = new Vector3f();
        // This is the vector from target to eye. Rotating it and adding it back to t moves the eye
        // on a sphere around t at a constant distance.
        diff.sub(c, t);

	    Quat4f v = new Quat4f(); v.set(diff.x, diff.y, diff.z, 0);
	    Quat4f z = new Quat4f();
	    AxisAngle4f axis = new AxisAngle4f(u, (float)Math.toRadians(angle));
	    z.set(axis);

	    // This is the quaternion sandwich z * v * z^-1. mulInverse gives v * z^-1, then mul(z, v)
	    // premultiplies by z, rotating the pure quaternion v about u by angle.
	    v.mulInverse(z);
	    v.mul(z, v);

	    Vector3f vVec = new Vector3f(v.x, v.y, v.z);
		// c becomes t plus the rotated offset. setTargetPoint then re-aims n and re-squares u.
		// Passing t itself works because its components are read before t is set.
		c.add(t, vVec);
		this.setTargetPoint(t);
	}

	 /**
     * @method tiltAboutTargetPoint()
     * @brief 'tilts' the eye about its right vector, while continuing to point at same target point
     * Rotates the vector from the target to the eye with a quaternion, and then recalculates the
     * eye position.
     * @param float angle - amount to rotate - degrees
     */
	public void tiltAboutTargetPoint(float angle) {
		// The axis is the right vector n x u, so the eye swings up or down around t.
		Vector3f r = new Vector3f();  r.cross(n,u);
        Vector3f diff = new Vector3f();
        diff.sub(c, t);

	    Quat4f v = new Quat4f(); v.set(diff.x, diff.y, diff.z, 0);
	    Quat4f z = new Quat4f();
	    AxisAngle4f axis = new AxisAngle4f(r, (float)Math.toRadians(angle));
	    z.set(axis);

	    v.mulInverse(z);
	    v.mul(z, v);

	    Vector3f vVec = new Vector3f(v.x, v.y, v.z);
		c.add(t, vVec);
		this.setTargetPoint(t);
	}

    public FrustumSettings getFrustumSettings() {
        // This returns a copy, so changes to it do not reach the camera until passed back through
        // setFrustumSettings.
        return new FrustumSettings(this.fsObj);
    }

    public void setFrustumSettings(FrustumSettings fsIn) {
        // fsIn is copied. If the focal length is tied to the target, the copied focal length
        // stands only until the next target change replaces it.
        this.fsObj = new FrustumSettings(fsIn);
    }

    public void setFrustumSettings(float screenAspectRatio, float cameraAperture, float cameraFocalLength,
                                float nearField, float farField) {
        this.fsObj = new FrustumSettings(screenAspectRatio, cameraAperture, cameraFocalLength,
                                                    nearField, farField);
    }

    public float getStereoSep() {
        return this.stereoSep;
    }

    public void setStereoSep(float stereoSep) {
        this.stereoSep = stereoSep;
    }

    /////////////////// BEGIN STEREOCAMERA CLASS METHODS ////////////////////
        /**
         * @brief draws a wire sphere at the camera target location
         * @param GL g  Drawing Context
         * @param float size  radius of the sphere
         */
        public void drawTargetSphere(GL g, float size) {
                  GLUT glut = new GLUT();
                // This saves enable and lighting state, so turning off lighting and culling here
                // does not carry into the caller's rendering.
                g.glPushAttrib (GL.GL_ENABLE_BIT | GL.GL_LIGHTING_BIT);   // save current lighting

               // turn lighting and culling OFF
                g.glDisable(GL.GL_LIGHTING);
                g.glDisable(GL.GL_CULL_FACE);

                // draw a sphere at the target location to provide contex
                g.glColor3fv(this.sphereColor.getRGBColorComponents(null), 0);

                // Push and pop keep the translation to t out of the caller's modelview.
                g.glPushMatrix();
                     g.glTranslatef(t.x, t.y, t.z);
                     glut.glutWireSphere(size, 16, 8);
                g.glPopMatrix();

                // retrieve lighting state
                 g.glPopAttrib();
      }

    public boolean isFocalLengthTiedToTargetPoint() {
        return this.tieFocalLengthToTargetPoint;
    }

    public void setTieFocalLengthToTargetPoint(boolean b) {
        this.tieFocalLengthToTargetPoint = b;
        if (b) {
            // The tie applies at once, so the focal plane matches the current target without
            // waiting for a move.
            this.fsObj.cameraFocalLength = this.getTargetDistance();
        }
    }

///////////////   EYE TRANSFORMATION METHODS

    // returns the transformations object contained within this Camera, instantiating one if necessary
    public EyeTransforms getTransforms() {
        // The object is created lazily. From then on updateCamera applies these rotations every
        // frame until clearTransforms.
        if (this.transforms == null) {
            this.transforms = new EyeTransforms();
        }
         return this.transforms;
    }

    public void clearTransforms() {
        // Listeners already handed out keep editing the detached object, which updateCamera no
        // longer uses. A later getTransforms creates a fresh zeroed set.
        this.transforms = null;
    }

    // allows access to a listener attached to this camera
    // changes the eye setting selected by the configuration
    public EventListener getTransformListener() {
        // Each call builds a new listener bound to the current transforms object, creating that
        // object if needed. Drags arrive only if the listener is also registered as a mouse-motion
        // listener.
        return new TransformListener(false, this.getTransforms(), null);
    }

     public EventListener getTransformListener(boolean changeRight) {
        return new TransformListener(changeRight, this.getTransforms(), null);
    }

    public EventListener getTransformListener(Component[] componentsToUpdate) {
        return new TransformListener(false, this.getTransforms(), componentsToUpdate);
    }

   public EventListener getTransformListener(boolean changeRight, Component[] componentsToUpdate) {
        return new TransformListener(changeRight, this.getTransforms(), componentsToUpdate);
    }

  /////////////////////////////////////////////////////////////////
   @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Stereo Camera in ");
        sb.append(this.mode.name()).append(" mode");
        sb.append("\n");
        sb.append("Location: ").append(this.c.toString());
        sb.append("\n");
        sb.append("View Direction: ").append(this.n.toString());
        sb.append("\n");
        sb.append("Up Direction: ").append(this.u.toString());
        return sb.toString();
    }

    /////////////////////////////////////////////
    //// BEGIN NESTED CLASSES //////
   /////////////////////////////////////////////

  /**
   * @class EyeTransforms
   * @brief class holds a set of transformations for the scene that depend
   *  on the camera in use
   *
   */
  public class  EyeTransforms {
    protected float rxangle;  // rotation for right eye, xyz
    protected float ryangle;
    protected float rzangle;
    protected float lxangle;  // Rotation for left eye, xyz
    protected float lyangle;
    protected float lzangle;

    EyeTransforms() {
        rxangle = 0;  // rotation for right eye, xyz
        ryangle = 0;
        rzangle = 0;
        lxangle = 0;  // Rotation for left eye, xyz
        lyangle = 0;
        lzangle = 0;
    }

     /**
    * @method transform(boolean, GL)
    * @brief applies the rotations of the right eye (onRight = true) or the left eye
    * to the current matrix
    ***/
    public void transform(boolean onRight, GL g) {
             // apply the rotations for this eye using rotation transformations
            if (onRight){
                // glRotatef multiplies on the right, so the Z rotation, issued last, acts on
                // vertices first, then Y, then X.
                g.glRotatef(this.rxangle, 1, 0, 0);
                g.glRotatef(this.ryangle, 0, 1, 0);
                g.glRotatef(this.rzangle, 0, 0, 1);
            }
            else {
                g.glRotatef(this.lxangle, 1, 0, 0);
                g.glRotatef(this.lyangle, 0, 1, 0);
                g.glRotatef(this.lzangle, 0, 0, 1);
            }
    }

    public void setXAngle(boolean right, float angle) {
        if (right) {
            this.rxangle = angle;
        } else {
            this.lxangle = angle;
        }
    }
    public void setYAngle(boolean right, float angle) {
         if (right) {
            this.ryangle = angle;
        } else {
            this.lyangle = angle;
        }
    }
    public void setZAngle(boolean right, float angle) {
         if (right) {
            this.rzangle = angle;
        } else {
            this.lzangle = angle;
        }
    }

    public void setAngles(boolean right, float x, float y, float z) {
        if (right) {
            this.rxangle = x;
            this.ryangle = y;
            this.rzangle = z;
        } else {
            this.lxangle = x;
            this.lyangle = y;
            this.lzangle = z;
        }
    }

    public void setAngles(boolean right, float[] xyzangles) {
         if (right) {
            this.rxangle = xyzangles[0];
            this.ryangle = xyzangles[1];
            this.rzangle = xyzangles[2];
        } else {
            this.lxangle = xyzangles[0];
            this.lyangle = xyzangles[1];
            this.lzangle = xyzangles[2];
        }
    }

    public float[] getAngles(boolean right) {
        float[] ret = new float[3];
        ret[0] = (right ? this.rxangle : this.lxangle);
        ret[1] = (right ? this.ryangle : this.lyangle);
        ret[2] = (right ? this.rzangle : this.lzangle);
        return ret;
    }
   }

  ////////////////////////////////////////////////////////////

    private enum TransformMode {
        XZMODE, YMODE;
    }
    ////////////////////////////////////////////////////////////
  private class TransformListener implements MouseListener, MouseMotionListener {
      EyeTransforms trans;
      // transforms object to configure
      boolean changeRight;
      TransformMode mode;
      boolean moving;
      int lastX, lastY;
      Component[] compsToUpdate; // might be null

      TransformListener(boolean changeRightIn, EyeTransforms transIn, Component[] compsToUpdateIn) {
          this.trans = transIn;
          this.changeRight = changeRightIn;
          this.mode = TransformMode.XZMODE;
          this.moving = false;
          this.compsToUpdate = compsToUpdateIn;
      }

      // BEGIN MOUSELISTENER METHODS
      public void mouseReleased(MouseEvent e) {
          this.moving = false;
      }
      public void mousePressed(MouseEvent e) {
          this.moving = true;  // pressing anywhere in this component starts moving
          this.lastX = e.getX();
          this.lastY = e.getY();
          // Button 1 drags edit the X and Z angles; any other button edits Y only.
          if (e.getButton() == MouseEvent.BUTTON1) {
              this.mode = TransformMode.XZMODE;
          }
          else {
              this.mode = TransformMode.YMODE;
          }
      }
         public void mouseExited(MouseEvent e){}
       public void mouseEntered(MouseEvent e){}
      public void mouseMoved(MouseEvent e) {
      }

      // BEGIN MOUSEMOTIONLISTENER METHODS
      public void mouseDragged(MouseEvent e) {
         // Pixel deltas go straight into degrees, so a 30-pixel drag rotates 30 degrees.
         // Horizontal motion drives Z (or Y), and vertical motion drives X.
         int deltaX = e.getX() - this.lastX;
         int deltaY = e.getY() - this.lastY;

         switch (this.mode) {
              case XZMODE:
                   // apply to the eye selected by changeRight
                   if (this.changeRight) {
                       this.trans.rzangle = this.trans.rzangle + deltaX;
                       this.trans.rxangle = this.trans.rxangle + deltaY;
                    }
                   else {
                       this.trans.lzangle = this.trans.lzangle + deltaX;
                       this.trans.lxangle = this.trans.lxangle + deltaY;
                   }
                   break;
              case YMODE:
                  if (this.changeRight) {
                      this.trans.ryangle = this.trans.ryangle + deltaX;
                  }
                  else {
                      this.trans.lyangle = this.trans.lyangle + deltaX;
                  }
                  break;
          }

          // Storing the last position means each drag event adds only its own movement.
          this.lastX = e.getX();
          this.lastY = e.getY();
          if (this.compsToUpdate != null) {
              for (Component c : this.compsToUpdate) {
                  c.repaint();
              }
          }
        }

      public void mouseClicked(MouseEvent e) {
          // A click with any button other than 1 zeroes the angles of both eyes, whatever
          // changeRight selects.
          if (e.getButton() != MouseEvent.BUTTON1) {
               this.trans.lxangle = 0;
               this.trans.lyangle = 0;
               this.trans.lzangle = 0;
               this.trans.rxangle = 0;
               this.trans.ryangle = 0;
               this.trans.rzangle = 0;
              if (this.compsToUpdate != null) {
                  for (Component c : this.compsToUpdate) {
                      c.repaint();
                  }
              }
          }
      }
  } //////// END INNER CLASS
}
