/*
 * Setup sub-panel that edits a Lorenz-equation system: the three coefficients b, r and s, an Euler
 * step size, a start point and a number of initial iterations. When an existing system was built
 * from an LSEqnGenerator, the two-argument constructor copies these values from it. makeSystem
 * reads the fields back and wraps a new LSEqnGenerator in a UniformParametricGenerator. It then
 * runs the requested iterations and returns the resulting ParametricSystem. The nested
 * LSEqnGenerator computes each new point from the previous one.
 */
package sddm.modules;

import java.awt.Dimension;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sddm.data.ParametricSystem;
import sddm.data.PointList;
import sddm.data.UniformParametricGenerator;

public class ParametricLSTypePanel extends ParametricModuleSetupPanel.TypePanel{
    ParametricModuleSetupPanel parent;
    /**
     * Builds the fields with their defaults; the two-argument constructor calls this first and
     * then overwrites them.
     */
    public ParametricLSTypePanel(ParametricModuleSetupPanel sp) {
        parent = sp;
        initComponents();
    }
    public ParametricLSTypePanel(ParametricModuleSetupPanel sp, ParametricSystem initialSystem) {
        this(sp);
        // Only a system driven by a UniformParametricGenerator wrapping an LSEqnGenerator is
        // copied into the fields; null or any other system leaves the defaults from
        // initComponents.
        if ( initialSystem!=null && initialSystem.getGen() instanceof UniformParametricGenerator){
            UniformParametricGenerator upg = (UniformParametricGenerator)initialSystem.getGen();
            UniformParametricGenerator.Generator gen = upg.getGen();
            if (gen instanceof LSEqnGenerator){
                LSEqnGenerator lsg = (LSEqnGenerator)gen;
                // b, r and s are private in the nested generator but readable here because it is
                // nested in this class.
                bField.setValue(lsg.b);
                rField.setValue(lsg.r);
                sField.setValue(lsg.s);
                deltaTField.setValue(upg.getDeltat());
                x0Field.setValue(upg.getX0());
                y0Field.setValue(upg.getY0());
                z0Field.setValue(upg.getZ0());
                // The system's current iteration count becomes the initial-iterations value, so
                // makeSystem rebuilds the system by re-running that many steps from the start
                // point.
                itersField.setValue(initialSystem.getCurrentIteration());
            }
            
        }
    }
    
    
    @Override
    public ParametricSystem makeSystem(){
        float b,r,s;
        // Each value is read as a Number because it may be the Float set in initComponents or a
        // Long or Double parsed after editing; floatValue handles all three.
        b = ((Number)bField.getValue()).floatValue();
        r = ((Number)rField.getValue()).floatValue();
        s = ((Number)sField.getValue()).floatValue();
        float dt,x0,y0,z0;
        dt = ((Number)deltaTField.getValue()).floatValue();
        x0 = ((Number)x0Field.getValue()).floatValue();
        y0 = ((Number)y0Field.getValue()).floatValue();
        z0 = ((Number)z0Field.getValue()).floatValue();
        // The trailing 0.0f matches the value ParametricModule.makeModuleFromArgs passes for the
        // same constructor argument.
        UniformParametricGenerator upg = new UniformParametricGenerator
                (dt, new LSEqnGenerator(b,r,s), x0, y0, z0, 0.0f);
        ParametricSystem ps = new ParametricSystem(upg);
        int iters = ((Number)itersField.getValue()).intValue();
        // The system is advanced before it is returned, so it already holds iters steps; with the
        // defaults that is 1000 steps of 0.01, or 10 units of the integration variable.
        ps.iterate(iters);
        return ps;
    }
    
    
    
    
    
    private void initComponents() {
        x0Field = new JFormattedTextField(NumberFormat.getInstance());
        jLabel1 = new JLabel();
        y0Field = new JFormattedTextField(NumberFormat.getInstance());
        z0Field = new JFormattedTextField(NumberFormat.getInstance());
        deltaTField = new JFormattedTextField(NumberFormat.getInstance());
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        itersField = new JFormattedTextField(NumberFormat.getInstance());
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        bField = new JFormattedTextField(NumberFormat.getInstance());
        rField = new JFormattedTextField(NumberFormat.getInstance());
        sField = new JFormattedTextField(NumberFormat.getInstance());

        // Each setValue replaces the text set just before it. Defaults: start point (1, 0, 0), b =
        // 2.66667, r = 30, s = 10, deltat 0.01 and 1000 initial iterations.
        x0Field.setText("num");
        x0Field.setValue(1.0f);
        jLabel1.setText("Initial Point");
        y0Field.setText("num");
        y0Field.setValue(0.0f);
        z0Field.setText("num");
        z0Field.setValue(0.0f);
        deltaTField.setText("num");
        deltaTField.setValue(0.01f);
        jLabel2.setText("deltat");
        jLabel3.setText("initial iterations");
        itersField.setText("num");
        // Stored as an Integer; makeSystem takes intValue, so an edited 12.9 becomes 12
        // iterations.
        itersField.setValue(1000);
        jLabel4.setText("b");
        jLabel5.setText("r");
        jLabel6.setText("s");
        bField.setText("num");
        bField.setValue(2.66667f);
        rField.setText("num");
        rField.setValue(30.0f);
        sField.setText("num");
        sField.setValue(10.0f);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Three left-aligned rows: the start point's x, y and z fields; b, r and s with their
        // labels; then deltat and the initial-iteration count.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(x0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(y0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(z0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(layout.createSequentialGroup()
                .add(jLabel4)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(bField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(rField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel6)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(sField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(layout.createSequentialGroup()
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(deltaTField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(itersField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(x0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(y0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(z0Field, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel4)
                .add(bField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel5)
                .add(rField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel6)
                .add(sField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel2)
                .add(deltaTField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel3)
                .add(itersField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(45, Short.MAX_VALUE))
                );
    }
    
    
    
    /**
     * Advances the Lorenz equations dx = s(y - x), dy = r x - y - x z, dz = x y - b z by one
     * forward Euler step from the last point in the list.
     */
    public static class LSEqnGenerator implements UniformParametricGenerator.Generator{
        private float b, r, s;
        private float [] holder;
        public LSEqnGenerator(float b, float r, float s){
            this.b = b;
            this.r = r;
            this.s = s;
            // Single result buffer: every call to nextIteration overwrites and returns this same
            // array, so a result is only valid until the next call.
            holder = new float[4];
            
        }
        
        @Override
        public float[] nextIteration(float lastTime, float deltat, PointList wholeList){
            float [] res = holder;
            // Only the final point of wholeList feeds the step; element 3 is copied through
            // unchanged while elements 0 to 2 are advanced.
            float[] lastElem = wholeList.getLastPoint();
            res[3] = lastElem[3];
            // Every right-hand side reads lastElem, never res, so x, y and z all step from the
            // same old point. From the default (1, 0, 0) with s = 10, r = 30, b = 2.66667 and
            // deltat = 0.01: x = 1 + 10 * (0 - 1) * 0.01 = 0.9, y = 0 + (30 - 0 - 0) * 0.01 = 0.3,
            // z = 0 + (0 - 0) * 0.01 = 0.
            res[0] = lastElem[0] + s*(lastElem[1]-lastElem[0])*deltat;
            res[1] = lastElem[1] + (r*lastElem[0]-lastElem[1]-lastElem[0]*lastElem[2])*deltat;
            res[2] = lastElem[2] + (lastElem[0]*lastElem[1]-b*lastElem[2])*deltat;
            return res;
        }
        
        @Override
        public String toString(){
            // Reports the three parameters; with the defaults the text ends "b=2.66667, r=30.0,
            // s=10.0".
            return "Lorenz-Salzman equations with b="+b+", r="+r+", s="+s;
        }
    }
    
    
    /**
     * makeSystem reads these fields and the two-argument constructor fills them; each one holds a
     * Number value.
     */
    private JFormattedTextField bField;
    private JFormattedTextField deltaTField;
    private JFormattedTextField itersField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JFormattedTextField rField;
    private JFormattedTextField sField;
    private JFormattedTextField x0Field;
    private JFormattedTextField y0Field;
    private JFormattedTextField z0Field;
    
}
