/*
 * Filters file chooser entries by extension. Directories are always shown. A file matches when the
 * part after its last dot equals one of the listed extensions, ignoring case. A name with no dot
 * is accepted only if shouldAcceptNoExtension allows it. With an empty extension list, no file is
 * accepted.
 */
package sddm;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class ExtensionFileFilter extends FileFilter {

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory()) return true;

        String filename = f.getName();
        boolean valid = false;

        for (String s : getExtensions())
        {
            // For example, "notes.TXT" ends in "TXT" and matches "txt". ".txt" splits into "" and
            // "txt" and matches. "a." splits into just "a", because trailing empty strings are
            // dropped, so it counts as having no extension.
            String []splits = filename.split("\\.");
            if (splits.length < 2 && shouldAcceptNoExtension())
            {
                valid = true;
                break;
            }
            else if (splits.length < 2) continue;

            if (splits[splits.length-1].equalsIgnoreCase(s))
            {
                valid = true;
                break;
            }
        }

        return valid;
    }

    @Override
    public abstract String getDescription();

    public abstract String[] getExtensions();

    public abstract boolean shouldAcceptNoExtension();

    /**
     * Accepts .txt files and files whose names contain no dot.
     */
    public static class TextFilter extends ExtensionFileFilter
    {
        @Override
        public String getDescription()
        {
            return "Text Files";
        }

        @Override
        public String[] getExtensions()
        {
            return new String[] {"txt"};
        }

        @Override
        public boolean shouldAcceptNoExtension()
        {
            return true;
        }

    }
}
