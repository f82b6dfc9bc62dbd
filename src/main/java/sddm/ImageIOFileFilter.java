package sddm;

import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, and files whose suffix has a registered ImageIO reader (in reader mode) or
 * writer (in writer mode). Anything that is neither a file nor a directory is rejected. The
 * no-argument constructor enables reader mode only.
 */
public class ImageIOFileFilter extends FileFilter
{

    boolean readerMode;
    boolean writerMode;

    public ImageIOFileFilter() {
        readerMode = true;
        writerMode = false;
    }

    public ImageIOFileFilter(boolean readerMode, boolean writerMode)
    {
        this.readerMode = readerMode;
        this.writerMode = writerMode;
    }

    public void setReaderMode(boolean readerMode) {
        this.readerMode = readerMode;
    }

    public boolean isReaderMode() {
        return readerMode;
    }

    public void setWriterMode(boolean writerMode) {
        this.writerMode = writerMode;
    }

    public boolean isWriterMode() {
        return writerMode;
    }

    @Override
    public boolean accept(File f) {
        boolean accept = false;
        String []fileNames = f.getName().split("\\.");
        // This is the last dot-separated part. A name without a dot is used whole, so a file named
        // just "png" is looked up as suffix "png".
        String suffix = fileNames[fileNames.length-1];
        if (f.isFile())
        {
            if (readerMode)
            {
                Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
                accept = iter.hasNext();
            }
            if (writerMode && !accept)
            {
                Iterator<ImageWriter> iter = ImageIO.getImageWritersBySuffix(suffix);
                accept = iter.hasNext();
            }
        }
        else if (f.isDirectory())
        {
            accept = true;
        }

        return accept;
    }

    @Override
    public String getDescription() {
        return "Java ImageIO supported files";
    }

}
