/*
 * Draws a list of points in space through OpenGL, either as single points, as one connected line
 * strip, or as separate line pairs, colored by a Coloring that is either uniform or varies with
 * each point's position in the list. A module is built by a constructor, by a command-line factory
 * that takes its switches out of a shared map, or by a setup panel that reads a file path. Most
 * appearance setters call recompileDisplayList so that the inherited display list is rebuilt. At
 * draw time, preDraw sets the point size or line width, then drawGeometry emits the vertices. A
 * control panel edits the live module, and savePoints writes the list back out as
 * whitespace-separated text.
 */
package sddm.modules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sddm.Coloring;
import sddm.FileFormatException;
import sddm.ParsingException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.SDDModuleSetupPanel;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.data.PointList;
import sddm.data.PointSet;

/**
	A very simple visualization tool for viewing points in space.
 */
public class PointDrawingModule extends SDDModule {
	/**
	 * Starts as a default Coloring; drawGeometry asks it whether it is uniform to pick the
	 * coloring loop.
	 */
	protected Coloring colorer = new Coloring();
	protected PointList points;
	/**
	 * Used as the point size when points are not joined and as the line width when they are.
	 */
	protected float elemSize;
	/**
	 * Stride through the list when drawing: 1 draws every point, 3 draws indices 0, 3, 6 and so
	 * on. setGranularity keeps it at least 1.
	 */
	protected int granularity;
	protected boolean joined;
	/**
	 * Only has an effect while joined is true, where it switches drawing from a line strip to
	 * independent segments.
	 */
	protected boolean joinPairs;

	public PointDrawingModule() {
		this(new PointList(), new StereoCamera());
	}
	
	public PointDrawingModule(PointList points) {
		this(points, new StereoCamera());
	}
	
	public PointDrawingModule(PointSet points) {
		this(points, new StereoCamera());
	}
	
	public PointDrawingModule(StereoCamera camera) {
		this(new PointList(), camera);
	}
	
	/**
	 * Puts the camera on the diagonal at the largest coordinate magnitude. For example, max 5 and
	 * min -8 give 8, so the camera sits at (8, 8, 8).
	 */
	public PointDrawingModule(PointList points, StereoCamera camera) {
		super(camera);
		this.points = points;
		
		float biggest = Math.max(Math.abs(points.getMaxMax()), Math.abs(points.getMinMin()));
		cam.setCameraLocation(biggest, biggest, biggest);
		cam.setTargetPoint(0, 0, 0);
		
		elemSize = 1;
		granularity = 1;
		joined = false;
		
		// The final target is the mean of the coordinates, so the view is centred on the data
		// rather than on the origin.
		cam.setTargetPoint(points.getXAvg(), points.getYAvg(), points.getZAvg());
	}
	
	/**
	 * Reads the bounds and averages from the set itself, but keeps the list form returned by
	 * toList for drawing and saving.
	 */
	public PointDrawingModule(PointSet points, StereoCamera camera) {
		super(camera);
		this.points = points.toList();
		
		float biggest = Math.max(Math.abs(points.getMaxMax()), Math.abs(points.getMinMin()));
		cam.setCameraLocation(biggest, biggest, biggest);
		cam.setTargetPoint(0, 0, 0);
		
		elemSize = 1;
		granularity = 1;
		joined = false;
		
		cam.setTargetPoint(points.getXAvg(), points.getYAvg(), points.getZAvg());
	}
	
	/**
	 * The one-argument form always turns pairwise mode off.
	 */
	public void setJoined(boolean joined) {
		setJoined(joined, false);
	}
	
	public void setJoined(boolean joined, boolean joinPairs) {
		this.joined = joined;
		this.joinPairs = joinPairs;
		recompileDisplayList();
	}
	
	public boolean isJoined() {
		return joined;
	}
	
	public boolean isJoinedPair() {
		// Pairwise mode counts only while joining is on.
		return joined && joinPairs;
	}
	
	public void setPoints(PointList set) {
		points = set;
		recompileDisplayList();
	}
	
	public PointList getPoints() {
		return points;
	}
	
	public void setColorer(Coloring colorer) {
		this.colorer = colorer;
		recompileDisplayList();
	}
	
	public Coloring getColorer() {
		return colorer;
	}
	
	public void setDrawingSize(float size) {
		elemSize = size;
		recompileDisplayList();
	}
	
	public float getDrawingSize() {
		return elemSize;
	}
	
	/**
	 * Returns null when the name does not match, so the caller can try other module types. Each
	 * switch it recognises is removed from switchMap, so switches left over can be checked by
	 * others. A map value is the index of the switch in args, and its operands follow it. For "-f
	 * pts.txt three", args[i+1] is the path and args[i+2] is the format.
	 */
	public static SDDModule makeModuleFromArgs(String modName, HashMap<String, Integer> switchMap, String[] args, StereoCamera camera) throws ParsingException {
		if (modName.matches("pd|point|pointdraw|pointdrawing|pointdrawer")) {
			PointDrawingModule m = null;
			Integer fileIndx = switchMap.remove("-f");
			if (fileIndx == null) fileIndx = switchMap.remove("-file");
			if (fileIndx != null) {
				File file;
				String fnStr = args[fileIndx+1];
				// The word "prompt" in place of a path opens a file chooser; cancelling it aborts
				// parsing with a ParsingException.
				if (fnStr.equalsIgnoreCase("prompt")) {
					//do file browser dialog
					JFileChooser jfc = new JFileChooser();
					jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					jfc.setMultiSelectionEnabled(false);
					jfc.setDialogType(JFileChooser.OPEN_DIALOG);
					if (JFileChooser.APPROVE_OPTION != jfc.showDialog(null, null)) {
						throw new ParsingException("Cancelled file dialog while generating hpoint drawer");
					}
					file = jfc.getSelectedFile();
				} else {
					file = new File(fnStr);
				}
				
				String format = args[fileIndx+2];
				boolean three = true;
				// String.matches needs the whole word, so "t" selects three components but "th" is
				// rejected.
				if (format.matches("three|true|t")) {
					three = true;
				} else if (format.matches("four|false|f")) {
					three = false;
				} else {
					throw new ParsingException("Invalid type of point data file: "+format);
				}
				try {
					m = new PointDrawingModule(new PointList(file, three), camera);
				} catch (FileFormatException e) {
					throw new ParsingException("File Format exception trying to generate point drawing module:"+e.getMessage(), e);
				} catch (FileNotFoundException e) {
					throw new ParsingException("File Not Found trying to generate point drawing module:"+e.getMessage(), e);
				}
				
				Integer bgIndx = switchMap.remove("-bgcolor");
				if (bgIndx != null) {
					// Any failure here, such as a missing operand, a non-number, or a component
					// outside 0 to 1 that Color rejects, is rethrown as a ParsingException.
					try {
						float r = Float.parseFloat(args[bgIndx+1]);
						float g = Float.parseFloat(args[bgIndx+2]);
						float b = Float.parseFloat(args[bgIndx+3]);
						m.setBackgroundColor(new Color(r,g,b));
					} catch (Exception e) {
						throw new ParsingException("Problem setting background color in Point Drawing Module:"+e.getMessage(), e);
					}
				}
				
				Integer psIndx = switchMap.remove("-size");
				if (psIndx == null) psIndx = switchMap.remove("-drawingsize");
				if (psIndx != null) {
					try {
						float ptsz = Float.parseFloat(args[psIndx+1]);
						m.setDrawingSize(ptsz);
					} catch (Exception e) {
						throw new ParsingException("Problem setting point size in Point Drawing Module:"+e.getMessage(), e);
					}
				}
				
				Integer joinIndx = switchMap.remove("-joined");
				if (joinIndx == null) joinIndx = switchMap.remove("-joinpoints");
				if (joinIndx != null) {
					// The true/false operand is optional. If no argument follows, or the next one
					// starts with '-', joining defaults to on.
					boolean join = true;
					if (args.length > joinIndx+1 
							&& args[joinIndx+1].charAt(0) != '-') {
						String s = args[joinIndx+1];
						if (s.equals("true") || s.equals("t")) {
							join = true;
						} else if (s.equals("false") || s.equals("f")) {
							join = false;
						} else {
							throw new ParsingException("Unrecognized command for joining points in point drawing module:"+s);
						}
					}
					
					m.setJoined(join);
				}
				
				
				// Coloring parses its own switches from the same map; null means none were given,
				// so the default colorer stays.
				Coloring c = Coloring.makeColoringFromArgs(switchMap, args);
				if (c != null) {
					m.setColorer(c);
				}
				
			}
			// Reached with m still null only when no -f or -file switch was present, since the
			// other switches are read only after a file is loaded.
			if (m == null) {
				throw new ParsingException("No field provided for point drawing module");
			}
			return m;
		}
		return null;
	}

	@Override
	public void preDraw(GL gl) {
		if (joined) gl.glLineWidth(elemSize);
		else gl.glPointSize(elemSize);
	}

	@Override
	public void drawGeometry(GL gl) {
		// GL_LINES joins vertices two at a time (0-1, 2-3, ...), while GL_LINE_STRIP connects each
		// point to the next one drawn.
		if (joined) {
			if (joinPairs) {
				gl.glBegin(GL.GL_LINES);
			} else {
				gl.glBegin(GL.GL_LINE_STRIP);
			}
		} else {
			gl.glBegin(GL.GL_POINTS);
		}
		// A uniform colorer is asked for its color once; otherwise each vertex gets a color chosen
		// by its list index.
		if (colorer.isUniform()) {
			gl.glColor4fv(colorer.getColorByValue(0), 0);
			for (int i = 0; i < points.size(); i+=granularity) {
				gl.glVertex4fv(points.getPoint(i), 0);
			}
		} else {
			// Sets the value range to the list length so that index i picks its color by position
			// along the list.
			colorer.setTopAndBottom(points.size(), 0);
			for (int i = 0; i < points.size(); i+=granularity) {
				gl.glColor4fv(colorer.getColorByValue(i), 0);
				gl.glVertex4fv(points.getPoint(i), 0);
			}
		}
		gl.glEnd();
	}
	
	@Override
	public void attachEventListeners(final StereoCameraControlFrame frame) {
		super.attachEventListeners(frame);
		final StereoCameraControlFrame finFrame = frame;
		frame.addKeyListenerToJFrames(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Pressing 'x' turns the axes on, sized to the data's x, y and z extents, or turns
				// them off. The frame is redrawn after every key press, not only after 'x'.
				if (e.getKeyChar() == 'x') {
					//toggle drawAxis
					if (isDrawAxis()) {
						setDrawAxis(false, 0,0,0);
					} else {
						float xRange = points.getXMax() - points.getXMin();
						float yRange = points.getYMax() - points.getYMin();
						float zRange = points.getZMax() - points.getZMin();
						setDrawAxis(true, xRange, yRange, zRange);
					}
				}
				finFrame.redisplay();
				finFrame.repaint();
			}
		});
	}
	
	@Override
	public float getMinFeatureSizeHint() {
		// Returns a thousandth of the widest extent over all four components. For example, ranges
		// 2, 50, 10 and 0 give 0.05.
		if (points == null) return super.getMinFeatureSizeHint();
		
		float xRange = points.getXMax() - points.getXMin();
		float yRange = points.getYMax() - points.getYMin();
		float zRange = points.getZMax() - points.getZMin();
		float wRange = points.getWMax() - points.getWMin();
		float biggestRange = Math.max(xRange, Math.max(yRange, Math.max(zRange, wRange)));
		
		return biggestRange/1000;
	}
	
	/**
	 * Holds a path field with a Browse button and a checkbox that selects the three-component
	 * format, checked by default.
	 */
	public static SDDModuleSetupPanel newStartupPanel() {
		return new SDDModuleSetupPanel() {
			JCheckBox threeElementCheckBox;
			JTextField fileField;
			JLabel fileLabel;
			JPanel southPanel;
			JButton browseButton;
			{
				setLayout(new BorderLayout());
				threeElementCheckBox = new JCheckBox("Three-Component File Format?");
				threeElementCheckBox.setSelected(true);
				fileLabel = new JLabel("File");
				fileField = new JTextField(40);
				browseButton = new JButton("Browse...");
				southPanel = new JPanel();
				add(threeElementCheckBox, BorderLayout.NORTH);
				add(fileLabel, BorderLayout.WEST);
				add(fileField, BorderLayout.CENTER);
				add(southPanel, BorderLayout.SOUTH);
				final JPanel parentRef = this;
				browseButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						JFileChooser jfc = new JFileChooser();
						jfc.setMultiSelectionEnabled(false);
						if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(parentRef)) {
							fileField.setText(jfc.getSelectedFile().toString());
						}
					}
				});
				southPanel.add(browseButton);
			}
			@Override
			public SDDModule makeModule(StereoCamera camera) {
				boolean three = threeElementCheckBox.isSelected();
				File pointFile = new File(fileField.getText());
				PointList pl;
				// When the file is missing or malformed, an error dialog is shown and a module
				// with an empty list is still returned, rather than no module.
				try {
					pl = new PointList(pointFile, three);
				} catch (FileNotFoundException e) {
					JOptionPane.showMessageDialog(null, "File not found generating Point Drawing Module", "File not Found", JOptionPane.ERROR_MESSAGE);
					pl = new PointList();
				} catch (FileFormatException e) {
					JOptionPane.showMessageDialog(null, "File format incorrect generating Point Drawing Module\n"+e.getMessage(), "File not Found", JOptionPane.ERROR_MESSAGE);
					pl = new PointList();
				}
				return new PointDrawingModule(pl, camera);
			}
			
		};
	}
	
	@Override
	public SDDModuleControlPanel newModuleControlPanel() {
		// The listeners call setters on the enclosing module, so edits take effect on the live
		// module at once, followed by a redisplay.
		return new SDDModuleControlPanel(cam) {

			JButton colorerButton = new JButton("Point Colorer...");
			JButton bgColorButton;
			JLabel psLabel;
			JFormattedTextField sizeField;
			JLabel granLabel;
			JFormattedTextField granField;
			JCheckBox joinCheckBox;
			JCheckBox pairCheckBox;
			{
				final JPanel parentRef = this;
				colorerButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Coloring c = Coloring.coloringOptionPane(parentRef, getColorer());
						if (c != null) {
							setColorer(c);
							recompileDisplayList();
							redisplayParent();
						}
					}
				});
				
				bgColorButton = new JButton("Background Color...");
				bgColorButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Color res = JColorChooser.showDialog(parentRef, "title", getBackgroundColor());
						if (res!=null) {
							setBackgroundColor(res);
						}
						recompileDisplayList();
						redisplayParent();
					}
				});
				
				psLabel = new JLabel("Size");
				
				sizeField = new JFormattedTextField(NumberFormat.getInstance());
				sizeField.setValue(elemSize);
				sizeField.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// Only "value" changes are acted on, so a size is applied once an edit is
						// committed, not on every keystroke.
						if (evt.getPropertyName().equals("value")) {
							setDrawingSize(((Number)sizeField.getValue()).floatValue());
							recompileDisplayList();
							redisplayParent();
						}
					}
				});
				
				granLabel = new JLabel("Granularity");
				
				granField = new JFormattedTextField(NumberFormat.getIntegerInstance());
				granField.setValue(granularity);
				granField.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (evt.getPropertyName().equals("value")) {
							// setGranularity does not rebuild the display list, so this listener
							// does it itself.
							setGranularity(((Number)granField.getValue()).intValue());
							recompileDisplayList();
							redisplayParent();
						}
					}
				});
				
				
				joinCheckBox = new JCheckBox("Join points?");
				joinCheckBox.setSelected(joined);
				joinCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Uses the one-argument setJoined, so toggling this box clears pairwise
						// mode whatever the Pairwise box shows.
						setJoined(joinCheckBox.isSelected());
						redisplayParent();
					}
				});
				
				pairCheckBox = new JCheckBox("Pairwise?");
				pairCheckBox.setSelected(joinPairs);
				pairCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Passes both box states, so pairwise mode takes effect only while Join is
						// also checked.
						setJoined(joinCheckBox.isSelected(), pairCheckBox.isSelected());
						redisplayParent();
					}
				});
				
				
				add(colorerButton);
				add(bgColorButton);
				add(psLabel);
				add(sizeField);
				add(granLabel);
				add(granField);
				add(joinCheckBox);
				add(pairCheckBox);
			}
			
			@Override
			public SDDModule panelToModuleSettings(SDDModule module) {
				// Copies only the drawing size; the other settings are already applied to the
				// module by the listeners.
				PointDrawingModule pdm = (PointDrawingModule)module;
				pdm.setDrawingSize(((Number)sizeField.getValue()).floatValue());
				return pdm;
			}

			@Override
			public void moduleSettingsToPanel(SDDModule module) {
				PointDrawingModule pdm = (PointDrawingModule)module;
				sizeField.setValue(pdm.elemSize);
			}
		};
	}
	
	public static String moduleTitle() {
		return "Point Drawing Module";
	}

	/**
	 * Zero and negative values become 1, which keeps the drawing loop moving forward through the
	 * list.
	 */
	public void setGranularity(int granularity) {
		if (granularity > 1) {
			this.granularity = granularity;
		} else {
			this.granularity = 1;
		}
	}
	
	public int getGranularity() {
		return granularity;
	}
	
	/**
	 * Writes one point per line as x, y and z, plus w when saveW is true, each followed by a
	 * space. FileWriter replaces any existing contents.
	 */
	public void savePoints(File f, boolean saveW) throws IOException {
		if (!f.exists()) f.createNewFile();
		try (FileWriter fw = new FileWriter(f)) {
			for (float[] pt : points) {
				fw.write(Float.toString(pt[0]));
				fw.write(' ');
				fw.write(Float.toString(pt[1]));
				fw.write(' ');
				fw.write(Float.toString(pt[2]));
				fw.write(' ');
				if (saveW) {
					fw.write(Float.toString(pt[3]));
					fw.write(' ');
				}
				fw.write('\n');
			}
		}
	}
	
	/**
	 * Writes three components per point and leaves out w.
	 */
	public void savePoints(File f) throws IOException {
		savePoints(f, false);
	}
}
