/*
 * Binds Swing widgets to one vector-field module, so the user can edit its glyph model, magnitude
 * scaling, lighting, colours, line widths and streamlines, perturb its point map at random and
 * later restore it, and read the current point selection. Values move both ways:
 * moduleSettingsToPanel copies module state into the widgets, and panelToModuleSettings copies
 * widget state into any given module. The per-widget handlers instead change the held module at
 * once, usually rebuild its display list, then ask the parent to redraw. The perturb and reset
 * handlers share the saved map, and the module field must be set before the widgets are built.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Scanner;

import javax.media.opengl.GLAutoDrawable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.vecmath.Vector4f;

import net.java.joglutils.GLJFrame;
import net.java.joglutils.JPanelDialog;
import net.java.joglutils.lighting.ColorButton;
import net.java.joglutils.lighting.LightPanel;
import net.java.joglutils.lighting.LightingException;

import sddm.Coloring;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.data.PointMap;

/**
 * A panel to change the settings of a vector3dModule
 * 
 * 
 */
public class Vector3DModuleControlPanel extends SDDModuleControlPanel {
	
	/**
	 * Module that every event handler edits directly and that initComponents reads to seed the
	 * widgets; panelToModuleSettings may write to a different module passed to it.
	 */
	Vector3DModule mod;
	/**
	 * Copy of the point map taken before the first perturbation since the last reset; null means
	 * there is nothing to restore, so the reset button does nothing.
	 */
	private PointMap<Vector4f> resetToMap;
	
	/**
	 * Creates a new control panel for a vector3DModule
	 */
	public Vector3DModuleControlPanel(Vector3DModule mod) {
		// The superclass constructor runs first, so this runs before mod is assigned.
		super();
		this.mod = mod;
		this.resetToMap = null;
		// Must follow the mod assignment, because building the widgets reads the module's getters
		// for their starting values.
		initComponents();
	}
	
	/**
	 * Copies widget state into the given module and returns that same module, after casting it; a
	 * module of another type is rejected with SDDMException before anything is written.
	 */
	public SDDModule panelToModuleSettings(SDDModule module) {
		if (!(module instanceof Vector3DModule)) {
			throw new SDDMException("Tried to set module settings from a non-matched panel");
		}
		Vector3DModule v3m = (Vector3DModule) module;
		// Formatted fields hold Number values; granularity is truncated to an int, so a typed 7.9
		// becomes 7.
		v3m.setGranularity(((Number)granField.getValue()).intValue());
		v3m.setDrawPolygons(polyCheckBox.isSelected());
		v3m.setDrawOutline(outlineCheckBox.isSelected());
		v3m.setStipple(stippleCheckBox.isSelected());
		v3m.setLightingOn(lightingCheckBox.isSelected());
		v3m.setLightOutline(lightOlCheckBox.isSelected());
		v3m.getLight().setPhongShaded(phongCheckBox.isSelected());
		v3m.setShininess(((Number)shininessField.getValue()).floatValue());
		v3m.setGlobalScale(((Number)scaleField.getValue()).floatValue());
		v3m.setLineWidth(((Number)lineWidthField.getValue()).floatValue());
		v3m.setZeroBaseScaling(zeroScaleCheckBox.isSelected());
		v3m.setDrawStreamlines(slCheckBox.isSelected());
		v3m.setStreamlineWidth(((Number)slWidthField.getValue()).floatValue());
		// For the cone and torus entries these calls show input dialogs, and the scaling call
		// shows dialogs for logarithmic, exponential and polynomial, so applying settings can
		// prompt the user.
		selectModelFromComboBox(v3m);
		selectScalingFromComboBox(v3m);
		// With select ticked, selection is bound to the drawable of the first attached GLJFrame
		// and the method returns at once; if no attached frame is a GLJFrame, the loop ends and
		// the module's selecting state is left as it was.
		if (selectCheckBox.isSelected()) {
			JFrame[] frames = getControlFrame().getAttachedFrames();
			for (JFrame frame : frames) {
				if (frame instanceof GLJFrame) {
					v3m.setSelecting(((GLJFrame) frame).getAutoDrawable());
					return v3m;
				}
			}
		} else {
			// Passing null turns selection off on the module.
			v3m.setSelecting(null);
		}
		return v3m;
	}
	
	/**
	 * Reverse of panelToModuleSettings: loads the module's values into the widgets. A null module
	 * is ignored; a module of another type throws SDDMException.
	 */
	public void moduleSettingsToPanel(SDDModule module) {
		if (module != null) {
			if (!(module instanceof Vector3DModule)) {
				throw new SDDMException("Tried to set module settings from a non-matched panel");
			}
			Vector3DModule v3m = (Vector3DModule) module;
			// setValue on formatted fields and setSelected on check boxes fire no ActionEvent in
			// Swing, so these lines do not re-enter the handlers.
			granField.setValue(v3m.getGranularity());
			polyCheckBox.setSelected(v3m.isDrawPolygons());
			outlineCheckBox.setSelected(v3m.isDrawOutline());
			stippleCheckBox.setSelected(v3m.isStipple());
			lightingCheckBox.setSelected(v3m.isLightingOn());
			lightOlCheckBox.setSelected(v3m.isLightOutline());
			phongCheckBox.setSelected(v3m.getLight().isPhongShaded());
			shininessField.setValue(v3m.getShininess());
			scaleField.setValue(v3m.getGlobalScale());
			lineWidthField.setValue(v3m.getLineWidth());
			zeroScaleCheckBox.setSelected(v3m.isZeroBaseScaling());
			slCheckBox.setSelected(v3m.isDrawStreamlines());
			slWidthField.setValue(v3m.getStreamlineWidth());
			// While selecting, the selection text is refreshed by calling its handler with a
			// made-up event, so the field shows the current selection rather than "N/A".
			if (v3m.isSelecting()) {
				selectCheckBox.setSelected(true);
				selectTextFieldActionPerformed(new ActionEvent(selectTextField,0,""));
			} else
				selectCheckBox.setSelected(false);
			// The two combo boxes are synced through helpers that detach their listeners, because
			// setSelectedIndex on a JComboBox does fire ActionEvents, and those would rerun the
			// model or scaling change and its dialogs.
			selectModelComboBoxFromModule(v3m);
			selectScalingFromModule(v3m);
		}
	}
	

	/*
	 * auto generated stuff 
	 */
	
		private void initComponents() {
		// Builds every widget, seeds most of them from mod, wires each one's ActionListener to a
		// handler, then lays them out in a GroupLayout.
		outlineColorButton = new JButton();
		outlineCheckBox = new JCheckBox();
		polyCheckBox = new JCheckBox();
		lightingButton = new JButton();
		jLabel2 = new JLabel();
		shininessField = new JFormattedTextField(NumberFormat.getInstance());
		lightingCheckBox = new JCheckBox();
		bgColorButton = new JButton();
		jLabel1 = new JLabel();
		granField = new JFormattedTextField(NumberFormat.getInstance());
		stippleCheckBox = new JCheckBox();
		polyColorButton = new JButton();
		phongCheckBox = new JCheckBox();
		scaleField = new JFormattedTextField(NumberFormat.getInstance());
		jLabel3 = new JLabel();
		lightOlCheckBox = new JCheckBox();
		perturbButton = new JButton();
		lineWidthField = new JFormattedTextField(NumberFormat.getInstance());
		jLabel4 = new JLabel();
		resetButton = new JButton();
		zeroScaleCheckBox = new JCheckBox();
		selectCheckBox = new JCheckBox();
		selectTextField = new JTextField();
		modelComboBox = new JComboBox();
		targCenterButton = new JButton();
		slButton = new JButton();
		slCheckBox = new JCheckBox();
		slColorButton = new JButton();
		saveSlButton = new JButton();
		loadSlButton = new JButton();
		slWidthField = new JFormattedTextField(NumberFormat.getInstance());
		jLabel5 = new JLabel();
		clearSlButton = new JButton();
		scalingComboBox = new JComboBox();
		jLabel6 = new JLabel();
		slGridButton = new JButton();

		// Preferred size of the whole panel, in pixels.
		setPreferredSize(new Dimension(412, 330));
		outlineColorButton.setText("Outline Color Scheme...");
		outlineColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				outlineColorButtonActionPerformed(evt);
			}
		});

		// Check boxes start from the module's current flags; later syncs come from
		// moduleSettingsToPanel.
		outlineCheckBox.setSelected(mod.isDrawOutline());
		outlineCheckBox.setText("show Outline?");
		outlineCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		outlineCheckBox.setMargin(new Insets(0, 0, 0, 0));
		outlineCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				outlineCheckBoxActionPerformed(evt);
			}
		});

		polyCheckBox.setSelected(mod.isDrawPolygons());
		polyCheckBox.setText("show Polygon mesh?");
		polyCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		polyCheckBox.setMargin(new Insets(0, 0, 0, 0));
		polyCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				polyCheckBoxActionPerformed(evt);
			}
		});

		lightingButton.setText("Configure Light...");
		lightingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lightingButtonActionPerformed(evt);
			}
		});

		jLabel2.setText("shininess:");

		// The placeholder text is replaced at once by setValue, which makes the field display the
		// module's number in the NumberFormat of the default locale.
		shininessField.setText("num");
		shininessField.setValue(mod.getShininess());
		shininessField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				shininessFieldActionPerformed(evt);
			}
		});

		lightingCheckBox.setSelected(mod.isLightingOn());
		lightingCheckBox.setText("enable Lighting");
		lightingCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lightingCheckBox.setMargin(new Insets(0, 0, 0, 0));
		lightingCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lightingCheckBoxActionPerformed(evt);
			}
		});

		bgColorButton.setText("Background Color...");
		bgColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bgColorButtonActionPerformed(evt);
			}
		});

		jLabel1.setText("Granularity:");

		granField.setText("num");
		granField.setValue(mod.getGranularity());
		granField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				granFieldActionPerformed(evt);
			}
		});

		stippleCheckBox.setSelected(mod.isStipple());
		stippleCheckBox.setText("sTipple outline?");
		stippleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		stippleCheckBox.setMargin(new Insets(0, 0, 0, 0));
		stippleCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stippleCheckBoxActionPerformed(evt);
			}
		});

		polyColorButton.setText("Polygon Color Scheme...");
		polyColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				polyColorButtonActionPerformed(evt);
			}
		});

		phongCheckBox.setSelected(mod.getLight().isPhongShaded());
		phongCheckBox.setText("Phong lighting");
		phongCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		phongCheckBox.setMargin(new Insets(0, 0, 0, 0));
		phongCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				phongCheckBoxActionPerformed(evt);
			}
		});

		scaleField.setText("num");
		scaleField.setValue(mod.getGlobalScale());
		scaleField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				scaleFieldActionPerformed(evt);
			}
		});

		jLabel3.setText("scale:");

		lightOlCheckBox.setSelected(mod.isLightOutline());
		lightOlCheckBox.setText("light outline?");
		lightOlCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lightOlCheckBox.setMargin(new Insets(0, 0, 0, 0));
		lightOlCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lightOlCheckBoxActionPerformed(evt);
			}
		});

		perturbButton.setText("Random Perturbation...");
		perturbButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				perturbButtonActionPerformed(evt);
			}
		});

		lineWidthField.setText("num");
		lineWidthField.setValue(mod.getLineWidth());
		lineWidthField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lineWidthFieldActionPerformed(evt);
			}
		});

		jLabel4.setText("Line width:");

		resetButton.setText("Reset");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetButtonActionPerformed(evt);
			}
		});

		zeroScaleCheckBox.setSelected(mod.isZeroBaseScaling());
		zeroScaleCheckBox.setText("zero-base scaling");
		zeroScaleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		zeroScaleCheckBox.setMargin(new Insets(0, 0, 0, 0));
		zeroScaleCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				zeroScaleCheckBoxActionPerformed(evt);
			}
		});

		// The select box is not seeded here; it starts unticked until moduleSettingsToPanel sees a
		// selecting module.
		selectCheckBox.setText("select?");
		selectCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		selectCheckBox.setMargin(new Insets(0, 0, 0, 0));
		selectCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectCheckBoxActionPerformed(evt);
			}
		});

		// Read-only display of the current selection; selectTextFieldActionPerformed is the only
		// code that changes its text.
		selectTextField.setEditable(false);
		selectTextField.setText("N/A");
		selectTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectTextFieldActionPerformed(evt);
			}
		});

		// The order of these entries is the index mapping used by selectModelComboBoxFromModule
		// and selectModelFromComboBox: 0 block arrow, 1 wire arrow, 2 cone, 3 torus, 4 custom.
		modelComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Block Arrow", "Wire  Arrow", "Cone", "Torus", "Custom"}));
		modelComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modelComboBoxActionPerformed(evt);
			}
		});

		targCenterButton.setText("target center");
		targCenterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				targCenterButtonActionPerformed(evt);
			}
		});

		slButton.setText("add Streamline...");
		slButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slButtonActionPerformed(evt);
			}
		});

		slCheckBox.setText("show streamlines?");
		slCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		slCheckBox.setMargin(new Insets(0, 0, 0, 0));
		slCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slCheckBoxActionPerformed(evt);
			}
		});

		slColorButton.setText("Streamline Color...");
		slColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slColorButtonActionPerformed(evt);
			}
		});

		saveSlButton.setText("Save...");
		saveSlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveSlButtonActionPerformed(evt);
			}
		});

		loadSlButton.setText("Load...");
		loadSlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadSlButtonActionPerformed(evt);
			}
		});

		slWidthField.setText("num");
		slWidthField.setValue(mod.getStreamlineWidth());
		slWidthField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slWidthFieldActionPerformed(evt);
			}
		});

		jLabel5.setText("Streamline width:");

		clearSlButton.setText("Clear Streamlines");
		clearSlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearSlButtonActionPerformed(evt);
			}
		});

		// Index order matches selectScalingFromComboBox and selectScalingFromModule: 0 linear, 1
		// logarithmic, 2 exponential, 3 polynomial.
		scalingComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Linear", "Logarithmic", "Exponential", "Polynomial"}));
		scalingComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				scalingComboBoxActionPerformed(evt);
			}
		});
		// Must come after the listener is added above, because selectScalingFromModule removes and
		// re-adds the combo's first listener and would fail with none registered.
		selectScalingFromModule(mod);

		jLabel6.setText("Scaling Method:");

		slGridButton.setText("Streamline Grid...");
		slGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slGridButtonActionPerformed(evt);
			}
		});

		// Layout built with the Swing Layout Extensions GroupLayout; each component has to appear
		// in both the horizontal and the vertical group.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		// Horizontal placement: rows of controls as sequential groups, stacked inside a
		// leading-aligned parallel group.
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(polyColorButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(polyCheckBox))
							.add(layout.createSequentialGroup()
								.add(jLabel1)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(granField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(perturbButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(resetButton))
							.add(layout.createSequentialGroup()
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(outlineColorButton)
									.add(bgColorButton))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
									.add(layout.createSequentialGroup()
										.add(stippleCheckBox)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(lightOlCheckBox))
									.add(layout.createSequentialGroup()
										.add(outlineCheckBox)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(jLabel4)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(lineWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
							.add(layout.createSequentialGroup()
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(zeroScaleCheckBox)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jLabel6)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(scalingComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jLabel3)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(scaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(layout.createSequentialGroup()
								.add(lightingButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(lightingCheckBox)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(phongCheckBox))
							.add(layout.createSequentialGroup()
								.add(selectCheckBox)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(selectTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)))
						.addContainerGap())
					.add(layout.createSequentialGroup()
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jLabel2)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(shininessField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(modelComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(targCenterButton))
					.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(layout.createSequentialGroup()
								.add(slButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(slCheckBox)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jLabel5)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(slWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(layout.createSequentialGroup()
								.add(slGridButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(saveSlButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(loadSlButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(slColorButton)))
						.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.add(layout.createSequentialGroup()
						.add(clearSlButton)
						.addContainerGap(289, Short.MAX_VALUE))))
		);
		// Vertical placement, top to bottom: granularity/perturb/reset, polygon, outline,
		// background/stipple, lighting, shininess/model, selection, scaling, streamline add,
		// streamline file and colour, clear.
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(jLabel1)
					.add(granField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(perturbButton)
					.add(resetButton))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(polyColorButton)
					.add(polyCheckBox))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(outlineColorButton)
					.add(outlineCheckBox)
					.add(jLabel4)
					.add(lineWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(bgColorButton)
					.add(stippleCheckBox)
					.add(lightOlCheckBox))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(lightingButton)
					.add(lightingCheckBox)
					.add(phongCheckBox))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(shininessField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel2)
					.add(modelComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(targCenterButton))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(selectTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(selectCheckBox))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(zeroScaleCheckBox)
					.add(jLabel6)
					.add(scalingComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(scaleField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel3))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(slButton)
					.add(slCheckBox)
					.add(slWidthField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(jLabel5))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(slGridButton)
					.add(saveSlButton)
					.add(loadSlButton)
					.add(slColorButton))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(clearSlButton)
				.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
	}//GEN-END:initComponents

	/**
	 * Seeds streamlines on a regular 3D grid inside the bounds the user enters, which default to
	 * the map's min and max. End values are exclusive: start (0,0,0), end (2,2,2), spacing 1 gives
	 * 0 and 1 on each axis, so 2×2×2 = 8 streamlines.
	 */
	private void slGridButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_slGridButtonActionPerformed
		float startX = Float.parseFloat(JOptionPane.showInputDialog("Start X?",mod.getMap().getXMin()));
		float startY = Float.parseFloat(JOptionPane.showInputDialog("Start Y?",mod.getMap().getYMin()));
		float startZ = Float.parseFloat(JOptionPane.showInputDialog("Start Z?",mod.getMap().getZMin()));
		float endX   = Float.parseFloat(JOptionPane.showInputDialog("End X?",mod.getMap().getXMax()));
		float endY   = Float.parseFloat(JOptionPane.showInputDialog("End Y?",mod.getMap().getYMax()));
		float endZ   = Float.parseFloat(JOptionPane.showInputDialog("End Z?",mod.getMap().getZMax()));
		// A non-number typed in any prompt makes Float.parseFloat throw NumberFormatException,
		// which this handler does not catch.
		float spacing= Float.parseFloat(JOptionPane.showInputDialog("Spacing?",1.0f));
		// A spacing of zero or less would keep the loops from advancing, so it is refused before
		// any point is built.
		if (spacing <= 0) {
			JOptionPane.showMessageDialog(this, "Spacing must be greater than 0.", "Bad Spacing", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// All grid points are collected before any is added, so the module only receives them
		// after the whole grid is computed.
		ArrayList<float[]> initVals = new ArrayList<float[]>();
		// Float accumulation means the last step can land just below or above the end value, which
		// can add or drop one layer of points.
		for (float x = startX; x < endX; x+= spacing) {
			for (float y = startY; y < endY; y+= spacing) {
				for (float z = startZ; z < endZ; z+= spacing) {
					float[] toAdd = new float[3];
					toAdd[0] = x;
					toAdd[1] = y;
					toAdd[2] = z;
					initVals.add(toAdd);
				}
			}
		}
		for (float[] val : initVals) {
			mod.addStreamline(val);
		}
		// The redraw only happens when streamlines are visible, because hidden ones would not
		// change the picture.
		if (mod.isDrawStreamlines())
			redisplayParent();
	}//GEN-LAST:event_slGridButtonActionPerformed
	
	/**
	 * Applies the chosen scaling to mod, which may prompt for parameters; if anything throws, an
	 * error is shown and the combo is reset to the module's real scaling.
	 */
	private void scalingComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_scalingComboBoxActionPerformed
		try {
			selectScalingFromComboBox(mod);
			mod.recompileDisplayList();
			redisplayParent();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Problem setting Scaling:" + e.getMessage(), "Scaling Error", JOptionPane.ERROR_MESSAGE);
			// Resetting goes through the helper so that changing the selected index does not
			// re-fire this handler.
			selectScalingFromModule(mod);
		}
	}//GEN-LAST:event_scalingComboBoxActionPerformed
	
	/**
	 * Removes all streamlines from the module, then rebuilds and redraws.
	 */
	private void clearSlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearSlButtonActionPerformed
		mod.clearStreamlines();
		mod.recompileDisplayList();
		redisplayParent();
	}//GEN-LAST:event_clearSlButtonActionPerformed
	
	/**
	 * The Number value is narrowed to float; the field only updates its value after a valid edit
	 * is committed, so this reads the last committed number.
	 */
	private void slWidthFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_slWidthFieldActionPerformed
		mod.setStreamlineWidth(((Number) slWidthField.getValue()).floatValue());
		mod.recompileDisplayList();
		redisplayParent();
	}//GEN-LAST:event_slWidthFieldActionPerformed
	
	/**
	 * Writes the initial conditions of each streamline to the chosen file, one line each, as 3 or
	 * 4 floats joined by single spaces, e.g. "1.0 2.5 0.0". This is the format
	 * loadSlButtonActionPerformed reads back.
	 */
	private void saveSlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveSlButtonActionPerformed
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(false);
		jfc.setDialogTitle("Save Streamline");
		if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = jfc.getSelectedFile();
			try {
				// The file is created first when it does not exist; createNewFile can throw
				// IOException, handled below.
				if (!f.exists())
					f.createNewFile();
				PrintWriter pw = new PrintWriter(f);
				for (Vector3DModule.Streamline sl : mod.getStreamlines()) {
					float[] ics = sl.getICs();
					// Streamlines with any other count of initial conditions are skipped, and an
					// error dialog is shown for each one, while the rest are still written.
					if (ics.length == 3)
						pw.println(ics[0] + " " + ics[1] + " " + ics[2]);
					else if (ics.length == 4)
						pw.println(ics[0] + " " + ics[1] + " " + ics[2] + " " + ics[3]);
					else
						JOptionPane.showMessageDialog(this, "Streamline does not have 3 or 4 initial conditions.", "Malformed Streamline", JOptionPane.ERROR_MESSAGE);
				}
				pw.close();
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come
				// before the general one.
				JOptionPane.showMessageDialog(this, "Could not find streamline file.", "File Not Found", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Could not create file to save streamlines.", "Couldn't Create File", JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_saveSlButtonActionPerformed
	
	/**
	 * Reads streamline start points from a file. The first line fixes the width (3 or 4 values);
	 * after that, floats are read in groups of that width until no float is left.
	 */
	private void loadSlButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadSlButtonActionPerformed
		JFileChooser jfc = new JFileChooser();
		jfc.setMultiSelectionEnabled(false);
		jfc.setDialogTitle("Load Streamline");
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = jfc.getSelectedFile();
			// try-with-resources closes the Scanner on every path, including the exceptions caught
			// below.
			try (Scanner sc = new Scanner(f)) {
				float[] slAdder = null;
				// An empty file makes nextLine throw NoSuchElementException, which the general
				// catch reports as a load error.
				String firstLine = sc.nextLine();
				String[] elements = firstLine.split(" ");
				// The first line is split on single spaces, so its values must be separated by
				// exactly one space, as the save handler writes them.
				if (elements.length == 4) {
					slAdder = new float[4];
					for (int i = 0; i < 4; i++)
						slAdder[i] = Float.parseFloat(elements[i]);
				} else if (elements.length == 3) {
					slAdder = new float[3];
					for (int i = 0; i < 3; i++)
						slAdder[i] = Float.parseFloat(elements[i]);
				} else
					throw new SDDMException("Streamline file lines not 3 or 4 elements.");
				// Each later group is written into this same array before it is passed to
				// addStreamline.
				mod.addStreamline(slAdder);
				// Later values are read as whitespace-separated tokens, so line breaks after the
				// first line do not matter; a group cut short makes nextFloat throw, and that is
				// reported by the general catch.
				while (sc.hasNextFloat()) {
					slAdder[0] = sc.nextFloat();
					slAdder[1] = sc.nextFloat();
					slAdder[2] = sc.nextFloat();
					if (slAdder.length == 4)
						slAdder[3] = sc.nextFloat();
					mod.addStreamline(slAdder);
				}
				redisplayParent();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(this, "Could not find streamline file.", "File Not Found", JOptionPane.ERROR_MESSAGE);
			} catch (Exception e) {
				// Any other failure, including the width SDDMException and number parse errors, is
				// shown with its message; streamlines added before the failure stay in the module.
				JOptionPane.showMessageDialog(this, "Problem Loading streamlines:" + e.getMessage(), "Streamline Load Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}//GEN-LAST:event_loadSlButtonActionPerformed
	
	/**
	 * A null coloring means the chooser was cancelled, and then nothing changes.
	 */
	private void slColorButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_slColorButtonActionPerformed
		Coloring c = Coloring.coloringOptionPane(this);
		if (c != null) {
			mod.setStreamlineColorer(c);
			mod.recompileDisplayList();
			redisplayParent();
		}
	}//GEN-LAST:event_slColorButtonActionPerformed
	
	/**
	 * Toggles streamline drawing, then rebuilds the display list so the change shows.
	 */
	private void slCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_slCheckBoxActionPerformed
		mod.setDrawStreamlines(slCheckBox.isSelected());
		mod.recompileDisplayList();
		redisplayParent();
	}//GEN-LAST:event_slCheckBoxActionPerformed
	
	/**
	 * Adds one streamline from a typed start point, with each coordinate prompt defaulting to 0.0.
	 */
	private void slButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_slButtonActionPerformed
		String xVal = JOptionPane.showInputDialog("x-coordinate of initial point?",0.0f);
		String yVal = JOptionPane.showInputDialog("y-coordinate of initial point?",0.0f);
		String zVal = JOptionPane.showInputDialog("z-coordinate of initial point?",0.0f);
		// Cancelling a prompt leaves a null string, and Float.parseFloat(null) throws
		// NullPointerException, which this handler does not catch.
		float[] initial = new float[]{Float.parseFloat(xVal),Float.parseFloat(yVal),Float.parseFloat(zVal)};
		mod.addStreamline(initial);
		// The display list is rebuilt only when streamlines are visible.
		if (mod.isDrawStreamlines()) {
			mod.recompileDisplayList();
			redisplayParent();
		}
	}//GEN-LAST:event_slButtonActionPerformed
	
	/**
	 * Points the camera at the mean x, y and z of the map's points; cam is a field of the
	 * superclass.
	 */
	private void targCenterButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_targCenterButtonActionPerformed
		PointMap<Vector4f> map = mod.getMap();
		cam.setTargetPoint(map.getXAvg(),map.getYAvg(),map.getZAvg());
		redisplayParent();
	}//GEN-LAST:event_targCenterButtonActionPerformed
	
	/**
	 * Switches the glyph model to the combo selection; for cone or torus this prompts for
	 * parameters first.
	 */
	private void modelComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_modelComboBoxActionPerformed
		selectModelFromComboBox(mod);
		mod.recompileDisplayList();
		redisplayParent();
	}//GEN-LAST:event_modelComboBoxActionPerformed
	
	/**
	 * Lazily created number formats for the selection readout; see selectTextFieldActionPerformed.
	 */
	DecimalFormat indexFormat = null;

	DecimalFormat valueFormat = null;
	
    /**
     * Widget fields assigned once in initComponents and read by the handlers and sync methods
     * below.
     */
    private javax.swing.JButton bgColorButton;
    private javax.swing.JButton clearSlButton;
    private javax.swing.JFormattedTextField granField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JCheckBox lightOlCheckBox;
    private javax.swing.JButton lightingButton;
    private javax.swing.JCheckBox lightingCheckBox;
    private javax.swing.JFormattedTextField lineWidthField;
    private javax.swing.JButton loadSlButton;
    private javax.swing.JComboBox modelComboBox;
    private javax.swing.JCheckBox outlineCheckBox;
    private javax.swing.JButton outlineColorButton;
    private javax.swing.JButton perturbButton;
    private javax.swing.JCheckBox phongCheckBox;
    private javax.swing.JCheckBox polyCheckBox;
    private javax.swing.JButton polyColorButton;
    private javax.swing.JButton resetButton;
    private javax.swing.JButton saveSlButton;
    private javax.swing.JFormattedTextField scaleField;
    private javax.swing.JComboBox scalingComboBox;
    private javax.swing.JCheckBox selectCheckBox;
    private javax.swing.JTextField selectTextField;
    private javax.swing.JFormattedTextField shininessField;
    private javax.swing.JButton slButton;
    private javax.swing.JCheckBox slCheckBox;
    private javax.swing.JButton slColorButton;
    private javax.swing.JButton slGridButton;
    private javax.swing.JFormattedTextField slWidthField;
    private javax.swing.JCheckBox stippleCheckBox;
    private javax.swing.JButton targCenterButton;
    private javax.swing.JCheckBox zeroScaleCheckBox;

    /**
     * indexFormat and valueFormat are always created together on first use, so checking
     * indexFormat alone is enough.
     */
    private void selectTextFieldActionPerformed(ActionEvent evt) {
    	// Shows the module's selection string while selecting, and "N/A" otherwise.
    	if (mod.isSelecting()) {
    		if (indexFormat == null) {
    			indexFormat = new DecimalFormat();
    			valueFormat = new DecimalFormat();
    			// Index pattern: up to three decimals with no exponent, e.g. 12.5 shows as "12.5".
    			indexFormat.applyPattern("#####0.###");
    			// Value pattern: scientific notation with up to four fraction digits, e.g.
    			// 0.000123 shows as "1.23E-4".
    			valueFormat.applyPattern("0.####E0");
    		}
    		// The last argument is passed as the separator string.
    		selectTextField.setText(mod.getSelectionInfoString(indexFormat,valueFormat," "));
    	} else
    		selectTextField.setText("N/A");
    }

    /**
     * Turns selection on by binding it to the drawable of the first attached GLJFrame, or turns it
     * off.
     */
    private void selectCheckBoxActionPerformed(ActionEvent evt) {
    	GLAutoDrawable toApply = null;
    	if (selectCheckBox.isSelected()) {
    		JFrame[] frames = getControlFrame().getAttachedFrames();
    		for (JFrame frame : frames) {
    			if (frame instanceof GLJFrame) {
                    toApply = ((GLJFrame)frame).getAutoDrawable();
    				// Only the first GLJFrame found is used.
    				break;
    			}
    		}    		
    	}
    	// null turns selection off, both when the box was unticked and when no GLJFrame was found.
    	mod.setSelecting(toApply);
    	// Untick the box again if no drawable was found, so the box always matches the module's
    	// state.
    	selectCheckBox.setSelected(toApply != null);
    	// Refreshes the readout; the event argument is not used by that handler.
    	selectTextFieldActionPerformed(evt);
    }

    /**
     * Only asks for a redraw; the display list is not rebuilt here.
     */
    private void zeroScaleCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setZeroBaseScaling(zeroScaleCheckBox.isSelected());
    	redisplayParent();
    }

    /**
     * Puts back the map saved before the first perturbation, then clears the saved copy so the
     * next perturbation takes a new one.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
    	if (resetToMap != null) {
    		mod.setMap(resetToMap);
    		resetToMap = null;
    		// Streamlines depend on the map, so they are recomputed before the display list is
    		// rebuilt.
    		mod.recomputeStreamlines();
    		mod.recompileDisplayList();
    		redisplayParent();
    	}
    }

    private void lineWidthFieldActionPerformed(ActionEvent evt) {
    	mod.setLineWidth(((Number) lineWidthField.getValue()).floatValue());
    	mod.recompileDisplayList();
    	redisplayParent();
    }

    /**
     * Perturbs the map at random, by at most the entered amount, keeping a copy of the map first
     * so Reset can undo it.
     */
    private void perturbButtonActionPerformed(ActionEvent evt) {
    	String result = JOptionPane.showInputDialog(null,"Maximum amount of Perturbation?","0.1");
		try {
    	float f = Float.parseFloat(result);
    	// The copy is taken only when none is held, so several perturbations in a row still reset
    	// to the map as it was before the first one.
    	if (resetToMap == null) 
    		resetToMap = mod.getMap().clone();
    	// The map returned by getMap is changed in place.
    	mod.getMap().randomPerturbation(f, false);
    	mod.recomputeStreamlines();
    	mod.recompileDisplayList();
    	redisplayParent();
		} catch (Exception e) {
			// A cancelled prompt or a non-number lands here; when parsing fails, no copy is taken
			// and the map is unchanged.
			JOptionPane.showMessageDialog(null,"Problem performing perturbation:" + e.getMessage(),"Did not perturb",JOptionPane.ERROR_MESSAGE);
		}
	}

    /**
     * Toggles lighting of the outline, then rebuilds the display list.
     */
    private void lightOlCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setLightOutline(lightOlCheckBox.isSelected());
    	mod.recompileDisplayList();
    	redisplayParent();
    }

    /**
     * A negative number is a command, not a scale: -2 calls setGlobalScaleToFillBox(2), and the
     * field is then updated to the scale the module works out. Zero or a positive value is used as
     * the global scale directly.
     */
    private void scaleFieldActionPerformed(ActionEvent evt) {
    	float scale = ((Number) scaleField.getValue()).floatValue();
    	if (scale < 0) {
    		mod.setGlobalScaleToFillBox(-scale);
    		// The scaling combo is synced again after the fill, through the helper that keeps this
    		// from re-firing the scaling handler.
    		selectScalingFromModule(mod);
    		scaleField.setValue(mod.getGlobalScale());
    	} else 
    		mod.setGlobalScale(scale);
    	mod.recompileDisplayList();
    	redisplayParent();
    	
    }

    /**
     * Cancelling the chooser returns null and leaves the outline coloring unchanged.
     */
    private void outlineColorButtonActionPerformed(ActionEvent evt) {
    	Coloring c = Coloring.coloringOptionPane(this);
    	if (c != null) {
    		mod.setOutlineColoring(c);
    		mod.recompileDisplayList();
    		redisplayParent();
    	}
    }

    /**
     * Same flow as the outline chooser, for polygon faces.
     */
    private void polyColorButtonActionPerformed(ActionEvent evt) {
    	Coloring c = Coloring.coloringOptionPane(this);
    	if (c != null) {
    		mod.setPolygonColoring(c);
    		mod.recompileDisplayList();
    		redisplayParent();
    	}
    }

    /**
     * Turning on Phong shading can throw LightingException; it is reported as a warning and the
     * check box is left as the user set it.
     */
    private void phongCheckBoxActionPerformed(ActionEvent evt) {
		try {
			mod.getLight().setPhongShaded(phongCheckBox.isSelected());
			mod.recompileDisplayList();
	    	redisplayParent();
		} catch (LightingException e) {
			JOptionPane.showMessageDialog(null,"Problem setting Phong shader: " + e.getMessage(),
					"Phong Shading Failed",
					JOptionPane.WARNING_MESSAGE);
		}
    }

    /**
     * Only asks for a redraw; the display list is not rebuilt here.
     */
    private void stippleCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setStipple(stippleCheckBox.isSelected());
    	redisplayParent();
    }

    /**
     * Granularity is truncated to an int before being applied.
     */
    private void granFieldActionPerformed(ActionEvent evt) {
    	mod.setGranularity(((Number) granField.getValue()).intValue());
    	mod.recompileDisplayList();
    	redisplayParent();
    }

    /**
     * The chooser opens on the current background colour; null means it was cancelled.
     */
    private void bgColorButtonActionPerformed(ActionEvent evt) {
        Color selectedColor = JColorChooser.showDialog(this,"Background Color?",mod.getBackgroundColor());
        if (selectedColor != null) {
        	mod.setBackgroundColor(selectedColor);
        	redisplayParent();
        }
    }

    /**
     * Only asks for a redraw; the display list is not rebuilt here.
     */
    private void lightingCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setLightingOn(lightingCheckBox.isSelected());
    	redisplayParent();
    }

    /**
     * setShininess throws SDDMException for a value outside the range; the field is then reset to
     * the module's current shininess.
     */
    private void shininessFieldActionPerformed(ActionEvent evt) {
    	try {
    		mod.setShininess(((Number) shininessField.getValue()).floatValue());
    		redisplayParent();
    	} catch (SDDMException e) {
    		JOptionPane.showMessageDialog(null,"Tried to set shininess greater than 128 or " +
        			"less than 0.  OpenGL Shininesss must be between 0 and 128, inclusive.",
        			"Couldn't set shininess",
        			JOptionPane.ERROR_MESSAGE);
    		shininessField.setValue(mod.getShininess());
    	}
    }

    /**
     * Opens a modal editor for the module's light, with an extra colour button for global ambient
     * light.
     */
    private void lightingButtonActionPerformed(ActionEvent evt) {
    	LightPanel lp = new LightPanel(mod.getLight());
    	// The panel is wrapped in a dialog so it can be shown modally.
    	JPanelDialog jpd = new JPanelDialog(lp);
    	// The global ambient button is added to the same dialog and starts at the module's current
    	// value.
    	ColorButton cb = new ColorButton("Global Ambient");
    	cb.setColor(mod.getGlobalAmbient());
    	jpd.add(cb);
        // Changes are applied only when showAsModal returns true; otherwise the light and ambient
        // stay as they were.
        if (jpd.showAsModal()) { 
        	lp.panelToLight(mod.getLight());
        	mod.setGlobalAmbient(cb.getColor());
            // The display list is rebuilt only when lighting is on, since that is when the light
            // changes the picture.
            if (mod.isLightingOn()) {
            	mod.recompileDisplayList();
            	redisplayParent();
            }
        }
    }

    /**
     * Toggles polygon mesh drawing, then rebuilds the display list.
     */
    private void polyCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setDrawPolygons(polyCheckBox.isSelected());
    	mod.recompileDisplayList();
    	redisplayParent();
    }

    /**
     * Toggles outline drawing, then rebuilds the display list.
     */
    private void outlineCheckBoxActionPerformed(ActionEvent evt) {
    	mod.setDrawOutline(outlineCheckBox.isSelected());
    	mod.recompileDisplayList();
    	redisplayParent();
    }
    
	
	/**
	 * Every repaint first copies mod's state into the widgets, so changes made to the module
	 * elsewhere appear in the panel. This is why the combo-box syncs must not fire their
	 * listeners.
	 */
	public void paint(Graphics g) {
		moduleSettingsToPanel(mod);
		super.paint(g);
	}
	/**
	 * Sets the model combo to match the module's model type without running
	 * modelComboBoxActionPerformed. All action listeners are detached, the index is set, then they
	 * are added back in their original order.
	 */
	private void selectModelComboBoxFromModule(Vector3DModule v3m) {
		ActionListener[] als = modelComboBox.getActionListeners();
		for (ActionListener l : als)
			modelComboBox.removeActionListener(l);
		// A model type not listed here leaves the combo selection unchanged.
		switch (v3m.getModelType()) {
		case BLOCK_ARROW:
			modelComboBox.setSelectedIndex(0);
			break;
		case WIRE_ARROW:
			modelComboBox.setSelectedIndex(1);
			break;
		case CONE:
			modelComboBox.setSelectedIndex(2);
			break;
		case TORUS:
			modelComboBox.setSelectedIndex(3);
			break;
		case CUSTOM:
			modelComboBox.setSelectedIndex(4);
			break;
		}
		for (ActionListener l : als)
			modelComboBox.addActionListener(l);
	}
	/**
	 * Applies the combo's glyph model to the given module. Arrows take no parameters; cone and
	 * torus prompt for theirs, and a cancelled or bad entry falls back to the module's previous
	 * model.
	 */
	private void selectModelFromComboBox(Vector3DModule v3m) {
		switch (modelComboBox.getSelectedIndex()) {
		case 0:
			v3m.useBlockArrowModel();
			break;
		case 1:
			v3m.useWireArrowModel();
			break;
		case 2:
			// The prompts are chained: cancelling one leaves it and every later one null, so the
			// parse below fails and the catch runs.
			String bthr = null;
			String slices = null;
			String stacks = null;
			
			bthr = JOptionPane.showInputDialog("Base/Height Ratio","0.5");
			if (bthr != null)
				slices = JOptionPane.showInputDialog("Slices","8");
			if (slices != null)
				stacks = JOptionPane.showInputDialog("Stacks","8");
			try {
				// Double.parseDouble(null) throws NullPointerException and Integer.parseInt(null)
				// throws NumberFormatException; both are caught below.
				v3m.useConeModel(Double.parseDouble(bthr),Integer.parseInt(slices),Integer.parseInt(stacks));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,"Problem Changing to Cone Model:" + e.getMessage(),"Couldn't change to Cone Model",JOptionPane.WARNING_MESSAGE);
				// Puts the combo back to the model the module still uses, without firing this path
				// again.
				selectModelComboBoxFromModule(v3m);
			}
			break;
		case 3:
			String itor = null;
			slices = null;
			stacks = null;
			
			// Torus prompts default to a ratio of 0.5, 8 slices and 16 stacks; the prompt text
			// asks for a ratio below 1.
			itor = JOptionPane.showInputDialog("Inner to Outer Radius Ratio (<1)","0.5");
			if (itor != null)
				slices = JOptionPane.showInputDialog("Slices","8");
			if (slices != null)
				stacks = JOptionPane.showInputDialog("Stacks","16");
			try {
				v3m.useTorusModel(Double.parseDouble(itor),Integer.parseInt(slices),Integer.parseInt(stacks));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null,"Problem Changing to Torus Model:" + e.getMessage(),"Couldn't change to Torus Model",JOptionPane.WARNING_MESSAGE);
				selectModelComboBoxFromModule(v3m);
			}
			break;
		case 4:
			// Choosing Custom always throws, from both the handler and panelToModuleSettings.
			throw new SDDMException("Custom drawing from setup panel not implemented");
		}
	}
	/**
	 * Applies the combo's scaling to the given module, prompting for parameters where needed.
	 * Parse errors and cancelled prompts throw out of this method to the caller.
	 */
	private void selectScalingFromComboBox(Vector3DModule moduleToSet) {
		switch (scalingComboBox.getSelectedIndex()) {
		case 0:
			moduleToSet.setLinearScaling();
			break;
		case 1:
			// The three prompts fill a, b and c in ln(ax+b)+c, with defaults 1, 1 and 0.
			String lGainStr = JOptionPane.showInputDialog("Logarithmic scale factor? (a in ln(ax+b)+c","1.0");
			float lGain = Float.parseFloat(lGainStr);
			String lHorizOffStr = JOptionPane.showInputDialog("Logarithmic horizontal offset? (b in ln(ax+b)+c)","1.0");
			float lhOff = Float.parseFloat(lHorizOffStr);
			String lVertOffStr = JOptionPane.showInputDialog("Logarithmic vertical offset? (c in ln(ax+b)+c)","0.0");
			float lvOff = Float.parseFloat(lVertOffStr);
			moduleToSet.setLogarithmicScaling(lGain,lhOff,lvOff);
			break;
		case 2:
			String eGainStr = JOptionPane.showInputDialog("Exponential scale factor? (a in e^(ax+b)+c","1.0");
			float eGain = Float.parseFloat(eGainStr);
			String eHorizOffStr = JOptionPane.showInputDialog("Exponential horizontal offset? (b in e^(ax+b)+c)","0.0");
			float ehOff = Float.parseFloat(eHorizOffStr);
			String eVertOffStr = JOptionPane.showInputDialog("Exponential vertical offset? (c in e^(ax+b)+c)","-1.0");
			float evOff = Float.parseFloat(eVertOffStr);
			moduleToSet.setExponentialScaling(eGain,ehOff,evOff);
			break;
		case 3:
			// An order of n gives n+1 coefficients, one prompt each for orders 0 to n: order 2
			// asks three times.
			String coeffsStr = JOptionPane.showInputDialog("Order of Polynomial?","2");
			float[] coeffs = new float[Integer.parseInt(coeffsStr)+1];
			for (int i = 0; i < coeffs.length; i++) {
				String currStr = JOptionPane.showInputDialog("Value for " + i + "-order coefficeint?","1.0");
				coeffs[i] = Float.parseFloat(currStr);
			}
			moduleToSet.setPolynomialScaling(coeffs);
			break;
		// Any other index, including -1 for no selection, falls back to linear scaling.
		default:
			moduleToSet.setLinearScaling();
			break;
		}
	}
	/**
	 * Sets the scaling combo from the module's flags without firing
	 * scalingComboBoxActionPerformed.
	 */
	private void selectScalingFromModule(Vector3DModule moduleToUse) {
		// Only the first registered listener is detached, and one must exist, or indexing the
		// empty array throws.
		ActionListener al = scalingComboBox.getActionListeners()[0];
		scalingComboBox.removeActionListener(al);
		// Checked in the order logarithmic, exponential, polynomial; a module with none of these
		// flags shows as linear.
		if (moduleToUse.isLogarithmicScaling())
			scalingComboBox.setSelectedIndex(1);
		else if (moduleToUse.isExponentialScaling())
			scalingComboBox.setSelectedIndex(2);
		else if (moduleToUse.isPolynomialScaling())
			scalingComboBox.setSelectedIndex(3);
		else
			scalingComboBox.setSelectedIndex(0);
		// Re-adding the listener restores the handler for changes the user makes.
		scalingComboBox.addActionListener(al);
	}
}
