/*
 * Builds a Swing panel that edits the drawing settings of a Scalar3DModule and applies changes as
 * they are made. Most controls have a handler that writes that one value into mod, and some also
 * call recompileDisplayList, before redisplayParent. panelToModuleSettings and
 * moduleSettingsToPanel copy every setting between the controls and a module in one pass. The
 * model and scaling combo boxes are matched to the module by item index, and their listeners are
 * detached whenever the code selects an item itself. Random perturbation keeps a snapshot of the
 * map for Reset, and every repaint refreshes the read-only selection text.
 */
package sddm.modules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.media.opengl.GLAutoDrawable;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.java.joglutils.GLJFrame;
import net.java.joglutils.JPanelDialog;
import net.java.joglutils.lighting.ColorButton;
import net.java.joglutils.lighting.LightPanel;
import net.java.joglutils.lighting.LightingException;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sddm.Coloring;
import sddm.SDDMException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.data.PointMap;

/**
 * Every handler works on the module given to the constructor, while panelToModuleSettings can
 * write into any Scalar3DModule passed to it.
 */
public class Scalar3DModuleControlPanel extends SDDModuleControlPanel {

	/**
	 * The module the handlers edit. initComponents also reads it to give each control its starting
	 * value.
	 */
	private Scalar3DModule mod;

	/**
	 * Copy of the map taken before the first perturbation since the last Reset. Null means Reset
	 * has nothing to restore.
	 */
	private PointMap<Number> resetToMap;

	/**
	 * Creates a new instance of Scalar3DModuleControlPanel
	 *
	 * @param mod The module to base the control panel on
	 */
	public Scalar3DModuleControlPanel(Scalar3DModule mod) {
		// mod must be set before initComponents runs, because initComponents reads mod for every
		// starting check state and field value; with the order swapped it would throw
		// NullPointerException.
		this.mod = mod;
		// No perturbation has happened yet, so Reset starts out doing nothing.
		this.resetToMap = null;
		initComponents();
	}

	// <editor-fold defaultstate="collapsed" desc=" SDDModuleControlPanel ">
	@Override
	public SDDModule panelToModuleSettings(SDDModule module) {
		//ensure this is a scalar3dmodule
		if (!(module instanceof Scalar3DModule))
			throw new SDDMException("Tried to set module settings from a non-matched panel");

		//set our module
		Scalar3DModule s3m = (Scalar3DModule) module;

		// Copies every control into the given module, then returns that same object. The formatted
		// fields parse through NumberFormat and can hold a Long or a Double, so each value is read
		// as a Number. intValue truncates, so a granularity of 7.9 becomes 7.
		s3m.setGranularity(((Number) granField.getValue()).intValue());

		s3m.setDrawPolygons(polyCheckBox.isSelected());
		s3m.setDrawOutline(outlineCheckBox.isSelected());
		s3m.setStipple(stippleCheckBox.isSelected());
		s3m.setLightingOn(lightingCheckBox.isSelected());
		s3m.setLightOutline(lightOlCheckBox.isSelected());
		// Phong shading is set on the module's light object, not on the module itself.
		s3m.getLight().setPhongShaded(phongCheckBox.isSelected());
		s3m.setShininess(((Number) shininessField.getValue()).floatValue());
		s3m.setGlobalScale(((Number) scaleField.getValue()).floatValue());
		s3m.setLineWidth(((Number) lineWidthField.getValue()).floatValue());
		s3m.setZeroBaseScaling(zeroScaleCheckBox.isSelected());

		//set our model and scaling type
		selectModelFromComboBox(s3m);
		// This call and the one above read the two combo boxes. The sphere, cone and torus models,
		// and logarithmic, exponential and polynomial scaling, open input dialogs, so applying
		// settings can prompt the user. A non-numeric scaling answer throws NumberFormatException
		// out of this method, because only the model prompts catch their own errors.
		selectScalingFromComboBox(s3m);

		// Selection attaches to the drawable of the first attached frame that is a GLJFrame. If no
		// attached frame is a GLJFrame, setSelecting is not called at all, and the module keeps
		// its earlier selection state.
		if (selectCheckBox.isSelected()) {
			JFrame frames[] = getControlFrame().getAttachedFrames();
			for (JFrame frame : frames) {
				if (frame instanceof GLJFrame) {
					s3m.setSelecting(((GLJFrame) frame).getAutoDrawable());
					break;
				}
			}
		} else {
			// Passing null turns selection off in the module.
			s3m.setSelecting(null);
		}

		// The argument is returned after the cast, not a new module.
		return s3m;
	}

	@Override
	public void moduleSettingsToPanel(SDDModule module) {
		// A null module is allowed and changes nothing. A module of any other type throws before a
		// single control is touched.
		if (module != null && !(module instanceof Scalar3DModule))
			throw new SDDMException("Tried to set module settings from a non-matched panel");

		//set the current panel with settings from the passed in panel.
		if (module != null) {
			Scalar3DModule s3m = (Scalar3DModule) module;

			// The getters' primitive results are boxed by setValue, so the fields hold the
			// module's exact values until the user edits them.
			granField.setValue(s3m.getGranularity());

			polyCheckBox.setSelected(s3m.isDrawPolygons());
			outlineCheckBox.setSelected(s3m.isDrawOutline());
			stippleCheckBox.setSelected(s3m.isStipple());
			lightingCheckBox.setSelected(s3m.isLightingOn());
			lightOlCheckBox.setSelected(s3m.isLightOutline());
			phongCheckBox.setSelected(s3m.getLight().isPhongShaded());
			shininessField.setValue(s3m.getShininess());
			scaleField.setValue(s3m.getGlobalScale());
			lineWidthField.setValue(s3m.getLineWidth());
			zeroScaleCheckBox.setSelected(s3m.isZeroBaseScaling());

			// With selection on, the box is checked and the text field is filled at once, rather
			// than at the next repaint.
			if (s3m.isSelecting()) {
				selectCheckBox.setSelected(true);
				// The event is only there to match the handler's signature. The handler never
				// reads it.
				selectTextFieldActionPerformed(new ActionEvent(selectTextField, 0, ""));
			} else {
				selectCheckBox.setSelected(false);
			}

			//set our model and scaling type
			selectComboBoxFromModule(s3m);
			// Both helpers detach the combo listeners while they select, so syncing the panel
			// neither asks for constants nor rebuilds the display list.
			selectScalingFromModule(s3m);
		}
	}
	// </editor-fold>

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// All components are created before any is configured. Each listener added below only
		// forwards to the matching private handler.
		outlineColorButton = new JButton();
		outlineCheckBox = new JCheckBox();
		polyCheckBox = new JCheckBox();
		lightingButton = new JButton();
		jLabel2 = new JLabel();
		// NumberFormat.getInstance follows the default locale, so the decimal and grouping
		// characters typed into these fields depend on it.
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
		modelComboBox = new JComboBox<>();
		perturbButton = new JButton();
		lineWidthField = new JFormattedTextField(NumberFormat.getInstance());
		jLabel4 = new JLabel();
		resetButton = new JButton();
		zeroScaleCheckBox = new JCheckBox();
		selectCheckBox = new JCheckBox();
		selectTextField = new JTextField();
		targCenterButton = new JButton();
		scalingComboBox = new JComboBox<>();
		jLabel5 = new JLabel();

		setOpaque(false);
		setPreferredSize(new Dimension(358, 249));

		outlineColorButton.setText("Outline Color Scheme...");
		outlineColorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				outlineColorButtonActionPerformed(evt);
			}
		});

		// Each check box and field starts from mod's current value, so the panel matches the
		// module before moduleSettingsToPanel is ever called.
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

		// The placeholder text is replaced at once by setValue, which shows the formatted
		// shininess.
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

		// As with shininess, setValue replaces the placeholder text with the module's granularity.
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

		// Item order is the index mapping used by selectComboBoxFromModule and
		// selectModelFromComboBox. Reordering or inserting items here without changing both
		// switches would pick the wrong model.
		modelComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Sphere Model", "Cone Model", "Cube Model", "Teapot Model", "Torus Model", "Dodecahedron Model", "Icosahedron Model", "Octahedron Model", "Tetrahedron Model", "Custom Model"}));
		// The combo is synced before its listener is added, so the first selection cannot start
		// modelComboBoxActionPerformed and its dialogs.
		selectComboBoxFromModule(mod);
		modelComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				modelComboBoxActionPerformed(evt);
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

		// Unlike the other check boxes, this one is not seeded from mod. It starts unchecked until
		// a handler or moduleSettingsToPanel sets it.
		selectCheckBox.setText("select?");
		selectCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		selectCheckBox.setMargin(new Insets(0, 0, 0, 0));
		selectCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectCheckBoxActionPerformed(evt);
			}
		});

		// The field only displays selection info. Its text is set from code in
		// selectTextFieldActionPerformed, and "N/A" is the same text shown when selection is off.
		selectTextField.setEditable(false);
		selectTextField.setText("N/A");
		selectTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectTextFieldActionPerformed(evt);
			}
		});

		targCenterButton.setText("target center");
		targCenterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				targCenterButtonActionPerformed(evt);
			}
		});

		// Indices 0 to 3 here must match the cases in selectScalingFromComboBox and
		// selectScalingFromModule.
		scalingComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Linear", "Logarithmic", "Exponential", "Polynomial"}));
		// Synced before the listener is attached, for the same reason as the model combo.
		selectScalingFromModule(mod);
		scalingComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				scalingComboBoxActionPerformed(evt);
			}
		});

		jLabel5.setText("scaling method:");

		// <editor-fold defaultstate="collapsed" desc="Layout">
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Rows run top to bottom as granularity, polygon, outline, background, lighting, shininess
		// and model, scale and scaling, then selection. GroupLayout needs every component placed
		// in both the horizontal and the vertical group, so a control added to one group must be
		// added to the other.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.addContainerGap()
								.add(layout.createParallelGroup(GroupLayout.LEADING)
										.add(layout.createSequentialGroup()
												.add(layout.createParallelGroup(GroupLayout.LEADING)
														.add(layout.createSequentialGroup()
																.add(polyColorButton)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(polyCheckBox))
														.add(layout.createSequentialGroup()
																.add(jLabel1)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(granField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(perturbButton)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(resetButton))
														.add(layout.createSequentialGroup()
																.add(lightingButton)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(lightingCheckBox)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(phongCheckBox))
														.add(layout.createSequentialGroup()
																.add(layout.createParallelGroup(GroupLayout.LEADING)
																		.add(outlineColorButton)
																		.add(bgColorButton))
																.addPreferredGap(LayoutStyle.RELATED)
																.add(layout.createParallelGroup(GroupLayout.LEADING)
																		.add(layout.createSequentialGroup()
																				.add(stippleCheckBox)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(lightOlCheckBox))
																		.add(layout.createSequentialGroup()
																				.add(outlineCheckBox)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(jLabel4)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(lineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
														.add(layout.createSequentialGroup()
																.add(layout.createParallelGroup(GroupLayout.LEADING)
																		.add(layout.createSequentialGroup()
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(jLabel2)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(shininessField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(modelComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																		.add(layout.createSequentialGroup()
																				.add(72, 72, 72)
																				.add(jLabel5)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(scalingComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
																.addPreferredGap(LayoutStyle.RELATED)
																.add(layout.createParallelGroup(GroupLayout.LEADING)
																		.add(zeroScaleCheckBox)
																		.add(targCenterButton))))
												.addContainerGap())
										.add(layout.createSequentialGroup()
												.add(selectCheckBox)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(selectTextField, GroupLayout.DEFAULT_SIZE, 189, Short.MAX_VALUE)
												.add(102, 102, 102))
										.add(layout.createSequentialGroup()
												.add(jLabel3)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(scaleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addContainerGap(280, Short.MAX_VALUE))))
		);
		// Each parallel BASELINE group is one row. Its members are aligned on their text baselines
		// and separated by the preferred related gap, with a fixed 12-pixel gap above the
		// selection row.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
								.addContainerGap()
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(jLabel1)
										.add(granField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(perturbButton)
										.add(resetButton))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(polyColorButton)
										.add(polyCheckBox))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(outlineColorButton)
										.add(outlineCheckBox)
										.add(jLabel4)
										.add(lineWidthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(bgColorButton)
										.add(stippleCheckBox)
										.add(lightOlCheckBox))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(lightingButton)
										.add(lightingCheckBox)
										.add(phongCheckBox))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(shininessField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(jLabel2)
										.add(modelComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(targCenterButton))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(scaleField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(jLabel3)
										.add(jLabel5)
										.add(scalingComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(zeroScaleCheckBox))
								.add(12, 12, 12)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(selectCheckBox)
										.add(selectTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// </editor-fold>
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Reads the chosen scaling (which may prompt), rebuilds the display list and redraws. Any
	 * exception, such as a non-numeric constant or a cancelled prompt that hands null to
	 * Float.parseFloat, shows an error and puts the combo back to the scaling the module actually
	 * holds.
	 */
	private void scalingComboBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_scalingComboBoxActionPerformed
		try {
			selectScalingFromComboBox(mod);
			mod.recompileDisplayList();
			redisplayParent();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Problem setting Scaling:" + e.getMessage(), "Scaling Error",
					JOptionPane.ERROR_MESSAGE);
			// The listeners are detached during this resync, so restoring the combo does not call
			// this handler again.
			selectScalingFromModule(mod);
		}
	}// GEN-LAST:event_scalingComboBoxActionPerformed

	/**
	 * Passes the mean x, y and z of the module's current map to cam.setTargetPoint, then redraws.
	 * The display list is not rebuilt.
	 */
	private void targCenterButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_targCenterButtonActionPerformed
		PointMap<Number> map = mod.getMap();
		cam.setTargetPoint(map.getXAvg(), map.getYAvg(), map.getZAvg());
		redisplayParent();
	}// GEN-LAST:event_targCenterButtonActionPerformed

	/**
	 * Built lazily, together with valueFormat, the first time selection text is shown while
	 * selecting is on. Both stay null until then.
	 */
	DecimalFormat indexFormat = null;

	DecimalFormat valueFormat = null;

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton bgColorButton;
	private JFormattedTextField granField;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JCheckBox lightOlCheckBox;
	private JButton lightingButton;
	private JCheckBox lightingCheckBox;
	private JFormattedTextField lineWidthField;
	private JComboBox modelComboBox;
	private JCheckBox outlineCheckBox;
	private JButton outlineColorButton;
	private JButton perturbButton;
	private JCheckBox phongCheckBox;
	private JCheckBox polyCheckBox;
	private JButton polyColorButton;
	private JButton resetButton;
	private JFormattedTextField scaleField;
	private JComboBox scalingComboBox;
	private JCheckBox selectCheckBox;
	private JTextField selectTextField;
	private JFormattedTextField shininessField;
	private JCheckBox stippleCheckBox;
	private JButton targCenterButton;
	private JCheckBox zeroScaleCheckBox;
	// End of variables declaration//GEN-END:variables

	private void selectTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_selectTextFieldActionPerformed
		// Runs from the text field's listener, from paint with a null event, from
		// moduleSettingsToPanel and from selectCheckBoxActionPerformed. The event is never read,
		// so any caller may pass null.
		if (mod.isSelecting()) {
			// Both formats are built together on first use, so testing indexFormat alone covers
			// valueFormat. indexFormat prints up to three decimals (12.34567 gives "12.346").
			// valueFormat prints scientific notation with up to four decimals (12345.678 gives
			// "1.2346E4").
			if (indexFormat == null) {
				indexFormat = new DecimalFormat();
				valueFormat = new DecimalFormat();
				indexFormat.applyPattern("#####0.###");
				valueFormat.applyPattern("0.####E0");
			}
			// The module builds the text from both formats, with a single space as separator.
			selectTextField.setText(mod.getSelectionInfoString(indexFormat, valueFormat, " "));
		} else {
			selectTextField.setText("N/A");
		}
	}// GEN-LAST:event_selectTextFieldActionPerformed

	/**
	 * A click with selection on redisplays the control frame, which repaints this panel, so the
	 * selection text is refreshed here to show the picked point.
	 */
	@Override
	public void paint(Graphics g) {
		// Called before super.paint, so the text shown in this paint pass is already current.
		selectTextFieldActionPerformed(null);
		super.paint(g);
	}

	/**
	 * Looks for the first attached GLJFrame, as panelToModuleSettings does, but here a missing
	 * frame explicitly turns selection off.
	 */
	private void selectCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_selectCheckBoxActionPerformed
		GLAutoDrawable toApply = null;
		if (selectCheckBox.isSelected()) {
			JFrame[] frames = getControlFrame().getAttachedFrames();
			for (JFrame frame : frames) {
				if (frame instanceof GLJFrame) {
					toApply = ((GLJFrame) frame).getAutoDrawable();
					break;
				}
			}
		}

		mod.setSelecting(toApply);
		// If no GLJFrame was found, the box is unchecked again, so it always mirrors whether the
		// module got a drawable.
		selectCheckBox.setSelected(toApply != null);
		// Shows the selection info, or "N/A" once selection is off.
		selectTextFieldActionPerformed(evt);
	}// GEN-LAST:event_selectCheckBoxActionPerformed

	/**
	 * Only a redraw follows. The display list is not rebuilt for this setting.
	 */
	private void zeroScaleCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_zeroScaleCheckBoxActionPerformed
		mod.setZeroBaseScaling(zeroScaleCheckBox.isSelected());
		redisplayParent();
	}// GEN-LAST:event_zeroScaleCheckBoxActionPerformed

	/**
	 * Restores the map from before the first perturbation since the last Reset. For example,
	 * perturbing with 0.1 twice and then pressing Reset returns to the map that existed before
	 * both perturbations.
	 */
	private void resetButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_resetButtonActionPerformed
		if (resetToMap != null) {
			mod.setMap(resetToMap);
			// The module now holds the snapshot object itself. Clearing the field makes the next
			// perturbation clone that map again, so a later snapshot is never the same object the
			// module edits.
			resetToMap = null;
			mod.recompileDisplayList();
			redisplayParent();
		}
	}// GEN-LAST:event_resetButtonActionPerformed

	/**
	 * Choosing a model may prompt for its parameters. The list is rebuilt even if those prompts
	 * fail and the combo was reset.
	 */
	private void modelComboBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_modelComboBoxActionPerformed
		selectModelFromComboBox(mod);
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_modelComboBoxActionPerformed

	/**
	 * Read as a Number because the field may hold a Long or a Double. A new width needs a rebuilt
	 * display list.
	 */
	private void lineWidthFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_lineWidthFieldActionPerformed
		mod.setLineWidth(((Number) lineWidthField.getValue()).floatValue());
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_lineWidthFieldActionPerformed

	/**
	 * The prompt defaults to "0.1". Cancelling returns null, and Float.parseFloat(null) throws
	 * NullPointerException, which the catch below turns into an error dialog.
	 */
	private void perturbButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_perturbButtonActionPerformed
		String result = JOptionPane.showInputDialog(null, "Maximum amount of Perturbation?", "0.1");

		try {
			// Parsing comes before the snapshot, so bad input leaves both the map and resetToMap
			// unchanged.
			float scale = Float.parseFloat(result);

			// Only the first perturbation takes a snapshot, so later ones pile onto the current
			// map while Reset still returns to the state before the first.
			if (resetToMap == null) {
				resetToMap = mod.getMap().clone();
			}

			mod.getMap().randomPerturbation(scale, false);

			mod.recompileDisplayList();
			redisplayParent();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Problem performing perturbation:" + e.getMessage(),
					"Did not perturb", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_perturbButtonActionPerformed

	private void lightOlCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_lightOlCheckBoxActionPerformed
		mod.setLightOutline(lightOlCheckBox.isSelected());
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_lightOlCheckBoxActionPerformed

	/**
	 * A negative entry is a request rather than a scale. For example, -2 calls
	 * setGlobalScaleToFillBox(2), and the field then shows the scale the module ended up with.
	 * Zero and positive values are stored as typed.
	 */
	private void scaleFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_scaleFieldActionPerformed
		float scale = ((Number) scaleField.getValue()).floatValue();

		if (scale < 0) {
			mod.setGlobalScaleToFillBox(-scale);

			//refresh the scaling selection from the module
			selectScalingFromModule(mod);
			scaleField.setValue(mod.getGlobalScale());
		} else {
			mod.setGlobalScale(scale);
		}

		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_scaleFieldActionPerformed

	/**
	 * The chooser is built by Coloring. A null result leaves the outline coloring unchanged and
	 * does nothing else.
	 */
	private void outlineColorButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_outlineColorButtonActionPerformed
		Coloring c = Coloring.coloringOptionPane(this);

		if (c != null) {
			mod.setOutlineColoring(c);
			mod.recompileDisplayList();
			redisplayParent();
		}
	}// GEN-LAST:event_outlineColorButtonActionPerformed

	/**
	 * Same flow as the outline button, applied to the polygon coloring.
	 */
	private void polyColorButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_polyColorButtonActionPerformed
		Coloring c = Coloring.coloringOptionPane(this);

		if (c != null) {
			mod.setPolygonColoring(c);
			mod.recompileDisplayList();
			redisplayParent();
		}
	}// GEN-LAST:event_polyColorButtonActionPerformed

	/**
	 * If setPhongShaded throws LightingException, a warning is shown and the display list is not
	 * rebuilt.
	 */
	private void phongCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_phongCheckBoxActionPerformed
		try {
			mod.getLight().setPhongShaded(phongCheckBox.isSelected());
			mod.recompileDisplayList();
			redisplayParent();
		} catch (LightingException e) {
			JOptionPane.showMessageDialog(null, "Problem setting Phong shader: " + e.getMessage(),
					"Phong Shading Failed", JOptionPane.WARNING_MESSAGE);
		}
	}// GEN-LAST:event_phongCheckBoxActionPerformed

	/**
	 * Stipple changes only trigger a redraw, with no display list rebuild.
	 */
	private void stippleCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_stippleCheckBoxActionPerformed
		mod.setStipple(stippleCheckBox.isSelected());
		redisplayParent();
	}// GEN-LAST:event_stippleCheckBoxActionPerformed

	/**
	 * intValue truncates any fraction, so 12.6 becomes 12 before the rebuild.
	 */
	private void granFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_granFieldActionPerformed
		mod.setGranularity(((Number) granField.getValue()).intValue());
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_granFieldActionPerformed

	/**
	 * JColorChooser.showDialog opens on the current background and returns null on cancel, which
	 * leaves the background as it was.
	 */
	private void bgColorButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_bgColorButtonActionPerformed
		Color selectedColor = JColorChooser.showDialog(this, "Background Color?", mod.getBackgroundColor());

		if (selectedColor != null) {
			mod.setBackgroundColor(selectedColor);
			redisplayParent();
		}
	}// GEN-LAST:event_bgColorButtonActionPerformed

	/**
	 * Toggling lighting only redraws. The display list is not rebuilt here.
	 */
	private void lightingCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_lightingCheckBoxActionPerformed
		mod.setLightingOn(lightingCheckBox.isSelected());
		redisplayParent();
	}// GEN-LAST:event_lightingCheckBoxActionPerformed

	/**
	 * If setShininess throws SDDMException, the dialog states the 0 to 128 range and the field
	 * reverts to the module's current shininess, so the panel never shows a value that was
	 * refused.
	 */
	private void shininessFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_shininessFieldActionPerformed
		try {
			mod.setShininess(((Number) shininessField.getValue()).floatValue());
			redisplayParent();
		} catch (SDDMException e) {
			JOptionPane
					.showMessageDialog(
							null,
							"Tried to set shininess greater than 128 or less than 0.  OpenGL Shininesss must be between 0 and 128, inclusive.",
							"Couldn't set shininess",
							JOptionPane.ERROR_MESSAGE);
			shininessField.setValue(mod.getShininess());
		}
	}// GEN-LAST:event_shininessFieldActionPerformed

	/**
	 * The LightPanel edits the module's light, and an extra Global Ambient ColorButton is added to
	 * the dialog. The values are copied back only when showAsModal returns true, and a cancelled
	 * dialog leaves the light and ambient untouched.
	 */
	private void lightingButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_lightingButtonActionPerformed
		LightPanel lp = new LightPanel(mod.getLight());

		JPanelDialog jpd = new JPanelDialog(lp);

		ColorButton cb = new ColorButton("Global Ambient");
		cb.setColor(mod.getGlobalAmbient());
		jpd.add(cb);

		if (jpd.showAsModal()) {
			lp.panelToLight(mod.getLight());

			mod.setGlobalAmbient(cb.getColor());
			// Ambient and light changes are stored either way, but the list is rebuilt and redrawn
			// only while lighting is on.
			if (mod.isLightingOn()) {
				mod.recompileDisplayList();
				redisplayParent();
			}
		}
	}// GEN-LAST:event_lightingButtonActionPerformed

	/**
	 * Turning the polygon mesh on or off needs a rebuilt list.
	 */
	private void polyCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_polyCheckBoxActionPerformed
		mod.setDrawPolygons(polyCheckBox.isSelected());
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_polyCheckBoxActionPerformed

	/**
	 * Turning the outline on or off needs a rebuilt list.
	 */
	private void outlineCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_outlineCheckBoxActionPerformed
		mod.setDrawOutline(outlineCheckBox.isSelected());
		mod.recompileDisplayList();
		redisplayParent();
	}// GEN-LAST:event_outlineCheckBoxActionPerformed

	/**
	 * Sets the model combo to match the module without running modelComboBoxActionPerformed, which
	 * would prompt for parameters and rebuild the list. Every listener is removed, then added back
	 * in its original order.
	 */
	private void selectComboBoxFromModule(Scalar3DModule s3m) {
		ActionListener als[] = modelComboBox.getActionListeners();
		//because we don't want this event firing here
		for (ActionListener l : als) {
			modelComboBox.removeActionListener(l);
		}

		// Each of the ten model types maps to the item at the same position in the list built in
		// initComponents. There is no default, so a type not listed leaves the selection as it
		// was.
		switch (s3m.getModelType()) {
		case SPHERE:
			modelComboBox.setSelectedIndex(0);
			break;
		case CONE:
			modelComboBox.setSelectedIndex(1);
			break;
		case CUBE:
			modelComboBox.setSelectedIndex(2);
			break;
		case TEAPOT:
			modelComboBox.setSelectedIndex(3);
			break;
		case TORUS:
			modelComboBox.setSelectedIndex(4);
			break;
		case DODECAHEDRON:
			modelComboBox.setSelectedIndex(5);
			break;
		case ICOSAHEDRON:
			modelComboBox.setSelectedIndex(6);
			break;
		case OCTAHEDRON:
			modelComboBox.setSelectedIndex(7);
			break;
		case TETRAHEDRON:
			modelComboBox.setSelectedIndex(8);
			break;
		case CUSTOM:
			modelComboBox.setSelectedIndex(9);
			break;
		}

		for (ActionListener l : als) {
			modelComboBox.addActionListener(l);
		}
	}

	/**
	 * Turns the selected index into a model call on s3m. Sphere, cone and torus ask for their
	 * values in turn, and each prompt is skipped once an earlier one was cancelled. The null that
	 * remains makes parsing throw, which is caught, warned about, and followed by resetting the
	 * combo to the module's current model.
	 */
	private void selectModelFromComboBox(Scalar3DModule s3m) {
		String slices, stacks;

		switch (modelComboBox.getSelectedIndex()) {
		case 0: //sphere
			slices = null;
			stacks = null;

			// For example, cancelling Slices skips Stacks, and Integer.parseInt(null) throws
			// NumberFormatException inside the try below.
			slices = JOptionPane.showInputDialog("Slices", "8");
			if (slices != null)
				stacks = JOptionPane.showInputDialog("Stacks", "8");

			try {
				s3m.useSphereModel(Integer.parseInt(slices), Integer.parseInt(stacks));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Problem Changing to Sphere Model:" + e.getMessage(),
						"Couldn't change to Sphere Model", JOptionPane.WARNING_MESSAGE);
				selectComboBoxFromModule(s3m);
			}

			break;
		case 1: //cone
			String bthr = null;
			slices = null;
			stacks = null;

			// The cone's ratio is parsed with Double.parseDouble, which throws
			// NullPointerException on null. That also lands in the catch.
			bthr = JOptionPane.showInputDialog("Base/Height Ratio", "0.5");

			if (bthr != null)
				slices = JOptionPane.showInputDialog("Slices", "8");
			if (slices != null)
				stacks = JOptionPane.showInputDialog("Stacks", "8");

			try {
				s3m.useConeModel(Double.parseDouble(bthr), Integer.parseInt(slices), Integer.parseInt(stacks));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Problem Changing to Cone Model:" + e.getMessage(),
						"Couldn't change to Cone Model", JOptionPane.WARNING_MESSAGE);
				selectComboBoxFromModule(s3m);
			}
			break;
		case 2: //cube
			// Models without parameters switch directly, with no prompt and no catch.
			s3m.useCubeModel();
			break;
		case 3: //teapot
			s3m.useTeapotModel();
			break;
		case 4: //torus
			String itor = null;
			slices = null;
			stacks = null;

			// Torus defaults are a ratio of 0.5, 8 slices and 16 stacks.
			itor = JOptionPane.showInputDialog("Inner to Outer Radius Ratio (<1)", "0.5");

			if (itor != null)
				slices = JOptionPane.showInputDialog("Slices", "8");
			if (slices != null)
				stacks = JOptionPane.showInputDialog("Stacks", "16");

			try {
				s3m.useTorusModel(Double.parseDouble(itor), Integer.parseInt(slices), Integer.parseInt(stacks));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Problem Changing to Torus Model:" + e.getMessage(),
						"Couldn't change to Torus Model", JOptionPane.WARNING_MESSAGE);
				selectComboBoxFromModule(s3m);
			}
			break;
		case 5: //dodecahedron
			s3m.useDodecahedronModel();
			break;
		case 6: //icosahedron
			s3m.useIcosahedronModel();
			break;
		case 7: //octahedron
			s3m.useOctahedronModel();
			break;
		case 8: //tetrahedron
			s3m.useTetrahedronModel();
			break;
		case 9: //custom
			throw new SDDMException("Custom module not implemented");
		}
	}

	/**
	 * Sets the scaling type on the given module from the selected index. Nothing in this method
	 * catches errors, so any parse failure goes to the caller. scalingComboBoxActionPerformed
	 * catches it and resyncs the combo.
	 */
	private void selectScalingFromComboBox(Scalar3DModule moduleToSet) {
		switch (scalingComboBox.getSelectedIndex()) {
		case 0: //linear scaling
			moduleToSet.setLinearScaling();
			break;
		case 1: //log scaling
			//get constants for logarithmic scaling equation
			String lGainStr = JOptionPane.showInputDialog("Logarithmic scale factor? (a in ln(ax+b)+c", "1.0");
			// With the defaults a = 1, b = 1, c = 0, the prompt's formula ln(ax+b)+c maps x = 0 to
			// ln(1) + 0 = 0.
			float lGain = Float.parseFloat(lGainStr);
			String lHorizOffStr = JOptionPane.showInputDialog("Logarithmic horizontal offset? (b in ln(ax+b)+c)",
					"1.0");
			float lhOff = Float.parseFloat(lHorizOffStr);
			String lVertOffStr = JOptionPane.showInputDialog("Logarithmic vertical offset? (c in ln(ax+b)+c)", "0.0");
			float lvOff = Float.parseFloat(lVertOffStr);

			moduleToSet.setLogarithmicScaling(lGain, lhOff, lvOff);
			break;
		case 2: //exp scaling
			//get constants for exponential scaling equation
			String eGainStr = JOptionPane.showInputDialog("Exponential scale factor? (a in e^(ax+b)+c", "1.0");
			// With the defaults a = 1, b = 0, c = -1, the prompt's formula e^(ax+b)+c maps x = 0
			// to e^0 - 1 = 0.
			float eGain = Float.parseFloat(eGainStr);
			String eHorizOffStr = JOptionPane.showInputDialog("Exponential horizontal offset? (b in e^(ax+b)+c)",
					"0.0");
			float ehOff = Float.parseFloat(eHorizOffStr);
			String eVertOffStr = JOptionPane.showInputDialog("Exponential vertical offset? (c in e^(ax+b)+c)", "-1.0");
			float evOff = Float.parseFloat(eVertOffStr);

			moduleToSet.setExponentialScaling(eGain, ehOff, evOff);
			break;
		case 3: //polynomial scaling
			//get constants for polynomial scaling equation
			String coeffsStr = JOptionPane.showInputDialog("Order of Polynomial?", "2");
			// Order n needs n+1 coefficients, indexed from 0. For example, "2" asks for
			// coefficients 0, 1 and 2. An order below -1 throws NegativeArraySizeException.
			float[] coeffs = new float[Integer.parseInt(coeffsStr)+1];
			String currStr;

			// One prompt per coefficient, each defaulting to 1.0. By the prompt's wording, order 2
			// with all defaults gives 1 + x + x².
			for (int i = 0; i < coeffs.length; i++) {
				currStr = JOptionPane.showInputDialog("Value for " + i + "-order coefficeint?", "1.0");
				coeffs[i] = Float.parseFloat(currStr);
			}

			moduleToSet.setPolynomialScaling(coeffs);
			break;
		// getSelectedIndex returns -1 when nothing is selected, and that case falls back to linear
		// scaling.
		default:
			moduleToSet.setLinearScaling();
		}
	}

	/**
	 * Checks run log, then exponential, then polynomial. Any scaling that is none of these shows
	 * as Linear (index 0). The listeners are detached meanwhile, as in selectComboBoxFromModule, so
	 * setSelectedIndex does not run scalingComboBoxActionPerformed and ask for the constants again.
	 */
	private void selectScalingFromModule(Scalar3DModule moduleToUse) {
		ActionListener als[] = scalingComboBox.getActionListeners();
		for (ActionListener l : als) {
			scalingComboBox.removeActionListener(l);
		}
		if (moduleToUse.isLogarithmicScaling()) {
			scalingComboBox.setSelectedIndex(1);
		} else if (moduleToUse.isExponentialScaling()) {
			scalingComboBox.setSelectedIndex(2);
		} else if (moduleToUse.isPolynomialScaling()) {
			scalingComboBox.setSelectedIndex(3);
		} else {
			scalingComboBox.setSelectedIndex(0);
		}
		for (ActionListener l : als) {
			scalingComboBox.addActionListener(l);
		}
	}
}
