/*
 * Swing setup panel that gathers a height-field file path, its format and an initial granularity,
 * and turns them into a HeightFieldModule. initComponents builds the widgets and their
 * GroupLayout. The Browse button opens a file chooser filtered by the selected format and writes
 * the chosen path back into the text field. makeModule reads the panel's state through
 * generateHeightField and getGranularity. generateHeightField loads the file, or shows an error
 * dialog and falls back to a default field. The format combo's selected index is the state that
 * browsing and loading share.
 */
package sddm.modules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import sddm.ExtensionFileFilter;
import sddm.FileFormatException;
import sddm.ImageIOFileFilter;
import sddm.SDDModuleSetupPanel;
import sddm.StereoCamera;
import sddm.data.HeightField;

public class HeightFieldModuleSetupPanel extends SDDModuleSetupPanel {
    
    /** Creates new form HeightFieldModuleSetupPanel */
    public HeightFieldModuleSetupPanel() {
        initComponents();
    }
    
    private void initComponents() {
        fileTextField = new JTextField();
        jLabel1 = new JLabel();
        fileBrowseButton = new JButton();
        fileFormatComboBox = new JComboBox<>();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        // NumberFormat.getInstance() parses with the default locale's rules, so an edited value
        // may come back as a Long or Double rather than the Integer set below; getGranularity
        // therefore reads it through Number.
        granField = new JFormattedTextField(NumberFormat.getInstance());
        
        // The path field starts at the user's home directory, which is also where the Browse
        // dialog opens until a file is chosen.
        fileTextField.setText(System.getProperty("user.home"));
        
        jLabel1.setText("File Name");
        
        fileBrowseButton.setText("Browse...");
        fileBrowseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fileBrowseButtonActionPerformed(evt);
            }
        });
        
        // Both fileBrowseButtonActionPerformed and generateHeightField rely on the order of these
        // three entries by index: 0 is an image, 1 is single-line ASCII and 2 is multi-line ASCII.
        // Reordering them here without changing both methods would load files with the wrong
        // parser.
        fileFormatComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Image", "Single-Line ASCII", "Multi-Line ASCII" }));
        
        jLabel2.setText("File Format:");
        
        jLabel3.setText("Initial Granularity");
        
        granField.setText("tester");
        // setValue replaces the text set just above, so the field shows and returns 1 as the
        // default granularity.
        granField.setValue(1);
        
        // Three rows: the file-name label with the format combo pushed to the right, then the path
        // field stretching beside Browse, then the granularity label with a fixed 65-pixel field.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(jLabel1)
                    .addPreferredGap(LayoutStyle.RELATED, 68, Short.MAX_VALUE)
                    .add(jLabel2)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(fileFormatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(layout.createSequentialGroup()
                    .add(fileTextField, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(fileBrowseButton))
                .add(layout.createSequentialGroup()
                    .add(jLabel3)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(granField, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(14, 14, 14)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel1)
                .add(fileFormatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(jLabel2))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(fileBrowseButton)
                .add(fileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel3)
                .add(granField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    
    private void fileBrowseButtonActionPerformed(ActionEvent evt) {
        // The chooser opens at whatever path is currently typed in, so a previous choice is
        // remembered between clicks.
        JFileChooser jfc = new JFileChooser(new File(fileTextField.getText()));
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setMultiSelectionEnabled(false);
        int indx = fileFormatComboBox.getSelectedIndex();
        // Index 0 limits the dialog to ImageIO-readable files, and 1 and 2 both use the text
        // filter; any other index, such as -1 with nothing selected, leaves the chooser's default
        // filter.
        switch(indx){
            case 0: jfc.setFileFilter(new ImageIOFileFilter());break;
            case 1: case 2: jfc.setFileFilter(new ExtensionFileFilter.TextFilter());break;
        }
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        // Passing null as the button text lets the chooser label its approve button from the
        // OPEN_DIALOG type set above; on cancel or error the text field is left unchanged.
        if (JFileChooser.APPROVE_OPTION == jfc.showDialog(this, null))
            fileTextField.setText(jfc.getSelectedFile().getPath());
    }
    
    @Override
    public HeightFieldModule makeModule(StereoCamera camera){
        // Loading happens first and cannot throw IOException or FileFormatException here, since
        // generateHeightField turns those into a dialog and a default field; granularity is
        // applied to the module after construction.
        HeightField fieldToLoad = generateHeightField();
        HeightFieldModule mod = new HeightFieldModule(fieldToLoad,camera);
        mod.setGranularity(getGranularity());
        return mod;
    }
    
    public HeightField generateHeightField(){
        File f = new File(fileTextField.getText());
        // IMAGE is the fallback, so index 0 and any unexpected index both load the file as an
        // image.
        HeightField.hfFileType type = HeightField.hfFileType.IMAGE;
        int indx = fileFormatComboBox.getSelectedIndex();
        if (indx==1) type = HeightField.hfFileType.ASCII_1D;
        else if (indx==2) type= HeightField.hfFileType.ASCII_2D;
        // Created before the try so that a failed load still returns a HeightField from the
        // no-argument constructor instead of null.
        HeightField ret = new HeightField();
        try {
            ret = new HeightField(f,type);
        }catch (IOException e){
            // The dialog has no parent component, so it is shown centered on screen and blocks
            // until dismissed; the exception text is appended after a line break.
            JOptionPane.showMessageDialog(null,"IO Error while loading file, loading default HeightField:\n"
                    + e.getMessage(),"Height Field Load Error",JOptionPane.ERROR_MESSAGE);
        }catch (FileFormatException e){
            JOptionPane.showMessageDialog(null,"Inccorect file format loading default HeightField:\n"
                    + e.getMessage(),"Height Field Load Error",JOptionPane.ERROR_MESSAGE);
        }
        return ret;
    }
    
    public int getGranularity(){
        // A typed 2.7 is parsed as a Double and intValue truncates it to 2; the value is the last
        // one committed, not text still being edited.
        Number n = (Number)granField.getValue();
        return n.intValue();
    }
    
    private JButton fileBrowseButton;
    private JComboBox fileFormatComboBox;
    private JTextField fileTextField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JFormattedTextField granField;
}
