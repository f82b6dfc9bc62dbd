/*
 * Shows a stereo camera's location, view direction and up vector as nine editable number fields in
 * a three-by-three grid, and copies values between the fields and the camera in both directions.
 * The constructor fills the fields from the camera once. updateFromCamera pushes the camera's
 * current vectors into the fields, and applyToCamera reads the fields back and writes only the
 * vectors that changed. setCamera switches the panel to another camera, so later calls to either
 * method act on that camera.
 */
package sddm;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.vecmath.Vector3f;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

@SuppressWarnings("serial")
public class CameraSetPanel extends JPanel
{

    /**
     * The camera that every field reads from and writes to; it is replaced only through setCamera.
     */
    private StereoCamera camera;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    /**
     * Each vector has three fields, one per component; for example, xCameraField, yCameraField and
     * zCameraField hold the location's x, y and z.
     */
    private JFormattedTextField xCameraField;
    private JFormattedTextField xNormalField;
    private JFormattedTextField xUpField;
    private JFormattedTextField yCameraField;
    private JFormattedTextField yNormalField;
    private JFormattedTextField yUpField;
    private JFormattedTextField zCameraField;
    private JFormattedTextField zNormalField;
    private JFormattedTextField zUpField;

    public CameraSetPanel(StereoCamera camera)
    {
        super();
        // The camera must be stored before initComponents runs, because that method reads the
        // camera's vectors to fill the fields; a null camera throws a NullPointerException there.
        this.camera = camera;
        initComponents();
    }

    private void initComponents()
    {
        // Each field uses a NumberFormat, so committed edits are parsed as numbers. The parser
        // yields Long or Double rather than Float, which is why applyToCamera reads every value
        // through Number.
        xCameraField = new JFormattedTextField(NumberFormat.getInstance());
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        xNormalField = new JFormattedTextField(NumberFormat.getInstance());
        xUpField = new JFormattedTextField(NumberFormat.getInstance());
        yCameraField = new JFormattedTextField(NumberFormat.getInstance());
        yNormalField = new JFormattedTextField(NumberFormat.getInstance());
        yUpField = new JFormattedTextField(NumberFormat.getInstance());
        zCameraField = new JFormattedTextField(NumberFormat.getInstance());
        zNormalField = new JFormattedTextField(NumberFormat.getInstance());
        zUpField = new JFormattedTextField(NumberFormat.getInstance());
        jLabel1 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();

        xCameraField.setText("num");
        // Vector3f components are floats, so each field starts out holding an autoboxed Float.
        xCameraField.setValue(camera.getCameraLocation().x);

        jLabel2.setText("Camera Location");

        jLabel3.setText("Normal Vector");

        jLabel4.setText("Up Vector");

        xNormalField.setText("num");
        xNormalField.setValue(camera.getViewDirection().x);

        xUpField.setText("num");
        xUpField.setValue(camera.getUpVector().x);

        yCameraField.setText("num");
        yCameraField.setValue(camera.getCameraLocation().y);

        yNormalField.setText("num");
        yNormalField.setValue(camera.getViewDirection().y);

        yUpField.setText("num");
        yUpField.setValue(camera.getUpVector().y);

        zCameraField.setText("num");
        zCameraField.setValue(camera.getCameraLocation().z);

        zNormalField.setText("num");
        zNormalField.setValue(camera.getViewDirection().z);

        zUpField.setText("num");
        zUpField.setValue(camera.getUpVector().z);

        jLabel1.setText("x");
        jLabel5.setText("y");
        jLabel6.setText("z");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The horizontal layout has a column of row captions (location, normal, up) followed by
        // three field columns. The x, y and z header labels sit above the location fields, and the
        // x header is followed by a fixed gap of 36.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel2).add(jLabel3).add(jLabel4)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createParallelGroup(GroupLayout.TRAILING).add(layout.createSequentialGroup().add(xNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(yNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(zNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().add(xCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)).add(layout.createSequentialGroup().add(jLabel1).add(36, 36, 36))).add(layout.createParallelGroup(GroupLayout.LEADING).add(yCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jLabel5)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel6).add(zCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))).add(layout.createSequentialGroup().add(xUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(yUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(zUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The vertical layout has four rows aligned on their baselines: the x/y/z headers, then
        // the location row, the normal row and the up row.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(11, 11, 11).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(jLabel5).add(jLabel6)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(xCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(yCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(zCameraField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(xNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(yNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(zNormalField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel4).add(xUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(yUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(zUpField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * Overwrites whatever the fields show, including any uncommitted typing, with the camera's
     * current vectors. Use it after the camera has been changed elsewhere.
     */
    public void updateFromCamera()
    {
        Vector3f loc = camera.getCameraLocation();
        Vector3f norm = camera.getViewDirection();
        Vector3f up = camera.getUpVector();

        xCameraField.setValue(new Float(loc.x));
        yCameraField.setValue(new Float(loc.y));
        zCameraField.setValue(new Float(loc.z));

        xNormalField.setValue(new Float(norm.x));
        yNormalField.setValue(new Float(norm.y));
        zNormalField.setValue(new Float(norm.z));

        xUpField.setValue(new Float(up.x));
        yUpField.setValue(new Float(up.y));
        zUpField.setValue(new Float(up.z));
    }

    public void applyToCamera()
    {

        // getValue returns each field's last committed value, so text that is still being typed
        // and has not been committed is not read. A Double such as 0.1 is narrowed to the float
        // 0.1f.
        Vector3f loc = new Vector3f(
                ((Number) xCameraField.getValue()).floatValue(),
                ((Number) yCameraField.getValue()).floatValue(),
                ((Number) zCameraField.getValue()).floatValue());


        Vector3f norm = new Vector3f(
                ((Number) xNormalField.getValue()).floatValue(),
                ((Number) yNormalField.getValue()).floatValue(),
                ((Number) zNormalField.getValue()).floatValue());


        Vector3f up = new Vector3f(
                ((Number) xUpField.getValue()).floatValue(),
                ((Number) yUpField.getValue()).floatValue(),
                ((Number) zUpField.getValue()).floatValue());

        // Vector3f.equals compares components exactly. If only the z location changed, say from 5
        // to 6, then only setCameraLocation is called and the view and up setters are skipped.
        boolean locChanged = !camera.getCameraLocation().equals(loc);
        boolean viewChanged = !camera.getViewDirection().equals(norm);
        boolean upChanged = !camera.getUpVector().equals(up);
        // When several vectors changed, the setters run in this order: location, then view
        // direction, then up vector.
        if (locChanged)
        {
            camera.setCameraLocation(loc);
        }
        if (viewChanged)
        {
            camera.setViewVector(norm);
        }
        if (upChanged)
        {
            camera.setUpVector(up);
        }

    }

    public StereoCamera getCamera()
    {
        return camera;
    }

    /**
     * The fields are refreshed right away, so they never show the old camera's values while
     * pointing at the new one.
     */
    public void setCamera(StereoCamera camera)
    {
        this.camera = camera;
        updateFromCamera();
    }
}
