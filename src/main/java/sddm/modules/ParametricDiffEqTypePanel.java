/*
 * Builds a Swing form where the user types derivative expressions for x, y, z and optionally w,
 * plus an initial point, start time, time step and iteration count, and turns them into a
 * ParametricSystem. makeSystem reads the fields and compiles each expression into a
 * CompiledStatement tree through DiffEqGenerator. It wraps that generator in a
 * UniformParametricGenerator and runs the requested iterations. On each iteration, DiffEqGenerator
 * takes an explicit Euler step from the last stored point, evaluating every compiled expression
 * against a map of x, y, z, w and t. The second constructor works the other way, copying an
 * existing system's expressions and settings back into the fields.
 */
package sddm.modules;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import sddm.SDDMException;
import sddm.data.ParametricSystem;
import sddm.data.PointList;
import sddm.data.UniformParametricGenerator;

/**
 * Type panel for ParametricModuleSetupPanel; the owning setup panel is kept in the package-visible
 * field parent.
 */
public class ParametricDiffEqTypePanel extends ParametricModuleSetupPanel.TypePanel{
	/** Creates new form ParametricDiffEqTypePanel */
	public ParametricDiffEqTypePanel(ParametricModuleSetupPanel sp) {
		super();
		this.parent=sp;
		// initComponents creates every widget, so it must run before any field is read or written;
		// the restoring constructor depends on this by delegating here first.
		initComponents();
	}

	public ParametricDiffEqTypePanel(ParametricModuleSetupPanel sp, ParametricSystem sys){
		this(sp);
		// Only a system whose generator is a UniformParametricGenerator wrapping a DiffEqGenerator
		// is restored; for a null or any other system the panel keeps the defaults from
		// initComponents, and t0 is never restored.
		if(sys!=null && sys.getGen() instanceof UniformParametricGenerator){
            UniformParametricGenerator upg = (UniformParametricGenerator)sys.getGen();
			UniformParametricGenerator.Generator gen = upg.getGen();
            if (gen instanceof DiffEqGenerator){
				DiffEqGenerator deg = (DiffEqGenerator)gen;
                // toString returns the trimmed expression with any fully enclosing parentheses
                // removed, so an equation typed as "(x+y)" comes back as "x+y".
                _dxField.setText(deg._xe.toString());
                _dyField.setText(deg._ye.toString());
                _dzField.setText(deg._ze.toString());
                // The w text is copied only when the old generator had a w equation; the check box
                // is set to match a few lines below.
                if(deg.wDefined){
					_dwField.setText(deg._we.toString());
                }
				_deltaTField.setValue(upg.getDeltat());
				_x0Field.setValue(upg.getX0());
				_y0Field.setValue(upg.getY0());
				_z0Field.setValue(upg.getZ0());
				_wCheckBox.setSelected(deg.wDefined);
                // The iteration field receives how far the old system has already run, so building
                // from this panel again iterates that many steps.
                _itersField.setValue(sys.getCurrentIteration());
			}
		}
	}

	/**
	 * Formatted fields are read through Number because their values may be Integer, when set from
	 * int literals, or whatever NumberFormat parsed, not necessarily Float.
	 */
	public ParametricSystem makeSystem() {
		float x0 = ((Number)_x0Field.getValue()).floatValue();
		float y0 = ((Number)_y0Field.getValue()).floatValue();
		float z0 = ((Number)_z0Field.getValue()).floatValue();
		float t0 = ((Number)_t0Field.getValue()).floatValue();
		float deltat = ((Number)_deltaTField.getValue()).floatValue();
		int iters = ((Number)_itersField.getValue()).intValue();

		// The x, y and z texts are passed even when blank; a blank expression compiles to the
		// constant 0, so that coordinate stays at its initial value every step.
		String dxStr= _dxField.getText();
		String dyStr = _dyField.getText();
		String dzStr = _dzField.getText();
		// Leaving dwStr null when the box is unchecked makes DiffEqGenerator build a
		// three-equation generator with no w equation.
		String dwStr = null;
		if(_wCheckBox.isSelected()){ 
			dwStr=_dwField.getText();
		}

		UniformParametricGenerator gen = new UniformParametricGenerator(deltat,new DiffEqGenerator(dxStr,dyStr,dzStr,dwStr),x0,y0,z0,t0);
		ParametricSystem sys = new ParametricSystem(gen);

		// run the requested number of iterations
		try{
			// A count of 1 goes through the no-argument iterate; every other count goes through
			// iterate(int).
			if(iters==1) sys.iterate();
			else sys.iterate(iters);
		}catch(SDDMException e){
			JOptionPane.showMessageDialog(null,e.toString(),
					"Invalid Number",JOptionPane.ERROR_MESSAGE);
		}
		return sys;
	}
	private void initComponents() {
		_itersField = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
		_deltaTField = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
		jLabel2 = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		jLabel1 = new javax.swing.JLabel();
		jLabel4 = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		_dxField = new javax.swing.JTextField();
		_dyField = new javax.swing.JTextField();
		_dzField = new javax.swing.JTextField();
		jLabel6 = new javax.swing.JLabel();
		_dwField = new javax.swing.JTextField();
		_wCheckBox = new javax.swing.JCheckBox();
		_x0Field = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
		jLabel7 = new javax.swing.JLabel();
		_y0Field = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
		_z0Field = new javax.swing.JFormattedTextField(NumberFormat.getInstance());
		jLabel8 = new javax.swing.JLabel();
		_t0Field = new javax.swing.JFormattedTextField(NumberFormat.getInstance());

		// Each formatted field gets placeholder text that the following setValue replaces;
		// defaults are 1000 iterations, time step 0.01, initial point (1, 1, 1) and t0 = 0.
		_itersField.setText("num");
		_itersField.setValue(1000);

		_deltaTField.setText("num");
		_deltaTField.setValue(0.01f);

		jLabel2.setText("deltat");

		jLabel3.setText(" iterations");

		jLabel1.setText("dx/dt");

		jLabel4.setText("dy/dt");

		jLabel5.setText("dz/dt");

		jLabel6.setText("dw/dt");

		// The w field starts disabled to match the unchecked box; wCheckBoxActionPerformed keeps
		// the two in step after user clicks.
		_dwField.setEnabled(false);
		_wCheckBox.setText("use w?");
		_wCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		_wCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		_wCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				wCheckBoxActionPerformed(evt);
			}
		});
		_x0Field.setText("num");
		_x0Field.setValue(1);

		jLabel7.setText("Initial Point:");
		_y0Field.setText("num");
		_y0Field.setValue(1);

		_z0Field.setText("num");
		_z0Field.setValue(1);

		jLabel8.setText("t0");
		_t0Field.setText("num");
		_t0Field.setValue(0f);

		// Rows across: one label and text field per derivative, the initial point fields with the
		// w check box to their right, then deltat, iterations and t0 in one line.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
						.add(layout.createSequentialGroup()
							.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
									.add(jLabel1)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_dxField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
								.add(layout.createSequentialGroup()
									.add(jLabel4)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_dyField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 156, Short.MAX_VALUE))
								.add(layout.createSequentialGroup()
									.add(jLabel6)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_dwField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE))
								.add(layout.createSequentialGroup()
									.add(jLabel5)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_dzField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 157, Short.MAX_VALUE))
								.add(layout.createSequentialGroup()
									.add(jLabel7)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_x0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_y0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
									.add(_z0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.add(5, 5, 5))
								)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(_wCheckBox))
						.add(layout.createSequentialGroup()
							.add(jLabel2)
							.add(6, 6, 6)
							.add(_deltaTField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jLabel3)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(_itersField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(jLabel8)
							.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
							.add(_t0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
							.addContainerGap(27, Short.MAX_VALUE))
						)
					)
				);
		// Stacks the same rows top to bottom, aligning each row's labels and fields on their
		// baselines.
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel1)
						.add(_dxField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel4)
						.add(_dyField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel5)
						.add(_dzField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel6)
						.add(_dwField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(_wCheckBox))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel7)
						.add(_x0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(_y0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(_z0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
					.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
						.add(jLabel2)
						.add(_deltaTField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jLabel3)
						.add(_itersField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(jLabel8)
						.add(_t0Field, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.addContainerGap())
				);
	}

	private void wCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		// Runs on the box's action events, so the field follows each user click.
		_dwField.setEnabled(_wCheckBox.isSelected());
	}

	private javax.swing.JTextField _dwField;
	private javax.swing.JTextField _dxField;
	private javax.swing.JTextField _dyField;
	private javax.swing.JTextField _dzField;
	private javax.swing.JFormattedTextField _deltaTField;
	private javax.swing.JFormattedTextField _itersField;
	private javax.swing.JFormattedTextField _t0Field;
	private javax.swing.JCheckBox _wCheckBox;
	private javax.swing.JFormattedTextField _x0Field;
	private javax.swing.JFormattedTextField _y0Field;
	private javax.swing.JFormattedTextField _z0Field;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	/**
	 * Owning setup panel, passed in by the constructors.
	 */
	ParametricModuleSetupPanel parent;


	/**
	 * Generator that advances a point by one explicit Euler step per call, using compiled
	 * derivative expressions for up to four coordinates.
	 */
	public static class DiffEqGenerator implements UniformParametricGenerator.Generator{
		CompiledStatement _xe;
		CompiledStatement _ye;
		CompiledStatement _ze;
		CompiledStatement _we;
		/**
		 * Each flag records whether that equation string was non-null; _numOfVars counts the flags
		 * that are true and sizes every result array.
		 */
		boolean xDefined;
		boolean yDefined;
		boolean zDefined;
		boolean wDefined;
		int _numOfVars;
		/**
		 * Reusable result array: while non-null, nextIteration writes into and returns this same
		 * array each call, so a caller must copy it before the next step; null means a fresh array
		 * per step.
		 */
		float[] _holder;

		public DiffEqGenerator(String dxeqn, String dyeqn, String dzeqn, String dweqn){
			xDefined=dxeqn !=null;
			yDefined=dyeqn !=null;
			zDefined=dzeqn !=null;
			wDefined=dweqn !=null;
			_numOfVars=0;
			// The count ignores which equations are present; nextIteration's switch treats a count
			// of n as equations for the first n coordinates, which the shorter constructors keep
			// by passing null only for trailing ones.
			if(xDefined){
				_xe = new CompiledStatement(dxeqn);
				_numOfVars++;
			}else _xe=null;
			if(yDefined){
				_ye = new CompiledStatement(dyeqn);
				_numOfVars++;
			}else _ye=null;
			if(zDefined){
				_ze = new CompiledStatement(dzeqn);
				_numOfVars++;
			}else _ze=null;
			if(wDefined){
				_we = new CompiledStatement(dweqn);
				_numOfVars++;
			}else _we=null;

			_holder = new float[_numOfVars];
		}

		public DiffEqGenerator(String dxeqn, String dyeqn, String dzeqn){ this(dxeqn,dyeqn,dzeqn,null);}

		public DiffEqGenerator(String dxeqn, String dyeqn){ this(dxeqn,dyeqn,null,null);}

		public DiffEqGenerator(String dxeqn){ this(dxeqn,null,null,null);}

		/**
		 * true drops the shared array so every step allocates its own result; false restores a
		 * single array reused by every later step.
		 */
		public void setCopyPoints(boolean copy){
			if(copy) _holder=null;
			else _holder = new float[_numOfVars];
		}

		public boolean isCopyPoints(){ return _holder==null;}

		/**
		 * Euler step: each coordinate becomes last + f(x, y, z, w, t) * deltat. With dx/dt "-x",
		 * last x = 1 and deltat = 0.01, x becomes 1 + (0 - 1) * 0.01 = 0.99.
		 */
		public float[] nextIteration(float lastTime, float deltat, PointList wholeList) {
			float[] lastElem = wholeList.getLastPoint();
			// Every equation reads this one map, filled from the last point before any result is
			// written, so each derivative sees only the previous step's values.
			Map<String,Float> varMap = new HashMap<String,Float>();
			// Index 3 is read unconditionally, so the last point must have at least four entries
			// even for a three-equation system.
			varMap.put("x",lastElem[0]);
			varMap.put("y",lastElem[1]);
			varMap.put("z",lastElem[2]);
			varMap.put("w",lastElem[3]);
			varMap.put("t",lastTime);

			float[] res = _holder;
			if(res==null) res=new float[_numOfVars];
			try{
				// Cases fall through on purpose: a count of 4 evaluates w, then z, y and x, so a
				// count of n fills indices n-1 down to 0; a count of 0 throws.
				switch(_numOfVars){
				case 4:
					res[3]=lastElem[3]+(_we.evaluate(varMap)*deltat);
				case 3:
					res[2]=lastElem[2]+(_ze.evaluate(varMap)*deltat);
				case 2:
					res[1]=lastElem[1]+(_ye.evaluate(varMap)*deltat);
				case 1:
					res[0]=lastElem[0]+(_xe.evaluate(varMap)*deltat);
					break;
				default:
					throw new SDDMException("Error iterating over differential equation - inappropriate number of variables");
				}
			}catch(EquationException e){
				throw new SDDMException("Problem with differential equation evaluation: "+e.getMessage(),e);
			}

			System.err.println("Iter result: "+res[0]+", "+res[1]+", "+res[2]);
			return res;
		}
	}

	/**
	 * Parses an arithmetic expression string into a tree of nodes once, then evaluates that tree
	 * against variable values as often as needed.
	 */
	static class CompiledStatement {
		private String statement;
		enum BinaryOperation {ADD,SUB,MULT,DIV,MOD,POW}
		enum UnaryOperation {SIN,COS,TAN,EXP,LN,LOG10,ABS}
		/**
		 * UPPER nodes split at + and -, LOWER nodes at * / % ^, UNOP nodes hold one child, and VAR
		 * and CONST are leaves.
		 */
		enum StatementType {UPPER,LOWER,UNOP,VAR,CONST}

		// deps on type
		private StatementType type=null;
		private String variableName=null;
		private Float value=null;
		private ArrayList<BinaryOperation> ops = null;
		private UnaryOperation unop=null;
		private ArrayList<CompiledStatement> innards=null;

		/**
		 * Splitting at + and - before * / % ^ makes + and - bind loosest: "x+y*z" becomes an UPPER
		 * node with operands "x" and "y*z".
		 */
		CompiledStatement(String statementIn){
			statement = statementIn.trim();

			// Empty text is the constant 0; this is also how a leading minus works, since "-x"
			// splits into "" and "x" and evaluates as 0 - x.
			if(statement.equals("")){
				type=StatementType.CONST;
				value=0f;
				return;
			}

			// Strip outside parentheses only when they enclose the whole statement
			if(statement.charAt(0)=='(' &&statement.charAt(statement.length()-1)==')'
					&& skipParentheticals(statement,0)==statement.length()-1)
				statement=statement.substring(1,statement.length()-1);

			// determine if there are upper tier (top level) binary ops
			for(int i=0;i<statement.length();i++){
				// if char is a high level bin op, cut the string
				i=skipParentheticals(statement,i);
				// skipParentheticals moves i to the matching ')' of any '(' so operators inside
				// parentheses are never seen at this level; the same matching keeps "(x)+(y)"
				// intact above, because its first '(' closes at index 2, not at the end.
				BinaryOperation binOp = findUpperTierBinOp(statement.charAt(i));
				if(binOp!=null){
					type=StatementType.UPPER;
					ops = new ArrayList<BinaryOperation>();
					innards = new ArrayList<CompiledStatement>();
					break;
				}
			}

			// Cuts at every top-level + or - and compiles each piece recursively; "a-b+c" gives
			// ops [SUB, ADD] and innards [a, b, c], evaluated left to right as (a-b)+c.
			if(type==StatementType.UPPER){
				int lastOpIndex=-1;
				for(int i=0;i<statement.length();i++){
					// if char is a high level bin op, cut the string
					i=skipParentheticals(statement,i);
					BinaryOperation binOp = findUpperTierBinOp(statement.charAt(i));
					if(binOp!=null){
						ops.add(binOp);
						innards.add(new CompiledStatement(statement.substring(lastOpIndex+1,i)));
						lastOpIndex=i;
					}
				}
				// must be one more innards than operators
				innards.add(new CompiledStatement(statement.substring(lastOpIndex+1,statement.length())));
				return;
			}

			// determine if there are lower tier binary ops
			for(int i=0;i<statement.length();i++){
				// skip anything in a parenthetical
				i=skipParentheticals(statement,i);

				char curr =statement.charAt(i);
				if(curr=='('){
					int depth=1;
					while(depth>0){
						curr=statement.charAt(++i);
						if(curr=='(') depth++;
						if(curr==')') depth--;
					}
				}else{
					// found a lower tier binary operation without parens
					BinaryOperation binOp = findLowerTierBinOp(curr);

					if(binOp!=null){
						// Reached only when the statement has no top-level + or -, so a LOWER
						// node's operands contain none at their top level either.
						type=StatementType.LOWER;
						ops = new ArrayList<BinaryOperation>();
						innards = new ArrayList<CompiledStatement>();
						break;
					}
				}
			}

			// The four operators here share one tier and are applied strictly left to right:
			// "2*3^2" gives (2*3)^2 = 36, and "x/y*z" gives (x/y)*z.
			if(type==StatementType.LOWER){
				int lastOpIndex=-1;
				for(int i=0;i<statement.length();i++){
					// if char is a low level bin op, cut the string
					i=skipParentheticals(statement,i);
					BinaryOperation binOp = findLowerTierBinOp(statement.charAt(i));
					if(binOp!=null){
						ops.add(binOp);
						innards.add(new CompiledStatement(statement.substring(lastOpIndex+1,i)));
						lastOpIndex=i;
					}
				}
				// must be one more innards than operators
				innards.add(new CompiledStatement(statement.substring(lastOpIndex+1,statement.length())));
				return;
			}

			// if we make it here, then there are no binary operations - CHECK for unary op
			StringBuffer sb = new StringBuffer(statement.trim());
			// With no binary operator left, a known function prefix marks a unary call; findUnOp
			// strips the name and its parentheses from sb, so "sin(x*2)" leaves "x*2" as the
			// single child.
			UnaryOperation uop = findUnOp(sb);
			if(uop != null){
				type=StatementType.UNOP;
				unop=uop;
				innards = new ArrayList<CompiledStatement>();
				innards.add(new CompiledStatement(sb.toString()));
				return;
			}
			
			// If we make it here its not a binop or unop, so see if its a constant
			try{
				// Text that Float.parseFloat accepts becomes a constant; anything else becomes a
				// variable name, looked up by its exact text when evaluated.
				float res=Float.parseFloat(statement);
				type=StatementType.CONST;
				value=new Float(res);
			}catch(NumberFormatException e){
				// if not a constant, then it must be a variable name
				variableName=statement.trim();
				type=StatementType.VAR;
			}
		}

		/**
		 * Returns startingIndex unchanged unless it points at '(', in which case it tracks nesting
		 * depth to the matching ')': for "(a(b))c" from 0 it returns 5. An unbalanced '(' runs
		 * past the end and charAt throws StringIndexOutOfBoundsException.
		 */
		private static int skipParentheticals(String stringToSkip, int startingIndex){
			char curr=stringToSkip.charAt(startingIndex);
			if(curr!='(') return startingIndex;
			int i =startingIndex;
			int depth=1;
			while(depth>0){
				curr=stringToSkip.charAt(++i);
				if(curr=='(') depth++;
				if(curr==')') depth--;
			}
			return i;
		}

		// Look for ^ % * /
		private static BinaryOperation findLowerTierBinOp(char charToTest){
			BinaryOperation res = null;
			switch(charToTest){
			case '*':res=BinaryOperation.MULT;break;
			case '/':res=BinaryOperation.DIV;break;
			case '%':res=BinaryOperation.MOD;break;
			case '^':res=BinaryOperation.POW;break;
			}
			return res;
		}

		// Look for + -
		private static BinaryOperation findUpperTierBinOp(char charToTest){
			BinaryOperation res = null;
			switch(charToTest){
			case '+':res=BinaryOperation.ADD;break;
			case '-':res=BinaryOperation.SUB;break;
			}
			return res;
		}

		/**
		 * Matches names as case-insensitive prefixes in list order, so "log10" is tested before
		 * "log"; both "log10" and "log" mean base 10, and "ln" and "loge" mean natural log. It
		 * then deletes the name plus one character for '(' and the last character for ')', turning
		 * "Sin(x)" into "x".
		 */
		private static UnaryOperation findUnOp(StringBuffer sb){
			String[] matchStr =new String[]{"sin","cos","tan","exp","ln","loge","log10","log","abs"};
			UnaryOperation[] matchUnOp = new UnaryOperation[]{UnaryOperation.SIN,UnaryOperation.COS,
					UnaryOperation.TAN,UnaryOperation.EXP,UnaryOperation.LN,UnaryOperation.LN,UnaryOperation.LOG10,UnaryOperation.LOG10,UnaryOperation.ABS};
			for(int i=0;i<matchStr.length;i++){
				if(matchStr[i].length()<=sb.length()){
					if(sb.substring(0,matchStr[i].length()).equalsIgnoreCase(matchStr[i])){
						sb.delete(0,matchStr[i].length()+1); // to get rid of the open paren too
						sb.deleteCharAt(sb.length()-1); // get rid of close paren too
						return matchUnOp[i];
					}
				}
			}

			return null;
		}

		/**
		 * A VAR always needs one value; other nodes count distinct names, so "x*x" also needs just
		 * one.
		 */
		int getNumOfVars(){
			if(type==StatementType.CONST){
				return 0;
			}else if(type==StatementType.VAR){
				return 1;
			}else{
				return getVars().size();
			}
		}

		/**
		 * The TreeSet keeps names in alphabetical order, and that order is the layout
		 * evaluate(float[]) expects for its array.
		 */
		Set<String> getVars(){
			TreeSet<String> vars=new TreeSet<String>();
			switch(type){
			case CONST: break;
			case VAR:
				vars.add(variableName);
				break;
			case LOWER:
			case UPPER:
			case UNOP:
				for(CompiledStatement cs:innards){
					vars.addAll(cs.getVars());
				}
			break;
			}
			return vars;
		}

		/**
		 * Builds the value array in getVars order, ignoring extra map entries: for "t*x" with x =
		 * 2 and t = 3 it passes [3, 2]. Any needed name absent from the map throws.
		 */
		float evaluate(Map<String,Float> varMap) throws EquationException{
			float[] varsIn = new float[getNumOfVars()];
			int i=0;
			for(String s:getVars()){
				Float f = varMap.get(s);
				if(f==null) throw new EquationException("Did not provide value for variable "+s);
				varsIn[i++]=f;
			}

			return evaluate(varsIn);
		}

		/**
		 * The array must hold exactly one value per distinct variable, in alphabetical order of
		 * the names.
		 */
		float evaluate(float[] varsIn) throws EquationException{
			if(varsIn.length!=getNumOfVars()) 
				throw new EquationException("Number of vars provided:"+varsIn.length+" not equal to " +
						"number of variables necessary for this equation:"+getNumOfVars());
			switch(type){
			case CONST: return value;
			case VAR: return varsIn[0];
			case UNOP: return applyUnOp(unop,innards.get(0).evaluate(varsIn));
			case LOWER:
			case UPPER:

				// Evaluation of a collection of statements containing binary operations
				// requires creation of a new array of vars for each 'innards'
				// once created, evaluate those innard statements and accumulate their answers
				// using the matching binary operation

				// create the evaluating statement for these guyz
				ArrayList<float[]> varsToEval = new ArrayList<float[]>();
				// For each operand, picks from varsIn the values of that operand's own variables
				// by matching names against this node's sorted list; for "x*y+t" the node has [t,
				// x, y], so "x*y" gets [varsIn[1], varsIn[2]] and "t" gets [varsIn[0]].
				for(CompiledStatement cs: innards){
					String[] varNames = new String[getNumOfVars()];
					int varNum=0;
					for(String s:getVars()) varNames[varNum++]=s;
					float[] newVars= new float[cs.getNumOfVars()];
					int i=0;
					// need to add these to our set of variables in the proper order
					for(String s:cs.getVars())
						for(int j=0;j<varNames.length;j++)
							if(varNames[j].equals(s)) newVars[i++]=varsIn[j];
					varsToEval.add(newVars);
				}

				// evaluate these beasties each in order
				float result=applyBinOp(ops.get(0),
						innards.get(0).evaluate(varsToEval.get(0)),
						innards.get(1).evaluate(varsToEval.get(1)));
				// Folds the remaining operands in from the left; a node of this type has at least
				// one op because the parser sets UPPER or LOWER only after finding one.
				for(int i=1;i<ops.size();i++){
					BinaryOperation bo=ops.get(i);
					result = applyBinOp(bo,result,innards.get(i+1).evaluate(varsToEval.get(i+1)));
				}

				return result;

			}
			return 0f;
		}

		/**
		 * Float arithmetic does not throw: division by zero yields Infinity or NaN, and % keeps
		 * the dividend's sign, so -7 % 3 is -1.
		 */
		private float applyBinOp(BinaryOperation bo,float value1, float value2){

			float result=0f;
			switch(bo){
			case ADD: result=value1+value2;break;
			case SUB: result=value1-value2;break;
			case MULT: result=value1*value2;break;
			case DIV:result=value1/value2;break;
			case MOD:result=value1%value2;break;
			case POW:result=(float)Math.pow(value1,value2);break;
			default: throw new SDDMException("Unrecognized binary operation type in compiled equation:"+bo.name());
			}
			return result;
		}

		/**
		 * Computed in double and narrowed to float; trig arguments are in radians, and LN and
		 * LOG10 give NaN for negative input and -Infinity for zero.
		 */
		private float applyUnOp(UnaryOperation uo, float value){

			float result=0f;
			switch(uo){
			case SIN:result=(float)Math.sin(value);break;
			case COS:result=(float)Math.cos(value);break;
			case TAN:result=(float)Math.tan(value);break;
			case EXP:result=(float)Math.exp(value);break;
			case LN:result=(float)Math.log(value);break;
			case LOG10:result=(float)Math.log10(value);break;
			case ABS:result=Math.abs(value);break;
			default: throw new SDDMException("Unrecognized unary operation type in compiled equation:"+uo.name());
			}
			return result;

		}

		/**
		 * Returns the trimmed text after any fully enclosing parentheses were removed; the
		 * restoring panel constructor puts this text back into the fields.
		 */
		public String toString(){return statement;}

	}

	@SuppressWarnings("serial")
	static class EquationException extends Exception{
		EquationException(){}
		EquationException(String s){super(s);}
	}
}
