/*
 * Renders a height field as an OpenGL surface of colored triangle strips, with an optional outline
 * wireframe, normal vectors, lighting and a picking mode, inside the stereo viewer framework of
 * SDDModule. The constructor fits the camera and the value-to-color mapping to the field's size
 * and range. init sets fixed GL state once, preDraw refreshes line stipple and shading each frame,
 * and drawGeometry issues the geometry that the base class keeps in a display list. Setters and
 * the key handler change flags and call recompileDisplayList so the list is rebuilt before the
 * next redisplay. makeModuleFromArgs builds and configures a module from command-line switches,
 * and mouse clicks in selection mode store a picked value in selectionResult.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLDrawableFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.vecmath.Vector3f;

import net.java.joglutils.lighting.Light;
import net.java.joglutils.lighting.LightingException;
import net.java.joglutils.lighting.Material;

import sddm.Coloring;
import sddm.FileFormatException;
import sddm.ParsingException;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SelectListener;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.data.HeightField;

public class HeightFieldModule extends SDDModule {
	/**
	 * The field being drawn; its data, normals and z scale factor are read each time geometry is
	 * built.
	 */
	private HeightField hf;
	
	/**
	 * Step between sampled grid points in both directions: 1 draws every sample, 2 every other
	 * one. setGranularity keeps it positive.
	 */
	private int gran;
	private boolean drawPolygons;
	private boolean drawOutline;
	private boolean stipple;
	private boolean lightingOn;
	private boolean drawNormals;
	private float shininess;
	/**
	 * Multiplier on top of the field's own z scale factor; drawn heights are value * scaleFactor *
	 * hf.getZScaleFactor().
	 */
	private float scaleFactor;
	
	private Color outlineColor;
	private Color globalAmbient;
	private Light light;
	/**
	 * Maps a height value to an RGBA array; an indexed coloring replaces it while a selection pass
	 * renders.
	 */
	private Coloring colorer;
	
	private SelectListener selectListener;
	/**
	 * Last value returned by a picking click; getSelectionResult returns it only while selection
	 * mode is on.
	 */
	private float selectionResult;
	
	/**
	 * Polygon offset factor for the outline pass; negative values pull lines toward the viewer so
	 * the filled surface at equal depth does not hide them. The 'O' key changes it at run time.
	 */
	private float offset = -4.0f;
 
	public HeightFieldModule() {
		this(new HeightField());
	}

	public HeightFieldModule(StereoCamera cam) {
		this(new HeightField(), cam);
	}

	public HeightFieldModule(HeightField hf) {
		this(hf, new StereoCamera());
	}

	public HeightFieldModule(HeightField hf, StereoCamera cam) {
		super(cam);
		this.hf = hf;
		gran = 1;
		// Places the camera at the far corner (xSize, ySize, max value) looking at the origin, so
		// a field of 100 by 50 samples peaking at 20 is viewed from (100, 50, 20).
		this.cam.setCameraLocation(hf.getXSize(), hf.getYSize(), hf
				.getMaxValue());
		this.cam.setTargetPoint(0, 0, 0);

		drawPolygons = true;
		drawOutline = false;
		stipple = false;
		lightingOn = true;
		drawNormals = false;

		shininess = 100;
		scaleFactor = 1;

		light = new Light();
		light.setLightPosition(1, 1, 1);
		light.setPhongShaded(true);
		
		outlineColor = new Color(0, 0, 0);
		globalAmbient = new Color(0.2f, 0.2f, 0.2f, 1.0f);
		colorer = new Coloring();
		// Fits the color range to the field's own extremes so the lowest and highest samples take
		// the two ends of the coloring.
		colorer.setTopAndBottom(hf.getMaxValue(), hf.getMinValue());
		
		selectListener = null;
	}

	/**
	 * A drawable turns selection on with an offscreen buffer sized to it; null turns it off. When
	 * pbuffers are unavailable it throws before changing any state, so the previous mode remains.
	 */
	public void setSelecting(GLAutoDrawable drawable) throws SDDMException {
		if (drawable != null) {
			GLDrawableFactory factory = GLDrawableFactory.getFactory();
			if (!factory.canCreateGLPbuffer()) {
				throw new SDDMException("Graphics device does not support"
						+ " Pbuffers - can't enter selection mode");
			}
			// storeOld saves the module's coloring and lighting, setupModForSelect installs the
			// indexed coloring with lighting off so picked pixel colors are not shaded, and
			// reapplyOld restores the saved pair.
			selectListener = new SelectListener(this, drawable.getWidth(),
					drawable.getHeight()) {
				Coloring oldColor;
				boolean oldLight;

				public void storeOld(SDDModule module) {
					HeightFieldModule hfm = (HeightFieldModule) module;
					oldColor = hfm.colorer;
					oldLight = hfm.lightingOn;

				}

				public void setupModForSelect(SDDModule module,
						Coloring indexedColor) {
					HeightFieldModule hfm = (HeightFieldModule) module;
					hfm.colorer = indexedColor;
					hfm.lightingOn = false;
				}

				public void reapplyOld(SDDModule module) {
					HeightFieldModule hfm = (HeightFieldModule) module;
					hfm.colorer = oldColor;
					hfm.lightingOn = oldLight;
				}

			};
		} else
			selectListener = null;
	}

	public boolean isSelecting() { return selectListener != null; }

	@Override
	public void resize(GL gl, int x, int y, int width, int height) {
		// Keeps the offscreen picking buffer the same size as the window so click coordinates map
		// to the same pixels.
		if (isSelecting()) {
			selectListener.setSize(width, height);
		}
	}

	@Override
	public void recompileDisplayList() {
		super.recompileDisplayList();
		// The picking renderer holds its own compiled geometry, so it is rebuilt alongside the
		// main list.
		if (isSelecting())
			selectListener.recompile();
	}

	/**
	 * Throws SDDMException when selection mode is off instead of returning a stale value.
	 */
	public float getSelectionResult() {
		if (!isSelecting())
			throw new SDDMException("Selection mode not active,"
					+ " but attempt was made to get selection result");
		return selectionResult;
	}

	public void setStipple(boolean stipple) {
		this.stipple = stipple;
	}

	public boolean isStipple() {
		return stipple;
	}

	public void init(GL gl) {
		// Fixed state set once: filled polygons, back faces culled and depth testing on.
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
		gl.glCullFace(GL.GL_BACK);
		gl.glEnable(GL.GL_CULL_FACE);
		gl.glEnable(GL.GL_DEPTH_TEST);
		light.setLightNumber(0);
		if (lightingOn) {
			try {
				// A LightingException only shows a warning; initialization continues without Phong
				// shading.
				light.enable(gl, 0);
			}
			catch (LightingException e) {
				JOptionPane.showMessageDialog(null, "Problem setting Phong shader: "+e.getMessage(), 
						"Phong Shading Failed", JOptionPane.WARNING_MESSAGE);
			}
		}
		float[] white = {1.0f, 1.0f, 1.0f, 1.0f};
		// A white specular material makes highlights take the light's specular color regardless of
		// the vertex colors.
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, white, 0);
	}

	public void preDraw(GL gl) {
		if (stipple) {
			gl.glEnable(GL.GL_LINE_STIPPLE);
			// The repeat factor 3 stretches each bit of the 16-bit pattern over three pixels; the
			// int literal exceeds the range of short, so the cast wraps it to a negative value
			// with the same 16 bits.
			gl.glLineStipple(3, (short) 43690);
		} else {
			gl.glDisable(GL.GL_LINE_STIPPLE);
		}
		if (lightingOn) {
			// While Phong shading is on, the light is enabled again each frame; drawGeometry
			// disables it after the polygon pass.
			if (light.isPhongShaded())
				light.enable(gl);
		}
	}

	public void drawGeometry(GL gl) {
		cam.isRight();
		int xSize = hf.getXSize();
		int ySize = hf.getYSize();
		// Combined vertical scale; it is pushed into the field only when it differs from the
		// current normal scaling, so normals follow the drawn heights.
		float sclf=scaleFactor*hf.getZScaleFactor();
		if (hf.getNormalScaling()!=sclf) hf.setNormalScaling(sclf);
		Vector3f[] vecs = new Vector3f[9];
		for (int i = 0; i < vecs.length; i++)
			vecs[i] = new Vector3f();
		if (drawPolygons) {
			if (lightingOn) { 
				gl.glEnable(GL.GL_LIGHTING);
				try { 
					light.setPhongColorMaterial(true, true);
					light.enable(gl);
				}
				catch (LightingException e) {
					JOptionPane.showMessageDialog(null, "Problem setting Phong shader: "+e.getMessage(), 
							"Phong Shading Failed", JOptionPane.WARNING_MESSAGE);
				}
				gl.glEnable(GL.GL_NORMALIZE);
				// With color material on, each glColor4fv below sets the ambient and diffuse
				// material, so the height coloring still shows under lighting.
				gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT_AND_DIFFUSE);
				gl.glMaterialf(GL.GL_FRONT_AND_BACK,GL.GL_SHININESS,shininess);
				gl.glEnable(GL.GL_COLOR_MATERIAL);
				light.apply(gl);
				Material.applyGlobalAmbient(gl, globalAmbient);
			} else {
				gl.glDisable(GL.GL_LIGHTING);
				light.disable(gl);
				gl.glDisable(GL.GL_NORMALIZE);
				gl.glDisable(GL.GL_COLOR_MATERIAL);
			} 
			float[] RGBColors = {1,1,1};
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
			// One triangle strip per pair of sampled columns i and i+gran, with the inner loop
			// alternating a vertex from each column down j. For xSize 5 and gran 2, strips start
			// at i 0 and 2, covering columns 0–2 and 2–4; for ySize 5 each strip uses j 0, 2 and
			// 4.
			for (int i = 0; i < xSize - gran; i += gran) {
				gl.glBegin(GL.GL_TRIANGLE_STRIP);
				for (int j = 0; j < ySize; j += gran) {
					float currVal = hf.getData(i, j);
					gl.glColor4fv(colorer.getColorByValue(currVal), 0);
					Vector3f norm = hf.getNormal(i, j);
					gl.glNormal3f(norm.x,norm.y,norm.z);
					// x and y are grid indices and z is the sample value times the combined scale.
					gl.glVertex3f(i, j, sclf*currVal);

					currVal = hf.getData(i + gran, j);
					gl.glColor4fv(colorer.getColorByValue(currVal), 0);
					norm = hf.getNormal(i + gran, j);
					gl.glNormal3f(norm.x,norm.y,norm.z);
					gl.glVertex3f(i + gran, j, sclf*currVal);
				}
				gl.glEnd();
			}
		}
		// The light is turned off so the outline and normal passes below are not shaded.
		if (lightingOn)
			light.disable(gl);
		if (drawOutline) {
			gl.glDisable(GL.GL_LIGHTING); 
			// The same strips as the surface, redrawn as lines in the outline color with polygon
			// offset so they sit in front of the fill.
			gl.glEnable(GL.GL_POLYGON_OFFSET_LINE);
			gl.glPolygonOffset(offset, 1.0F);
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
			gl.glColor3fv(outlineColor.getRGBColorComponents(null), 0);
			gl.glLineWidth(1.0f);
			for (int i = 0; i < xSize - gran; i += gran) {
				gl.glBegin(GL.GL_TRIANGLE_STRIP);
				for (int j = 0; j < ySize; j += gran) {
					gl.glVertex3f(i, j, sclf*hf.getData(i, j));
					gl.glVertex3f(i + gran, j, sclf*hf.getData(i + gran, j));
				}
				gl.glEnd();
			}
			// Disabled again so the offset does not carry over into later line drawing.
			gl.glDisable(GL.GL_POLYGON_OFFSET_LINE);
		}
		// Each normal is a segment from its vertex to the vertex plus the normal vector, drawn at
		// every sampled point, last column included.
		if (drawNormals) {
			gl.glDisable(GL.GL_LIGHTING);
			gl.glColor3fv(outlineColor.getRGBColorComponents(null), 0);
			gl.glBegin(GL.GL_LINES);
			for (int i = 0; i < xSize; i += gran) {
				for (int j = 0; j < ySize; j += gran) {
					float currVal = hf.getData(i, j);
					Vector3f norm = hf.getNormal(i, j);
					gl.glVertex3f(i, j, sclf*currVal);
					gl.glVertex3f(norm.x + i, norm.y + j, norm.z + sclf*currVal);
				}
			}
			gl.glEnd();
		}

	}

	public static String moduleTitle() {
		return "Height Field Module";
	}

	public HeightFieldModuleControlPanel newModuleControlPanel() {
		return new HeightFieldModuleControlPanel(this, cam);
	}

	public static HeightFieldModuleSetupPanel newStartupPanel() {
		return new HeightFieldModuleSetupPanel();
	}

	/**
	 * Zero or negative values are ignored and the previous step stays; no display list rebuild is
	 * requested here.
	 */
	public void setGranularity(int granularity) {
		if (granularity > 0)
			gran = granularity;
	}

	public boolean isDrawOutline() {
		return drawOutline;
	}

	public void setDrawOutline(boolean drawOutline) {
		this.drawOutline = drawOutline;
		recompileDisplayList();
	}

	public boolean isDrawPolygons() {
		return drawPolygons;
	}

	public void setDrawPolygons(boolean drawPolygons) {
		this.drawPolygons = drawPolygons;
		recompileDisplayList();
	}

	public int getGranularity() {
		return gran;
	}

	public void attachEventListeners(final StereoCameraControlFrame frame) {
		super.attachEventListeners(frame);
		final StereoCameraControlFrame frameF = frame;
		// Keys: t stipple, O polygon offset, p surface, o outline, n normals, l lighting, c
		// smoothing, x axes, X camera presets. Toggles that change geometry rebuild the display
		// list; stipple only needs a redisplay because preDraw reads it each frame.
		frame.addKeyListenerToJFrames(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				Vector3f loc;
				switch (e.getKeyChar()) {
				case 't':
					stipple = !stipple;
					frameF.redisplay();
					break;
				case 'O': 
					String res=JOptionPane.showInputDialog("Input new poygon offset dist");
					try {
						offset = Float.parseFloat(res);
					} catch (NullPointerException | NumberFormatException ex) {
						break; // cancelled or not a number: the offset stays
					}
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'p':
					drawPolygons = !drawPolygons;
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'o':
					drawOutline = !drawOutline;
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'n':
					drawNormals = !drawNormals;
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'l':
					lightingOn = !lightingOn;
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'c':
					float weight;
					try {
						weight = Float.parseFloat(JOptionPane
							.showInputDialog("Convolution Weight?"));
					} catch (NullPointerException | NumberFormatException ex) {
						break; // cancelled or not a number: no smoothing
					}
					boolean withCorners = JOptionPane.showConfirmDialog(null, 
						"Convolve with Corners?", "", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION;
					// Smoothing changes the field data, so the list is rebuilt to show the new
					// heights.
					hf.smoothConvolution(weight, withCorners);
					recompileDisplayList();
					frameF.redisplay();
					break;
				case 'x':
					// Cycles three axis states: off, then on without ticks, then on with 5 ticks,
					// then off again. The z extent uses the same combined scale as the drawn
					// surface.
					if (isDrawAxis() && getNumOfTicks()>0) {
						setDrawAxis(false,0,0,0);
					} else if (isDrawAxis() && getNumOfTicks()==0) {
						setDrawAxis(true,hf.getXSize(),hf.getYSize(),hf.getMaxValue()*scaleFactor*hf.getZScaleFactor(),5);
					} else
						setDrawAxis(true,hf.getXSize(),hf.getYSize(),hf.getMaxValue()*scaleFactor*hf.getZScaleFactor(),0);
					frameF.redisplay();
					break;
				case 'X':
					// The axis distance is the largest of the two grid sizes and the scaled peak;
					// for 100 by 50 samples peaking at 20 with scale 1 it is 100.
					float axisScale = hf.getXSize() > hf.getYSize() ? hf.getXSize() : hf.getYSize();
					if (hf.getMaxValue() * scaleFactor * hf.getZScaleFactor() > axisScale)
						axisScale = hf.getMaxValue() * scaleFactor * hf.getZScaleFactor();
					loc = cam.getCameraLocation();
					// Cycles the camera through views along x, then y, then z, then x again. The
					// exact float comparison matches because those positions were set from the
					// same axisScale, and any other location starts the cycle at the x view.
					if (loc.x == axisScale && loc.y == 0 && loc.z == 0) {
						cam.setCameraLocation(0, axisScale, 0);
						cam.setUpVector(0, 0, 1);
					} else if (loc.x == 0 && loc.y == axisScale && loc.z == 0) {
						cam.setCameraLocation(0, 0, axisScale);
						cam.setUpVector(0, 1, 0);
					} else {
						cam.setCameraLocation(axisScale,0,0);
						cam.setUpVector(0, 1, 0);
					}
					cam.setTargetPoint(0, 0, 0);

					frameF.redisplay();
					break;
				}
				// Runs for every typed key, matched or not, so the control panel shows the
				// module's current settings.
				frameF.getSecondPanel().moduleSettingsToPanel(
						HeightFieldModule.this);
				frameF.repaint();
			}
		});
		frame.addMouseListenerToJFrames(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (isSelecting()) {
					try {
						// Picks at the clicked pixel through the offscreen render; an interrupted
						// pick logs the message and sets the result to 0.
						selectionResult = selectListener.select(evt.getX(),
								evt.getY());
						frameF.redisplay();
					} catch (InterruptedException e) {
						System.err.println(e.getMessage());
						selectionResult = 0.0f;
					}
				}
			}
		});
	}

	// Public getters and setters specific to HeightFieldModule

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public Light getLight() {
		return light;
	}

	HeightField getField() {
		return hf;
	}

	public boolean isLightingOn() {
		return lightingOn;
	}

	public void setGlobalAmbient(Color globalAmbient) {
		recompileDisplayList();
		this.globalAmbient = globalAmbient;
	}

	public Color getGlobalAmbient() {
		return globalAmbient;
	}

	public void setLightingOn(boolean lightingOn) {
		// The list is rebuilt only when the value actually changes.
		if (lightingOn != this.lightingOn)
			recompileDisplayList();
		this.lightingOn = lightingOn;
	}

	public void setDrawNormals(boolean drawNormals) {
		recompileDisplayList();
		this.drawNormals = drawNormals;
	}

	public boolean isDrawNormals() {
		return drawNormals;
	}

	public void setShininess(float shininess) throws SDDMException {
		// The range matches the limit OpenGL places on GL_SHININESS; the negated test also rejects
		// NaN.
		if (!(shininess >= 0 && shininess <= 128))
			throw new SDDMException("tried to set shininess outside [0,128]");
		this.shininess = shininess;
		recompileDisplayList();
	}

	public float getShininess() {
		return shininess;
	}

	public static SDDModule makeModuleFromArgs(String modName,
			HashMap<String, Integer> switchMap, String[] args,
			StereoCamera camera) throws ParsingException {

		// Returns null for any module name other than hf or heightfield. switchMap maps each
		// switch to its index in args, with the switch's values after it; each switch read here is
		// removed from the map.
		if (!modName.matches("hf|heightfield"))
			return null;
		HeightFieldModule m = null;

		// -f takes two following arguments: a file name or the word prompt, then a format of
		// image/i, ascii1d/1d/1 or ascii2d/2d/2. Any other format throws ParsingException.
		Integer fileIndx = switchMap.remove("-f");
		if (fileIndx == null) {
			fileIndx = switchMap.remove("-file");
		}
		if (fileIndx != null) {
			String fnStr = args[fileIndx + 1];
			File file;
			if (fnStr.equalsIgnoreCase("prompt")) {
				JFileChooser jfc = new JFileChooser();
				jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfc.setMultiSelectionEnabled(false);
				jfc.setDialogType(JFileChooser.OPEN_DIALOG);
				if (JFileChooser.APPROVE_OPTION != jfc.showDialog(null, null))
					throw new ParsingException(
							"Cancelled file dialog while"
									+ " generating height field");
				file = jfc.getSelectedFile();
			} else
				file = new File(fnStr);
			String format = args[fileIndx + 2];
			HeightField.hfFileType type = HeightField.hfFileType.ASCII_1D;
			if (format.matches("image|i"))
				type = HeightField.hfFileType.IMAGE;
			else if (format.matches("ascii1d|1d|1"))
				type = HeightField.hfFileType.ASCII_1D;
			else if (format.matches("ascii2d|2d|2"))
				type = HeightField.hfFileType.ASCII_2D;
			else
				throw new ParsingException("Unrecognized height field file "
						+ "format:" + format);
			try {
				m = new HeightFieldModule(new HeightField(file, type), camera);
			} catch (IOException e) {
				throw new ParsingException("IOException while loading height"
						+ " field:\n" + e.getMessage(), e);
			} catch (FileFormatException e) {
				throw new ParsingException("FileFormatException while loading "
						+ "height field:\n" + e.getMessage(), e);
			}
		}
		// Next see if the height field file should be chosen by prompt
		Integer fpIndx = switchMap.remove("-fprompt");
		if (fpIndx == null) {
			fpIndx = switchMap.remove("-fileprompt");
		}
		// -fprompt asks for the file and format in dialogs: yes to image gives IMAGE; otherwise
		// yes to 1D gives ASCII_1D and no gives ASCII_2D. When both -f and -fprompt appear, the
		// prompted field replaces the one from -f.
		if (fpIndx != null) {
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setMultiSelectionEnabled(false);
			jfc.setDialogType(JFileChooser.OPEN_DIALOG);
			if (JFileChooser.APPROVE_OPTION != jfc.showDialog(null, null))
				throw new ParsingException(
						"Cancelled file dialog while"
								+ " generating height field");
			File file = jfc.getSelectedFile();
			HeightField.hfFileType format = HeightField.hfFileType.ASCII_2D;
			if (JOptionPane.YES_OPTION == JOptionPane
					.showConfirmDialog(null, "Image file format?",
							"File Format Type",
							JOptionPane.YES_NO_OPTION)) {
				format = HeightField.hfFileType.IMAGE;
			}
			if (format == HeightField.hfFileType.ASCII_2D
					&& JOptionPane.YES_OPTION == JOptionPane
							.showConfirmDialog(null, "1D format?",
									"File Format Type",
									JOptionPane.YES_NO_OPTION)) {
				format = HeightField.hfFileType.ASCII_1D;
			}
			try {
				m = new HeightFieldModule(new HeightField(file, format), camera);
			}
			catch (IOException e) {
				throw new ParsingException("IOException thrown while making"
						+ " HeightField:" + e.getMessage(), e);
			}
			catch (FileFormatException e) {
				throw new ParsingException("ParsingException thrown while"
						+ " making HeightField:" + e.getMessage(), e);
			}
		}
		// At least one of the file switches is required.
		if (m == null) {
			throw new ParsingException("No field provided for height field"
					+ " module");
		}
		Integer lightingIndx = switchMap.remove("-lighting");
		if (lightingIndx != null) {
			String lightStr = args[lightingIndx + 1];
			// Boolean switches accept t/true or f/false; any other value is ignored and the
			// setting keeps its current value.
			if (lightStr.matches("t|true"))
				m.setLightingOn(true);
			if (lightStr.matches("f|false"))
				m.setLightingOn(false);
		}
		Integer olIndx = switchMap.remove("-outline");
		if (olIndx != null) {
			String olStr = args[olIndx + 1];
			if (olStr.matches("t|true"))
				m.setDrawOutline(true);
			if (olStr.matches("f|false"))
				m.setDrawOutline(false);
		}
		Integer meshIndx = switchMap.remove("-mesh");
		if (meshIndx == null) {
			meshIndx = switchMap.remove("-polygonmesh");
		}
		if (meshIndx == null) {
			meshIndx = switchMap.remove("-polygons");
		}
		if (meshIndx != null) {
			String meshStr = args[meshIndx + 1];
			if (meshStr.matches("t|true"))
				m.setDrawPolygons(true);
			if (meshStr.matches("f|false"))
				m.setDrawPolygons(false);
		}
		Integer normIndx = switchMap.remove("-normals");
		if (normIndx != null) {
			String normStr = args[normIndx + 1];
			if (normStr.matches("t|true"))
				m.setDrawNormals(true);
			if (normStr.matches("f|false"))
				m.setDrawNormals(false);
		}
		Integer stipIndx = switchMap.remove("-stipple");
		if (stipIndx != null) {
			String stipStr = args[stipIndx + 1];
			if (stipStr.matches("t|true"))
				m.setStipple(true);
			if (stipStr.matches("f|false"))
				m.setStipple(false);
		}
		Integer granIndx = switchMap.remove("-gran");
		if (granIndx == null) {
			granIndx = switchMap.remove("-granularity");
		}
		if (granIndx != null) {
			// A non-numeric value lets NumberFormatException escape instead of a ParsingException.
			int g = Integer.parseInt(args[granIndx + 1]);
			m.setGranularity(g);
		}
		Integer bgIndx = switchMap.remove("-bgcolor");
		if (bgIndx != null) {
			// Color switches take three floats; java.awt.Color throws IllegalArgumentException for
			// components outside 0 to 1.
			float r = Float.parseFloat(args[bgIndx + 1]);
			float g = Float.parseFloat(args[bgIndx + 2]);
			float b = Float.parseFloat(args[bgIndx + 3]);
			m.setBackgroundColor(new Color(r, g, b));
		}
		Integer olcIndx = switchMap.remove("-outlinecolor");
		if (olcIndx != null) {
			float r = Float.parseFloat(args[olcIndx + 1]);
			float g = Float.parseFloat(args[olcIndx + 2]);
			float b = Float.parseFloat(args[olcIndx + 3]);
			m.setOutlineColor(new Color(r, g, b));
		}
		Integer specIndx = switchMap.remove("-specular");
		if (specIndx != null) {
			float r = Float.parseFloat(args[specIndx + 1]);
			float g = Float.parseFloat(args[specIndx + 2]);
			float b = Float.parseFloat(args[specIndx + 3]);
			m.light.setSpecular(new Color(r, g, b));
		}
		Integer diffIndx = switchMap.remove("-diffuse");
		if (diffIndx != null) {
			float r = Float.parseFloat(args[diffIndx + 1]);
			float g = Float.parseFloat(args[diffIndx + 2]);
			float b = Float.parseFloat(args[diffIndx + 3]);
			m.light.setDiffuse(new Color(r, g, b));
		}
		Integer ambIndx = switchMap.remove("-ambient");
		if (ambIndx != null) {
			float r = Float.parseFloat(args[ambIndx + 1]);
			float g = Float.parseFloat(args[ambIndx + 2]);
			float b = Float.parseFloat(args[ambIndx + 3]);
			m.light.setAmbient(new Color(r, g, b));
		}
		Integer glAmbIndx = switchMap.remove("-globalambient");
		if (glAmbIndx != null) {
			float r = Float.parseFloat(args[glAmbIndx + 1]);
			float g = Float.parseFloat(args[glAmbIndx + 2]);
			float b = Float.parseFloat(args[glAmbIndx + 3]);
			m.setGlobalAmbient(new Color(r, g, b));
		}
		Integer shinIndx = switchMap.remove("-shininess");
		if (shinIndx != null) {
			float shininess = Float.parseFloat(args[shinIndx + 1]);
			m.setShininess(shininess);
		}
		Integer phongIndx = switchMap.remove("-phongShading");
		if (phongIndx == null) {
			phongIndx = switchMap.remove("-phong");
		}
		if (phongIndx != null) {
			String phongStr = args[phongIndx + 1];
			if (phongStr.matches("t|true")) {
				try {
					m.getLight().setPhongShaded(true);
				}
				catch (LightingException e) {
					JOptionPane.showMessageDialog(null, "Problem setting Phong shader: "+e.getMessage(), 
							"Phong Shading Failed", JOptionPane.WARNING_MESSAGE);
				}
			}
			else if (phongStr.matches("f|false"))
				m.getLight().setPhongShaded(false);
			else {
				// Unlike the other boolean switches, an unrecognized phong value is an error.
				throw new ParsingException("Invalid switch supplied for phong"
						+ " shading: " + phongStr);
			}
		}
		Integer zScaleIndx = switchMap.remove("-zscale");
		if (zScaleIndx == null) {
			zScaleIndx = switchMap.remove("-verticalscale");
		}
		if (zScaleIndx != null) {
			float scale = Float.parseFloat(args[zScaleIndx + 1]);
			m.setZScale(scale);
		}
		// Coloring switches are parsed last, and setColorer refits the result to the field's
		// range.
		Coloring c = Coloring.makeColoringFromArgs(switchMap, args);
		if (c != null) {
			m.setColorer(c);
		}
		return m;
	}

	public float getMinFeatureSizeHint() {
		if (hf == null)
			return super.getMinFeatureSizeHint();
		// The hint grows with grid size: 300 by 200 samples give 0.5.
		return (hf.getXSize() + hf.getYSize()) / 1000.0f;
	}

	/**
	 * Sets the overall vertical scale; stored relative to the field's own
	 * z scale factor.
	 */
	public void setZScale(float zScale) {
		recompileDisplayList();
		// With a field z factor of 2, a zScale of 6 stores 3, so getZScale returns 6 and
		// drawGeometry scales heights by 6.
		scaleFactor= zScale / hf.getZScaleFactor();
		hf.setNormalScaling(scaleFactor);
	}

	public float getZScale() {
		return hf.getZScaleFactor() * scaleFactor;
	}

	public Coloring getColorer() {
		return colorer;
	}

	/**
	 * Uses the given coloring, fitted to the field's value range.
	 */
	public void setColorer(Coloring colorer) {
		this.colorer = colorer;
		this.colorer.setTopAndBottom(hf.getMaxValue(), hf.getMinValue());

	}

}
