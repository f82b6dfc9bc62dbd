package sddm.modules;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;
import javax.vecmath.Vector4f;

import sddm.FileFormatException;
import sddm.SDDModule;
import sddm.StereoCamera;
import sddm.data.PointMap;

/**
 * Setup form for a Vector3DModule: the Scalar3DModule form (file path, three- or four-element
 * format, field or not, granularity), whose file is read as vectors.
 */
public class Vector3DModuleSetupPanel extends Scalar3DModuleSetupPanel {

	/**
	 * A file that cannot be found or parsed shows an error dialog and yields a module with an
	 * empty map, not an exception.
	 */
	@Override
	public SDDModule makeModule(StereoCamera camera) {

		PointMap<Vector4f> map;
		
		try {
			// Only threeElemButton is read. The ButtonGroup makes the four-element case exactly
			// the case where this button is unselected.
			map = PointMap.loadPointsAndFloatVectorsFromFile(new File(fileTextField.getText()), threeElemButton.isSelected(), fieldCheckBox.isSelected());
		} catch (FileFormatException e) {
			JOptionPane.showMessageDialog(null, "File Format problem generating Vector3DModule - using empty PointMap: "+e, "Improper File Format", JOptionPane.ERROR_MESSAGE);
			map = new PointMap<Vector4f>();
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, "File Not Found - using empty PointMap: "+e, "File Not Found", JOptionPane.ERROR_MESSAGE);
			map = new PointMap<Vector4f>();
		}
		Vector3DModule mod = new Vector3DModule(map,camera);
		// The field may hold a Long or a Double after an edit, so it is read as a Number and
		// truncated.
		mod.setGranularity(((Number)granField.getValue()).intValue());
		return mod;
	}
}
