/*
 * Builds a colour map of evenly spaced grey shades as one line of space-separated numbers, and a
 * command-line entry point writes it to a file. Each shade is a grey level repeated three times
 * followed by 1, starting from black. When the start and end of the range differ, each shade is
 * also prefixed with a data value interpolated across that range.
 */
package sddm;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ColorMapGenerator {
    
    /**
     * These fields are public and can be set directly, bypassing the setters. With the defaults (2
     * shades, range 0 to 0), makeText produces the form without values.
     */
    public int numberOfShades = 2;
    public float startRange = 0.0f;
    public float endRange = 0.0f;
    
    /**
     * Equal bounds mean there is no range, and makeText then leaves out the value column;
     * setToIndirect forces this by making both bounds zero.
     */
    public boolean getDirect() { return startRange != endRange; }
    
    public void setToIndirect() { startRange = 0.0f; endRange = 0.0f; }
    
    public void setNumberOfShades(int number)
    {
        numberOfShades = number;
    }
    
    public int getNumberOfShades()
    {
        return numberOfShades;
    }
    
    public void setStartOfRange(float start)
    {
        startRange = start;
    }
    
    public float getStartOfRange()
    {
        return startRange;
    }
    
    public void setEndOfRange(float end)
    {
        endRange = end;
    }
    
    public float getEndOfRange()
    {
        return endRange;
    }
    
    /**
     * An example without a range, with 2 shades: "0 0 0 1 0.5 0.5 0.5 1 1.0 1.0 1.0 1 ". An
     * example with the range 10 to 20 and 2 shades: "10.0 0 0 0 1 15.0 0.5 0.5 0.5 1 20.0 1.0 1.0
     * 1.0 1 ". Output always ends with a space. With zero or negative shades the loop does not run
     * and only the black entry remains.
     */
    public String makeText()
    {
        StringBuffer sb;
        if (startRange == endRange)
        {
            sb = new StringBuffer("0 0 0 1 ");

            for(int i = 1; i <= numberOfShades; i++)
            {
                String greyNum = Float.toString((float)i / numberOfShades);
                sb.append(greyNum);
                sb.append(' ');
                sb.append(greyNum);
                sb.append(' ');
                sb.append(greyNum);
                sb.append(' ');
                sb.append(1);
                sb.append(' ');
            }
            
        }
        else
        {
            sb = new StringBuffer(startRange + " 0 0 0 1 ");
            float range = endRange - startRange;

            for(int i = 1; i <= numberOfShades; i++)
            {
                // i/n runs from 1/n up to exactly 1.0, so the last shade is white and its value
                // equals endRange.
                float scaledVal =  (float)i / numberOfShades;
                String greyNum = Float.toString(scaledVal);
                sb.append((scaledVal * range + startRange));
                sb.append(' ');
                sb.append(greyNum);
                sb.append(' ');
                sb.append(greyNum);
                sb.append(' ');
                sb.append(greyNum);
                sb.append(' ');
                sb.append(1);
                sb.append(' ');
            }
        }
        return sb.toString();
    }
    
    public static void main(String[] args)
    {
        File fileToWrite = null;
        ColorMapGenerator cmg = new ColorMapGenerator();
        
        // Any other argument count keeps the defaults and goes to the file dialog. A number that
        // fails to parse throws NumberFormatException before any dialog opens.
        if (args.length == 1) // num - file handled below
        {
            cmg.setNumberOfShades(Integer.parseInt(args[0]));
        }
        else if (args.length == 2) // num, file
        {
            cmg.setNumberOfShades(Integer.parseInt(args[0]));
            fileToWrite = new File(args[1]);
        }
        else if (args.length == 3) // num, start, end
        {
            cmg.setNumberOfShades(Integer.parseInt(args[0]));
            cmg.setStartOfRange(Float.parseFloat(args[1]));
            cmg.setEndOfRange(Float.parseFloat(args[2]));
        }
        else if (args.length == 4) // num, start, end, file
        {
            cmg.setNumberOfShades(Integer.parseInt(args[0]));
            cmg.setStartOfRange(Float.parseFloat(args[1]));
            cmg.setEndOfRange(Float.parseFloat(args[2]));
            fileToWrite = new File(args[3]);
        }
        
        if (fileToWrite == null)
        {
            JFileChooser jfc = new JFileChooser();
            jfc.setMultiSelectionEnabled(false);
            // If the dialog is cancelled, fileToWrite stays null, nothing is written, and the
            // program still prints its exit message.
            if (jfc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
                fileToWrite = jfc.getSelectedFile();
        }
        
        if (fileToWrite != null)
        {
            // Answering no leaves the file in place, so the exists check below skips writing; if
            // the delete fails, the write is skipped as well.
            if (fileToWrite.exists())
            {
                if (JOptionPane.showConfirmDialog(null, "File exists - overwrite?", "File exists", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    fileToWrite.delete();
            }

            if (!fileToWrite.exists())
            {
                try
                {
                    fileToWrite.createNewFile();
                    FileWriter fw = new FileWriter(fileToWrite);
                    System.out.println("Writing to file " + fileToWrite.toString());
                    fw.write(cmg.makeText());
                    fw.flush();
                    fw.close();
                }
                catch (Exception e)
                {
                    // Any failure while creating or writing the file is reported in a dialog
                    // instead of being thrown.
                    JOptionPane.showMessageDialog(null, "Exception thrown writing to file:" + e.getMessage());
                }
            }
        }
        System.out.println("Exiting...");
    }
}
