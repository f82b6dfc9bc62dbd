package sddm.modules;

import com.sun.opengl.util.GLUT;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.swing.JOptionPane;

import net.java.joglutils.lighting.Light;
import net.java.joglutils.lighting.LightingException;
import net.java.joglutils.lighting.Material;

import sddm.Coloring;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SelectListener;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.data.PointList;

/**
 * Base class for modules that draw a model at each point of a PointList.
 * By default Phong shading is used.
 */
public abstract class PointMap3DModule extends SDDModule {
	/**
	 * The points at which models are drawn.
	 */
	protected PointList list;

	/**
	 * The OpenGL display list associated with a single model.
	 */
	protected Integer modelList;

	/**
	 * A GLUT reference for model generation.
	 */
	protected GLUT glut;

	/**
	 * When true the next call to display will regenrate the model template.
	 */
	protected boolean regenerateModels;

	/**
	 * Listens for mouse click events and generates the selection color
	 * version of the module scene. If this is non-null selection mode is on.
	 */
	protected SelectListener selector;

	/**
	 * Index of selected point.
	 */
	protected int selectionIndex;

	/**
	 * The polygon offset amount.
	 */
	protected float polyOffset;

	/**
	 * The shininess of models on a scale of 0 to 128.
	 */
	protected float shininess;

	/**
	 * The line width that outlines are rendered in.
	 */
	protected float lineWidth;

	/**
	 * The single directional light that illuminates all models.
	 */
	protected Light light;

	/**
	 * The coloring used to render the models interiors.
	 */
	protected Coloring polygonColorer;

	/**
	 * The coloring used to render the models outlines.
	 */
	protected Coloring outlineColorer;

	/**
	 * If true the lights will be turned on and off as models are drawn.
	 */
	protected boolean lightingOn;

	/**
	 * If true the light also illuminates the outlines, otherwise the
	 * outlines are drawn unlit.
	 */
	protected boolean lightOutline;

	/**
	 * If true the outline will be drawn.
	 */
	protected boolean drawOutline;

	/**
	 * If true the polygon interiors will be drawn
	 */
	protected boolean drawPolygons;

	/**
	 * If true the lines will be drawn with line stipple
	 */
	protected boolean stipple;

	/**
	 * If true colors are acquired directly from the Coloring object
	 * using a grid index, otherwise the color is dynamically determined
	 * using the determineColor method.
	 */
	protected boolean colorByIndex;

	/**
	 * The ambient color of the whole scene.
	 */
	protected Color globalAmbient;

	/**
	 * Step between the indices of drawn points. Larger numbers draw
	 * fewer models.
	 */
	protected int granularity;

	/**
	 * Create a module drawing a model at each point in list.
	 * A default camera is used.
	 * 
	 * @param list PointList whose points should be drawn.
	 */
	public PointMap3DModule(PointList list) {
		this(list, new StereoCamera());
	}

	/**
	 * Create a module drawing a model at each point in list.
	 * 
	 * @param list PointList whose points should be drawn.
	 * @param camera StereoCamera to use when drawing this module.
	 */
	public PointMap3DModule(PointList list, StereoCamera camera) {
		super(camera);
		this.list = list;
		this.glut = new GLUT();
		selector = null;
		// -1 means nothing has been selected yet.
		selectionIndex = -1;

		this.light = new Light();
		// null until generateModelLists compiles the first model.
		modelList = null;
		polygonColorer = new Coloring();
		// Outlines default to opaque black.
		outlineColorer = new Coloring(new Color(0f, 0f, 0f, 1f));
		polyOffset = -4;
		shininess = 100;
		lineWidth = 1;
		granularity = 1;

		globalAmbient = new Color(0.2f, 0.2f, 0.2f, 1);

		lightingOn = true;
		lightOutline = false;
		stipple = false;
		drawPolygons = true;
		drawOutline = false;
		regenerateModels = false;
		colorByIndex = false;

		//place the camera at the maximum corner looking at the average point
		cam.setCameraLocation(list.getXMax(), list.getYMax(), list.getZMax());
		cam.setTargetPoint(list.getXAvg(), list.getYAvg(), list.getZAvg());
	}

	/**
	 * Called before using either the polygonColorer or outlineColorer
	 * when drawing.  A sensible modification might be to set the minimum
	 * and maximum bounds of the passed Coloring object, or it might
	 * be left untouched.
	 * 
	 * @param colorer The appropriate coloring to provide min/max bounds
	 */
	public abstract void applyColorBounds(Coloring colorer);

	/**
	 * @param colorer Coloring to determine the color with.
	 * @param index Coloring list index to determine color for.
	 * 
	 * @return Actual color array consisting of red, green, blue, and alpha.
	 */
	protected abstract float[] determineColor(Coloring colorer, int index);

	/**
	 * Equivalent to a SDDModule preDraw, but this method is called
	 * after the current model is translated into position.  A typical
	 * use for this method is to scale the current model or modify geometry
	 * just before drawing.
	 * 
	 * @param gl OpenGL context for scene.
	 * @param index Current model index.
	 */
	protected abstract void manipulatePostTranslate(GL gl, int index);

	/**
	 * Get an arbitrary Float that could be of interest based
	 * on the current selectionIndex of this module.
	 * 
	 * @return Float for display or null if there is no Float.
	 */
	protected abstract Float getSelectionValue();

	/**
	 * Get a string for display about the current selection.
	 * 
	 * @param xFormat Format for any x values.
	 * @param yFormat Format for any y values.
	 * @param lead Lead in string to print before variable data
	 * @return String about current selection.
	 */
	public abstract String getSelectionInfoString(NumberFormat xFormat, NumberFormat yFormat, String lead);

	/**
	 * Override for a drawing a unit model. A typical use is to create a sphere of unit radius or
	 * 1 x 1 x 1 cube. Outlines may be specified but lighting and alternate color
	 * will be most realistic if only interiors are drawn.
	 * 
	 * To change the size of the model either set a scale or manipulate the model
	 * geometry in the manipulatePostTranslate method.
	 * 
	 * @param gl OpenGL context.
	 */
	protected abstract void drawModel(GL gl);

	/**
	 * Initialize the OpenGL scene. Override this to modify initialization code.
	 * 
	 * @param gl OpenGL context.
	 */
	public void init(GL gl) {
		// Normalization keeps lighting correct when manipulatePostTranslate scales the model,
		// since scaling changes normal lengths.
		gl.glEnable(GL.GL_NORMALIZE);
		gl.glEnable(GL.GL_DEPTH_TEST);
		light.setLightNumber(0);

		Light.initializePhongShader(gl);

		if (lightingOn) {
			try {
				// Light number 0 is GL_LIGHT0. A shader failure only warns the user and
				// initialization goes on.
				light.enable(gl, 0);
			} catch (LightingException e) {
				JOptionPane.showMessageDialog(null, "Problem setting Phong shader: " + e.getMessage(),
						"Phong Shading Failed", javax.swing.JOptionPane.WARNING_MESSAGE);
			}
		}

		float[] white = { 1.0f, 1.0f, 1.0f, 1.0f };
		// Color material tracks only ambient and diffuse, so this white specular stays in effect
		// and makes the shininess highlight visible.
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, white, 0); //specular highlights

		generateModelLists(gl);
	}

	/**
	 * Render the OpenGL scene. Override this to modify the drawing code. 
	 * 
	 * @param gl OpenGL context.
	 */
	public void preDraw(GL gl) {
		if (stipple) {
			gl.glEnable(GL.GL_LINE_STIPPLE);
			// Each bit of the alternating 0xAAAA pattern is repeated 3 times, giving 3-pixel
			// dashes with 3-pixel gaps.
			gl.glLineStipple(3, (short) 0xAAAA);
		} else {
			gl.glDisable(GL.GL_LINE_STIPPLE);
		}

		// This runs inside drawing, where a GL context is current. The flag is cleared so the
		// model is rebuilt once per request, not every frame.
		if (regenerateModels) {
			generateModelLists(gl);
			regenerateModels = false;
		}

		if (lightingOn) {
			gl.glEnable(GL.GL_NORMALIZE);
			gl.glEnable(GL.GL_LIGHTING);
			// glColorMaterial is set before GL_COLOR_MATERIAL is enabled, as OpenGL recommends.
			// From then on, glColor4fv drives ambient and diffuse, while specular keeps the white
			// set in init.
			gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
			// OpenGL accepts shininess only in the range 0 to 128.
			gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, shininess);
			gl.glEnable(GL.GL_COLOR_MATERIAL);
			Material.applyGlobalAmbient(gl, globalAmbient);
			light.apply(gl);
			try {
				light.setPhongColorMaterial(true, true);
				light.enable(gl);
			} catch (LightingException e) {
				JOptionPane.showMessageDialog(null, "Problem setting Phong shader: " + e.getMessage(),
						"Phong Shading Failed", javax.swing.JOptionPane.WARNING_MESSAGE);
			}
		} else {
			// Turning lighting off also drops normalization and color material, so colors are
			// drawn exactly as given.
			gl.glDisable(GL.GL_NORMALIZE);
			gl.glDisable(GL.GL_COLOR_MATERIAL);
			gl.glDisable(GL.GL_LIGHTING);
			light.disable(gl);
		}
		gl.glLineWidth(lineWidth);
	}

	/**
	 * Draw the scene. Override this to modify the actual drawing code.
	 * 
	 * @param gl OpenGL context.
	 */
	public void drawGeometry(GL gl) {
		gl.glMatrixMode(GL.GL_MODELVIEW);
		applyColorBounds(polygonColorer);
		applyColorBounds(outlineColorer);

		// granularity must be at least 1 for the loop to advance. With granularity 3 and 10
		// points, indices 0, 3, 6 and 9 are drawn.
		for (int i = 0; i < list.size(); i += granularity) {
			gl.glPushMatrix();
			
			//translate to the next point
			float[] point = list.getPoint(i);
			// The point is homogeneous, so x, y and z are divided by w unless w is exactly 1. For
			// example, (2, 4, 6, 2) is placed at (1, 2, 3). A w of 0 gives infinite or NaN
			// offsets, because float division does not throw.
			if (point[3] == 1) {
				gl.glTranslatef(point[0], point[1], point[2]);
			} else {
				gl.glTranslatef(point[0]/point[3], point[1]/point[3], point[2]/point[3]);
			}
			
			//take care of any other tranformations
			manipulatePostTranslate(gl, i);

			if (drawPolygons) {
				if (lightingOn) {
					// Lighting is turned back on for every point because the previous point's
					// outline pass may have switched it off. Without this, only the first interior
					// drawn would be lit.
					light.enable(gl);
					gl.glEnable(GL.GL_LIGHTING);
				}

				//Polygon interior	
				gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
				// The selection pass takes this branch. It installs an indexed coloring with
				// colorByIndex on, lighting and outlines off, so each interior's color depends
				// only on its point index.
				float[] color = colorByIndex ? polygonColorer.getColorByDirectValue(i) : determineColor(polygonColorer, i);
				gl.glColor4fv(color, 0);
				gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
				// modelList is unboxed here, so init (or generateModelLists) must have run first,
				// or this throws NullPointerException.
				gl.glCallList(modelList);
			}
			if (drawOutline) {
				// Lighting switched off here stays off for the following points until the interior
				// pass turns it on again.
				if (lightOutline == false) {
					light.disable(gl);
					gl.glDisable(GL.GL_LIGHTING);
				}
				float[] color = colorByIndex ? outlineColorer.getColorByDirectValue(i) : determineColor(outlineColorer, i);
				gl.glColor4fv(color, 0);
				// A negative offset pulls the outline toward the viewer so it passes the depth
				// test against the filled interior at the same spot. OpenGL applies it only where
				// polygon offset for lines is enabled.
				gl.glEnable(GL.GL_POLYGON_OFFSET_LINE);
				gl.glPolygonOffset(polyOffset, 1);
				gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
				gl.glCallList(modelList);
				gl.glDisable(GL.GL_POLYGON_OFFSET_LINE);
			}
			gl.glPopMatrix();
		}
	}

	/**
	 * Set this module to data change status and if selecting
	 * recompile the selection listener.
	 */
	public void recompileDisplayList() {
		super.recompileDisplayList();
		// The selection image is rebuilt so clicks resolve against the current data.
		if (isSelecting()) {
			selector.recompile();
		}
		// The hint depends on the point extents and count, so it is recomputed after any data
		// change.
		minSizeCache = null; //clear old min-feature-size cache
	}

	/**
	 * Turn on or off selecting.
	 * 
	 * When selecting is on clicking anywhere on the scene will cause
	 * a new selection to occur at that screen location.  When selecting
	 * is off Moving the camera and other user interactions don't create
	 * a new selection.
	 * 
	 * @param drawable Actual OpenGL canvas component.
	 */
	public void setSelecting(GLAutoDrawable drawable) {
		if (drawable != null) {
			// Around each selection pass this listener saves, overrides and then restores the
			// polygon coloring, outline, lighting and color-by-index settings. Only the polygon
			// coloring is swapped, because outlines are off during selection.
			selector = new SelectListener(this, drawable) {
				Coloring oldColor;
				boolean oldDrawOutline, oldLight, oldColorByIndex;

				@Override
				public void storeOld(SDDModule module) {
					PointMap3DModule p3d = (PointMap3DModule) module;
					oldColor = p3d.polygonColorer;

					this.oldDrawOutline = p3d.drawOutline;
					this.oldLight = p3d.lightingOn;
					this.oldColorByIndex = p3d.colorByIndex;
				}

				@Override
				public void reapplyOld(SDDModule module) {
					PointMap3DModule p3d = (PointMap3DModule) module;
					p3d.polygonColorer = oldColor;

					p3d.drawOutline = this.oldDrawOutline;
					p3d.lightingOn = this.oldLight;
					p3d.colorByIndex = this.oldColorByIndex;
				}

				@Override
				public void setupModForSelect(SDDModule module, Coloring indexedColorer) {
					PointMap3DModule p3d = (PointMap3DModule) module;
					p3d.polygonColorer = indexedColorer;

					p3d.drawOutline = false;
					p3d.lightingOn = false;
					p3d.colorByIndex = true;
				}
			};
		} else {
			selector = null;
		}
	}

	/**
	 * Return true if selecting is on.
	 * 
	 * When selecting is on clicking anywhere on the scene will cause
	 * a new selection to occur at that screen location.  When selecting
	 * is off Moving the camera and other user interactions don't create
	 * a new selection.
	 * 
	 * @return True if selecting is on, otherwise false.
	 */
	public boolean isSelecting() {
		return selector != null;
	}
	
	/**
	 * Cache values to speed up min-feature size calculation for this module.
	 */
	Float minSizeCache = null;

	/**
	 * Returns an estimate of minimum feature size based on the extent
	 * of the points and their number.
	 * 
	 * @return An estimate of the minimum feature size suitable to use with
	 * stereograms where the viewer is often close to the screen.
	 */
	public float getMinFeatureSizeHint() {
		// Without points the estimate falls back to the superclass hint.
		if(list == null) {
			return super.getMinFeatureSizeHint();
		}
		if (minSizeCache == null) { //no cache
			// This is the bounding-box volume per point. For example, a 10 x 10 x 10 box with 1000
			// points gives 1, so the hint is 0.1. If any extent is 0 the hint is 0, and an empty
			// list divides by zero.
			float cellSize = ((list.getXMax() - list.getXMin())*(list.getYMax() - list.getYMin())*(list.getZMax() - list.getZMin()))/list.size();
			minSizeCache = cellSize / 10;
		}
		return minSizeCache;
	}

	/**
	 * Return the title of this visualization module.
	 * 
	 * @return The verbose string description of this module.
	 */
	public static String moduleTitle() {
		return ("PointMap 3D Drawing Module"); //$NON-NLS-1$
	}

	/**
	 * Used to setup appropriate rendering preferences for this module.
	 * You may override this method to modify which features
	 * can be accessed through the interface.
	 *
	 * @param frame Frame that will be used to render this module.
	 */
	public void attachEventListeners(StereoCameraControlFrame frame) {
		super.attachEventListeners(frame);
		final StereoCameraControlFrame frameF = frame;

		//key events
		frame.addKeyListenerToJFrames(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyChar()) {
					case 'L':
						setLightOutline(!isLightOutline());
						recompileDisplayList();
						frameF.redisplay();
						frameF.repaint();
						break;
					case 'l':
						setLightingOn(!isLightingOn());
						recompileDisplayList();
						frameF.redisplay();
						frameF.repaint();
						break;
					case 'o':
						setDrawOutline(!isDrawOutline());
						recompileDisplayList();
						frameF.redisplay();
						frameF.repaint();
						break;
					case 'p':
						setDrawPolygons(!isDrawPolygons());
						recompileDisplayList();
						frameF.redisplay();
						frameF.repaint();
						break;
					case 't':
						setStipple(!isStipple());
						recompileDisplayList();
						frameF.redisplay();
						frameF.repaint();
						break;
					case 'x':
						// The key cycles through three states: no axis, then axis without ticks,
						// then axis with 5 ticks, then back to no axis.
						if (isDrawAxis()) {
							if (getNumOfTicks() == 0) {
								setDrawAxis(true, list.getXMax(), list.getYMax(), list.getZMax(), 5);
							} else {
								setDrawAxis(false, 0, 0, 0);
							}
						} else {
							setDrawAxis(true, list.getXMax(), list.getYMax(), list.getZMax(), 0);
						}
						frameF.redisplay();
						break;
				}
			}
		});

		//mouse click events
		frame.addMouseListenerToJFrames(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				try {
					if (isSelecting()) {
						// Each click while selecting replaces the previous selection index. An
						// interruption is rethrown unchecked because mouseClicked cannot declare
						// it.
						selectionIndex = selector.selectInt(evt.getX(), evt.getY());
						frameF.redisplay();
						frameF.repaint();
					}
				} catch (InterruptedException e) {
					throw new SDDMException("Thread interupted while doing selection", e);
				}
			}
		});
	}

	/**
	 * Get the index of the map's point that has been selected.
	 * 
	 * @return Flat index into array list.
	 */
	public int getSelectionIndex() {
		return selectionIndex;
	}

	/**
	 * Set the line width for any drawn outline.
	 * 
	 * @param lineWidth Number between 0.1 and the maximum as returned by GL_SMOOTH_LINE_WIDTH_RANGE.
	 */
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * Get the line width for any drawn outline.
	 * 
	 * @return Number between 0.1 and the maximum as returned by GL_SMOOTH_LINE_WIDTH_RANGE.
	 */
	public float getLineWidth() {
		return lineWidth;
	}

	/**
	 * @param granularity Step between the indices of drawn points. Larger
	 * numbers draw fewer models.
	 */
	public void setGranularity(int granularity) {
		this.granularity = granularity;
		recompileDisplayList();
	}

	/**
	 * @return Step between the indices of drawn points. Larger
	 * numbers draw fewer models.
	 */
	public int getGranularity() {
		return granularity;
	}

	/**
	 * @param colorer New Coloring for rendering model outlines.
	 */
	public void setOutlineColoring(Coloring colorer) {
		// A null coloring is ignored and the current one is kept.
		if (colorer != null) {
			this.outlineColorer = colorer;
			recompileDisplayList();
		}
	}

	/**
	 * @return Coloring used to render model outlines.
	 */
	public Coloring getOutlineColoring() {
		return outlineColorer;
	}

	/**
	 * @param colorer New Coloring for rendering model interiors.
	 */
	public void setPolygonColoring(Coloring colorer) {
		// A null coloring is ignored and the current one is kept.
		if (colorer != null) {
			this.polygonColorer = colorer;
			recompileDisplayList();
		}
	}

	/**
	 * @return Coloring used to render model interiors.
	 */
	public Coloring getPolygonColoring() {
		return polygonColorer;
	}

	/**
	 * @param lighting True if Phong shading should be used when rendering models, otherwise false.
	 */
	public void setLightingOn(boolean lighting) {
		this.lightingOn = lighting;
		recompileDisplayList();
	}

	/**
	 * @return True if Phong shading should be used when rendering models, otherwise false.
	 */
	public boolean isLightingOn() {
		return lightingOn;
	}

	/**
	 * @param lightOutline If true, model outlines will be lit, otherwise they
	 * will be fully bright with color determined by the current colorer.
	 */
	public void setLightOutline(boolean lightOutline) {
		this.lightOutline = lightOutline;
		recompileDisplayList();
	}

	/**
	 * @return If true, model outlines will be lit, otherwise they
	 * will be fully bright with color determined by the current colorer.
	 */
	public boolean isLightOutline() {
		return lightOutline;
	}

	/**
	 * @param colorByIndex If true colors will be pulled directly from the coloring, 
	 * otherwise it will be dynamically determined using the current colorer and the
	 * determineColor method.
	 */
	public void setColorByIndex(boolean colorByIndex) {
		this.colorByIndex = colorByIndex;
		recompileDisplayList();
	}

	/**
	 * @return If true colors will be pulled directly from the coloring, 
	 * otherwise it will be dynamically determined using the current colorer and the
	 * determineColor method.
	 */
	public boolean isColorByIndex() {
		return colorByIndex;
	}

	/**
	 * @param globalAmbient The ambient color of the scene.
	 */
	public void setGlobalAmbient(Color globalAmbient) {
		recompileDisplayList();
		this.globalAmbient = globalAmbient;
	}

	/**
	 * @return The ambient color of the scene.
	 */
	public Color getGlobalAmbient() {
		return globalAmbient;
	}

	/**
	 * @param light New Light to set.
	 */
	public void setLight(Light light) {
		// A null light is ignored and the current one is kept.
		if (light != null) {
			this.light = light;
			recompileDisplayList();
		}
	}

	/**
	 * @return Current light used to illuminate the scene.
	 */
	public Light getLight() {
		return light;
	}

	/**
	 * @param shininess Shininess value of models on a scale of 0 to 128.
	 */
	public void setShininess(float shininess) {
		this.shininess = shininess;
		recompileDisplayList();
	}

	/**
	 * @return Shininess value of models on a scale of 0 to 128.
	 */
	public float getShininess() {
		return shininess;
	}

	/**
	 * @param draw True if the model interiors should be drawn, otherwise false.
	 */
	public void setDrawPolygons(boolean draw) {
		this.drawPolygons = draw;
		recompileDisplayList();
	}

	/**
	 * @return True if the model interiors should be drawn, otherwise false.
	 */
	public boolean isDrawPolygons() {
		return drawPolygons;
	}

	/**
	 * @param draw If true the model outlines should be drawn, otherwise false.
	 */
	public void setDrawOutline(boolean draw) {
		this.drawOutline = draw;
		recompileDisplayList();
	}

	/**
	 * @return If true the model outlines should be drawn, otherwise false.
	 */
	public boolean isDrawOutline() {
		return drawOutline;
	}

	/**
	 * @param stipple If true lines will be drawn with a stipple pattern, otherwise
	 * they will be drawn usign a solid line.
	 */
	public void setStipple(boolean stipple) {
		// Unlike the other setters, this does not call recompileDisplayList. The stipple state is
		// applied in preDraw.
		this.stipple = stipple;
	}

	/**
	 * @return If true lines will be drawn with a stipple pattern, otherwise
	 * they will be drawn usign a solid line.
	 */
	public boolean isStipple() {
		return stipple;
	}

	/**
	 * @param polyOffset Offset of model outlines to keep them from zbuffering
	 * with model interiors.
	 */
	public void setPolygonOffset(float polyOffset) {
		this.polyOffset = polyOffset;
		recompileDisplayList();
	}

	/**
	 * @return Offset of model outlines to keep them from zbuffering
	 * with model interiors.
	 */
	public float getPolygonOffset() {
		return polyOffset;
	}

	/**
	 * Called to recalculate model geometry list and assign it to modelList.
	 * 
	 * @param gl OpenGL context.
	 */
	private void generateModelLists(GL gl) {
		// The model is recompiled into the same list, so a compiled scene that calls it by number
		// draws the new model. A GL context must be current.
		if (modelList == null) {
			modelList = gl.glGenLists(1);
		}
		// The fill mode is set outside the list, so only the geometry from drawModel is compiled.
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
		gl.glNewList(modelList, GL.GL_COMPILE);
		drawModel(gl);
		gl.glEndList();
	}
}
