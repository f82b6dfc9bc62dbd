/*
 * Swing form that turns a data file path, a three- or four-element format choice, a field flag and
 * a granularity into a Scalar3DModule. The constructor builds the widgets once through
 * initComponents. The Browse button opens a file chooser whose approved choice overwrites the path
 * field. makeModule reads the widgets only when called, loads the point map, and builds the module
 * from it, falling back to an empty map after an error dialog.
 */
package sddm.modules;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

import sddm.ExtensionFileFilter;
import sddm.FileFormatException;
import sddm.SDDModule;
import sddm.SDDModuleSetupPanel;
import sddm.StereoCamera;
import sddm.data.PointMap;

/**
 * Setup form for a Scalar3DModule. It collects the data file path, the three- or four-element
 * format, whether the file is a field, and the granularity.
 */
public class Scalar3DModuleSetupPanel extends SDDModuleSetupPanel {

	// Variables declaration - do not modify
	protected JCheckBox fieldCheckBox;
	private JButton fileBrowseButton;
	/**
	 * Holds the two format radio buttons so only one is selected; makeModule reads only
	 * threeElemButton, so four-element format is assumed whenever it is not selected.
	 */
	private ButtonGroup fileFormatButtons;
	protected JTextField fileTextField;
	private JRadioButton fourElemButton;
	/**
	 * Parsed with the default NumberFormat, so its value is a Number rather than text.
	 */
	protected JFormattedTextField granField;
	private JLabel jLabel1;
	private JLabel jLabel2;
	protected JRadioButton threeElemButton;
	// End of variables declaration


	/** Creates new form Scalar3DModuleSetupPanel */
	public Scalar3DModuleSetupPanel() {

		initComponents();
	}

	/**
	 * Always returns a module: a bad format or a missing file shows a modal dialog and continues
	 * with an empty map, and no exception from loading reaches the caller.
	 */
	@Override
	public SDDModule makeModule(StereoCamera camera) {

		PointMap<Float> map;
		
		try {
			// The path is used exactly as typed or browsed; the three-element button passes true
			// for three elements and false for four, and the checkbox passes the field flag.
			map = PointMap.loadPointsAndFloatsFromFile(new File(fileTextField.getText()), threeElemButton.isSelected(), fieldCheckBox.isSelected());
		} catch (FileFormatException e) {
			JOptionPane.showMessageDialog(null, "File Format problem generating Scalar3DModule - using empty PointMap: "+e, "Improper File Format", JOptionPane.ERROR_MESSAGE);
			map = new PointMap<Float>();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "File Not Found - using empty PointMap: "+e, "File Not Found", JOptionPane.ERROR_MESSAGE);
			map = new PointMap<Float>();
		}
		// The constructor clones the loaded map, installs an 8 by 8 sphere model and sizes the
		// models to fill a box of radius 0.5.
		Scalar3DModule mod = new Scalar3DModule(map,camera);
		// intValue truncates any fraction, so an entry of 2.7 gives granularity 2.
		mod.setGranularity(((Number)granField.getValue()).intValue());
		return mod;
	}

	private void initComponents() {

		fileFormatButtons = new ButtonGroup();
		fileTextField = new JTextField();
		fileBrowseButton = new JButton();
		granField = new JFormattedTextField(NumberFormat.getInstance());
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		threeElemButton = new JRadioButton();
		fourElemButton = new JRadioButton();
		fieldCheckBox = new JCheckBox();

		setPreferredSize(new Dimension(317, 91));
		// The home directory is the starting path, and it is also where the chooser first opens.
		fileTextField.setText(System.getProperty("user.home"));

		fileBrowseButton.setText("Browse...");
		fileBrowseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				fileBrowseButtonActionPerformed(evt);
			}
		});

		granField.setText("tester");
		// setValue replaces the text set just above, so the field starts out showing 1 and
		// makeModule receives a Number.
		granField.setValue(1);

		jLabel1.setText("File:");

		jLabel2.setText("Granularity:");

		fileFormatButtons.add(threeElemButton);
		// Three-element format is the default choice.
		threeElemButton.setSelected(true);
		threeElemButton.setText("3 Element");
		threeElemButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		threeElemButton.setMargin(new Insets(0, 0, 0, 0));

		fileFormatButtons.add(fourElemButton);
		fourElemButton.setText("4 Element");
		fourElemButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fourElemButton.setMargin(new Insets(0, 0, 0, 0));

		// The field flag starts out checked.
		fieldCheckBox.setSelected(true);
		fieldCheckBox.setText("Field? (rectangular grid)");
		fieldCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		fieldCheckBox.setMargin(new Insets(0, 0, 0, 0));
		
		// Layout using GroupLayout
		GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(layout);
		// Lays out a top row with the label, format buttons and checkbox, then the full-width path
		// field, then a row with the granularity field fixed at 65 pixels and the Browse button.
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(layout.createSequentialGroup().add(jLabel1).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(threeElemButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(fourElemButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(fieldCheckBox)).add(layout.createSequentialGroup().add(jLabel2).add(12, 12, 12).add(granField, -2, 65, -2).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(fileBrowseButton)).add(fileTextField)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel1).add(threeElemButton).add(fourElemButton).add(fieldCheckBox)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(fileTextField, -2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, -2).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(fileBrowseButton).add(granField, -2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, -2).add(jLabel2)).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
	}


	private void fileBrowseButtonActionPerformed(ActionEvent evt) {

		// The chooser opens at whatever path the text field currently holds.
		JFileChooser jfc = new JFileChooser(new File(fileTextField.getText()));
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileFilter(new ExtensionFileFilter.TextFilter());
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		// A null approve text keeps the chooser's default button label; cancelling leaves the path
		// field unchanged.
		if (JFileChooser.APPROVE_OPTION == jfc.showDialog(this, null))
			fileTextField.setText(jfc.getSelectedFile().getPath());
	}

}
