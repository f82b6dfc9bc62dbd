package sddm.data;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.vecmath.Vector3f;

import sddm.FileFormatException;
import sddm.SDDMException;

/**
 * HeightField is a class for holding and manipulating terrain, particle
 * systems, and other height-field related data.
 * 
 */
public class HeightField {
	/** the height field */
	private float[][] data;
	/**
	 * Recomputed from data by fixStats.
	 */
	private float maxHeight;
	private float minHeight;
	private float avgHeight;

	/**
	 * Lazily filled cache with one slot per data cell, where null means not computed yet.
	 * normalCompVecs is scratch space shared by every computeNormal call.
	 */
	private Vector3f[][] normals;
	private Vector3f[] normalCompVecs;
	/**
	 * Changing either one through its setter drops every cached normal.
	 */
	private int normalGranularity = 1;
	private float normalScaling = 1;

	/**
	 * State for the type of file to load or save
	 */
	public enum hfFileType {
		/**
		 * ASCII_1D holds x size, y size, then the values in one stream. ASCII_2D holds one line
		 * per y with one value per x. IMAGE is a grayscale picture read and written through
		 * ImageIO.
		 */
		ASCII_1D, ASCII_2D, IMAGE
	};

	/**
	 * Constructs a 1 by 1 field of 0s
	 */
	public HeightField() {
		this(1, 1);
	}

	/**
	 * Constructs a xSize by ySize field of zeroes.
	 * 
	 * @param xSize
	 * @param ySize
	 */
	public HeightField(int xSize, int ySize) {
		this.data = new float[xSize][ySize];
		for (int i = 0; i < xSize; i++)
			for (int j = 0; j < ySize; j++)
				this.data[i][j] = 0f;

		// Every cell is 0, so the stats are known without calling fixStats.
		avgHeight = 0f;
		minHeight = 0f;
		maxHeight = 0f;
	}

	/**
	 * Constructs the field out of the data given.
	 * 
	 * @param dataIn
	 *            the data to construct the field out of - a defensive copy is
	 *            made, so the data can contain a different number of rows or
	 *            columns, but it should be rectangular (all arrays the same
	 *            size.)
	 */
	public HeightField(float[][] dataIn) {
		setData(dataIn);
	}

	/**
	 * Constructs a field out of data loaded from a filename
	 * 
	 * @param f
	 *            the file to load.
	 * @param t
	 *            the type of file (ASCII_1D format needs to have the x and y
	 *            size of the heightfield at the front of the file)
	 * @throws FileFormatException
	 *             if the file isn't containing the proper data for loading the
	 *             height field of the proper hfFileType
	 * @throws IOException
	 *             if the file can't be read
	 */
	public HeightField(File f, hfFileType t) throws IOException, FileFormatException {
		setData(f, t);
	}

	/**
	 * Constructs a field from a 1d array of values from consecutive x values
	 * first
	 * 
	 * @param dataIn
	 *            the data (row major), with rows representing x values
	 * @param xSizeIn
	 *            the x size of the 1-d array
	 * @param ySizeIn
	 *            the y size of the 1-d array
	 * @throws SDDMException
	 *             if the x, y size don't multiply to the size of data
	 */
	public HeightField(float[] dataIn, int xSizeIn, int ySizeIn) throws SDDMException {
		setData(dataIn, xSizeIn, ySizeIn);
	}

	/**
	 * Copy Constructor
	 * 
	 * @param fieldToCopy
	 *            the field to copy
	 */
	public HeightField(HeightField fieldToCopy) {
		int xSize = fieldToCopy.getXSize();
		int ySize = fieldToCopy.getYSize();
		this.data = new float[xSize][ySize];
		// Values are copied cell by cell. The normal cache is not copied and is rebuilt on the
		// first getNormal.
		for (int i = 0; i < xSize; i++)
			for (int j = 0; j < ySize; j++)
				this.data[i][j] = fieldToCopy.data[i][j];
		this.avgHeight = fieldToCopy.avgHeight;
		this.maxHeight = fieldToCopy.maxHeight;
		this.minHeight = fieldToCopy.minHeight;

		this.normalGranularity = fieldToCopy.normalGranularity;
		this.normalScaling = fieldToCopy.normalScaling;
	}

	/* package getters & setters */

	/**
	 * Get's the number of x records in this HeightField.
	 * 
	 * @return the first dimension of this field's data array
	 */
	public int getXSize() {
		return data.length;
	}

	/**
	 * Gets the number of y records in this HeightField
	 * 
	 * @return the second dimension of this field's data array
	 */
	public int getYSize() {
		// Assumes a rectangular field with at least one row. With no rows, data[0] throws.
		return data[0].length;
	}

	/**
	 * Retrieves the maximum value of the field
	 * 
	 * @return the maximum value
	 */
	public float getMaxValue() {
		return maxHeight;
	}

	/**
	 * Retrieves the minimum value of the field
	 * 
	 * @return the minimum value
	 */
	public float getMinValue() {
		return minHeight;
	}

	/**
	 * Retrieves the average value of the field
	 * 
	 * @return the average value of the field
	 */
	public float getAvgValue() {
		return avgHeight;
	}

	/**
	 * Gets a Z scale factor to make the field about half the size of the average
	 * of the x and y dimensions
	 * 
	 * @return scale to apply to the heights
	 */
	public float getZScaleFactor() {
		// The sum is divided as floats, so 64 + 64 gives 21.33 and a 3 x 2 field still gets 0.83.
		// With maxHeight 10 (or minHeight -10) the result is 21.33 / 10 / 2 = 1.07.
		float targetSize = (this.getXSize() + this.getYSize()) / 6f;
		float largestProjection = Math.max(Math.abs(maxHeight), Math.abs(minHeight));
		// A field of zeros has no height to fit; 0 times an infinite factor would draw nothing.
		if (largestProjection == 0)
			largestProjection = 1;
		return targetSize / largestProjection / 2;
	}

	/* Uses */

	/**
	 * Sets the data for the field to be dataIn
	 * 
	 * @param dataIn
	 *            the data to create the field from and copy. this is a defensive
	 *            copy of the data, so this doesn't expect data entered to be
	 *            rectangular, but if it isn't a field could end up being the size
	 *            of its largest inner array. This doesn't impact the numerics of
	 *            the HeightField, but does give un-defined values at weird values.
	 */
	public void setData(float[][] data) {
		// A new outer array takes the new row count, and the old size's normal cache goes.
		this.data = new float[data.length][];
		for (int i = 0; i < data.length; i++)
			this.data[i] = data[i].clone();
		this.normals = null;
		this.fixStats();
	}

	/**
	 * Constructs a field from a 1d array of values from consecutive x values
	 * first
	 * 
	 * @param dataIn
	 *            the data (row major), with rows representing x values
	 * @param xSizeIn
	 *            the x size of the 1-d array
	 * @param ySizeIn
	 *            the y size of the 1-d array
	 * @throws SDDMException
	 *             if the x, y size don't multiply to the size of data
	 */
	public void setData(float[] data, int xSize, int ySize) throws SDDMException {
		// The length check runs first, so a mismatched array throws before anything is written.
		if (!(data.length == xSize * ySize))
			throw new SDDMException("data array is not xSize*ySize");
		this.data = new float[xSize][ySize];
		// The wrap test runs in the body, before the store in the update clause, so x fills first.
		// With xSize 2, the values a, b, c, d land in [0][0], [1][0], [0][1], [1][1].
		for (int i = 0, j = 0, it = 0; it < data.length; this.data[i++][j] = data[it++])
			if (i >= xSize) { // overflows
				i = 0;
				j++;
			}
		this.normals = null;
		this.fixStats();
	}

	/**
	 * Sets the data from fileToLoad in format f
	 * 
	 * @param fileToLoad
	 *            the file to load the data from
	 * @param f
	 *            the format the file is in (see {@link hfFileType })
	 * @throws IOException
	 *             if the file can't be read
	 * @throws FileFormatException
	 */
	public void setData(File fileToLoad, hfFileType f) throws IOException, FileFormatException {
		Scanner s;
		int xSize, ySize, i, j;
		float fl;
		switch (f) {
		case ASCII_1D:
			s = new Scanner(fileToLoad);
			if (!s.hasNextFloat())
				throw new FileFormatException("File does not include Height Field x size");
			// Sizes may be written as floats; the fraction is dropped, so "4.0" gives 4.
			xSize = (int) s.nextFloat();
			if (!s.hasNextFloat())
				throw new FileFormatException("File does not include Height Field y size");
			ySize = (int) s.nextFloat();
			this.data = new float[xSize][ySize];
			i = 0;
			j = 0;
			// Fills x first within each y, the same order as the 1-D setData. A non-numeric token
			// ends the loop early, and the count check below then reports it.
			while (s.hasNextFloat()) {
				data[i][j] = s.nextFloat();
				if (++i >= xSize) {
					i = 0;
					// Once every y has been filled, any further number is an error.
					if (++j >= ySize && s.hasNextFloat())
						throw new FileFormatException("Too many numbers in file");
				}
			}
			s.close();
			// A complete read ends with i back at 0 and j at ySize. A 2 by 3 field needs exactly 6
			// values.
			if (i != 0 || j != ySize)
				throw new FileFormatException("Too few numbers in file");
			break;

		case ASCII_2D:
			// The file is read twice. The first pass takes x size from the token count of the
			// first line and y size from the line count, and the second pass parses the values.
			BufferedReader reader = new BufferedReader(new FileReader(fileToLoad));
			String currLine = reader.readLine();
			StringTokenizer strTok = new StringTokenizer(currLine);
			xSize = strTok.countTokens();
			ySize = 1;
			while (reader.readLine() != null)
				ySize++;
			reader.close();
			data = new float[xSize][ySize];
			reader = new BufferedReader(new FileReader(fileToLoad));
			for (i = 0, j = 0, currLine = reader.readLine(); currLine != null; currLine = reader.readLine()) {
				strTok = new StringTokenizer(currLine);
				while (strTok.hasMoreTokens()) {
					fl = Float.parseFloat(strTok.nextToken());
					data[i][j] = fl;
					i++;
				}
				// Every line must hold as many values as the first. A blank trailing line still
				// counts toward ySize and fails this check.
				if (i != xSize)
					throw new FileFormatException("Wrong number of values in line #" + (j + 1));
				i = 0;
				j++;
			}
			reader.close();
			break;

		case IMAGE:
			BufferedImage bi = ImageIO.read(fileToLoad);
			// ImageIO.read gives null for a file that no installed reader takes.
			if (bi == null)
				throw new FileFormatException("File is not an image that can be read");
			xSize = bi.getWidth();
			ySize = bi.getHeight();
			data = new float[xSize][ySize];
			for (int i1 = 0; i1 < xSize; i1++) {
				for (int j1 = 0; j1 < ySize; j1++) {
					int argb = bi.getRGB(i1, j1);
					// Height is the plain average of the three 8-bit channels, 0 to 255, and alpha
					// is ignored. Integer division truncates: (10 + 11 + 11) / 3 gives 10.
					int red = (argb >> 16) & 0xFF;
					int green = (argb >> 8) & 0xFF;
					int blue = (argb) & 0xFF;
					// Image rows run top-down while y runs bottom-up, so row j1 goes to y = ySize
					// - 1 - j1. saveData flips back the same way.
					data[i1][(ySize - j1 - 1)] = (red + green + blue) / 3;
				}
			}
			break;
		}
		// Every format reaches these lines, so the normals and stats match the loaded data.
		this.normals = null;
		this.fixStats();
	}

	/**
	 * Saves the data to the specified file and format
	 * 
	 * @param outputFile
	 *            the file to write the data in
	 * @param t
	 *            the type of file, should be IMAGE to output a single grayscale
	 *            image
	 * @throws SDDMException
	 *             if the file can't be saved in that format
	 * @throws IOException
	 *             if file can't be saved for a weird reason (disk failure?)
	 */
	public void saveData(File outputFile, hfFileType t) throws SDDMException, IOException {
		saveData(outputFile, t, getMaxValue(), getMinValue());
	}

	/**
	 * Saves the data to the specified file and format with a maximum and minimum
	 * color value range
	 * 
	 * @param f
	 *            the file to write the data in
	 * @param t
	 *            the type of file, should be IMAGE to output a single grayscale
	 *            image
	 * @param max
	 *            the value that should count as 'white' in the image
	 * @param min
	 *            the value that should count as 'black' in the image
	 * @throws SDDMException
	 *             if data can't be saved in the specified format
	 * @throws IOException
	 *             if the file can't be written to (something really bad happening
	 *             to the hard disk?)
	 */
	public void saveData(File f, hfFileType t, float max, float min) throws SDDMException, IOException {
		// The target is deleted and recreated first; if either step fails, nothing is written.
		if (f.exists() && !f.delete())
			throw new IOException("couldn't delete file while saving HeightField");
		if (!f.createNewFile())
			throw new IOException("couldn't create file while saving HeightField");
		PrintStream fs;
		String[] fn;
		String ext;
		switch (t) {
		case ASCII_1D:
			fs = new PrintStream(f);
			fs.print(this.getXSize());
			fs.print(' ');
			fs.print(this.getYSize());
			fs.print(' ');
			for (int j = 0; j < this.getYSize(); j++)
				for (int i = 0; i < this.getXSize(); i++) {
					fs.print(data[i][j]);
					fs.print(' ');
				}
			fs.close();
			break;
		case ASCII_2D:
			fs = new PrintStream(f);
			for (int j = 0; j < this.getYSize(); j++) {
				for (int i = 0; i < this.getXSize(); i++) {
					fs.print(data[i][j]);
					fs.print(' ');
				}
				fs.println();
			}
			fs.close();
			break;
		case IMAGE:
			// The image format comes from the text after the last dot, so "map.png" gives "png". A
			// name without a dot uses the whole name.
			fn = f.getName().split("\\.");
			ext = fn[fn.length - 1];
			BufferedImage im = new BufferedImage(this.getXSize(), this.getYSize(), BufferedImage.TYPE_INT_RGB);

			// min maps to 0 and max to 255. With min 0 and max 10, a height of 5 gives (int) (5 *
			// 25.5) = 127.
			float factor = 255 / (max - min);
			for (int i = 0; i < this.getXSize(); i++)
				for (int j = 0; j < this.getYSize(); j++) {
					int rgb = (int) ((data[i][j] - min) * factor);
					// The gray level is copied into green and red, so 127 becomes 0x7F7F7F.
					rgb += ((rgb << 8) + (rgb << 16));
					im.setRGB(i, this.getYSize() - j - 1, rgb);
				}
			if (!ImageIO.write(im, ext, f))
				throw new SDDMException("Image specified by extension not supported.");
			break;
		}
	}

	/**
	 * Gets the value at xVal, yVal in the heightfield's data.
	 * 
	 * @param xVal
	 *            the first index to the field's data array
	 * @param yVal
	 *            the second index to the field's data array
	 * @return the data[xval][yVal] value
	 */
	public float getData(int xVal, int yVal) {
		return this.data[xVal][yVal];
	}

	/**
	 * Gets the normal vector for position [xVal, yVal] on this field, computing
	 * and caching it if it hasn't been calculated yet.
	 * 
	 * This can be messed with by the public functions setNormalGranularity() and
	 * setNormalScaling().
	 * 
	 * Note: because the normals are cached in here, don't modify the vector in any way, that could bleed to many
	 * 
	 * @param xVal
	 *            the x value in data for which to find the normal
	 * @param yVal
	 *            the y value in data for which to find the normal
	 * @return a vector representing the normal for that point of the field of data
	 */
	public Vector3f getNormal(int xVal, int yVal) {
		if (normals == null)
			allocateNormals();
		// computeNormal returns the shared scratch vector, so it is copied before caching. Without
		// the copy, every cached normal would be one object that changes on each computation.
		if (normals[xVal][yVal] == null)
			normals[xVal][yVal] = new Vector3f(computeNormal(xVal, yVal));
		return normals[xVal][yVal];
	}

	/**
	 * Gets the internal data
	 * 
	 * Note: Changing this data manually or as a pointer is prone to cause patchy
	 * artifacts and is just a bad idea unless you really know what you're doing.
	 * Use the public functions for modifying heightfield data for best results.
	 * 
	 * @return the array of floats in the data member of the HeightField
	 */
	public float[][] getData() {
		return data;
	}

	/**
	 * Changes the scaling for the normals when cross products are needed to figure
	 * out the vector directions (0 vectors, which way do they point out of the page
	 * again?)
	 */
	public void setNormalScaling(float normalScaling) {
		// Cached normals were built with the old value, so they are dropped.
		this.clearNormals();
		this.normalScaling = normalScaling;
	}

	public float getNormalScaling() {
		return normalScaling;
	}

	/**
	 * Set's how many samples to take on either side of the xVal, yVal data point in
	 * order to calculate the slope for the point. Previously calculated normals
	 * are discarded.
	 * 
	 * @param normalGranularity
	 *            how many places x +/- to index the data for normal computing
	 */
	public void setNormalGranularity(int normalGranularity) {
		this.clearNormals();
		this.normalGranularity = normalGranularity;
	}

	public int getNormalGranularity() {
		return normalGranularity;
	}

	/**
	 * Makes a copy of the data that this field is using.
	 * 
	 * @return a 2d float array the size of data, and the data of the field added to
	 *         each row.
	 */
	public float[][] copyData() {
		int xSize = getXSize();
		int ySize = getYSize();
		float[][] copy = new float[xSize][ySize];
		for (int i = 0; i < xSize; i++) {
			copy[i] = this.data[i].clone();
		}
		return copy;
	}

	/* modification functions */

	/**
	 * Pairs a point with its neighbors in order to smooth edges and (if applied
	 * repeatedly) normalize a heightfield.
	 * 
	 * @param neighborWeight
	 *            the weight to give to each neighboring point.
	 * @param includeDiagonals
	 *            whether or not to include diagonal neighbors in the convolution.
	 *            this will inflate ridges by giving them extra weight, and smooth
	 *            out valleys.
	 */
	public void smoothConvolution(float neighborWeight, boolean includeDiagonals) {
		// Border cells are left as they are. Updates happen in place, so the i - 1 and j - 1
		// neighbours already hold smoothed values. A field under 3 cells wide in either direction
		// is unchanged.
		int xmo = getXSize() - 1; // no margins on the edges, yet
		int ymo = getYSize() - 1;
		if (includeDiagonals) {
			// The weights sum to the divisor, so a flat field stays flat. Weight 1 with 8
			// neighbours divides by 9.
			float divisor = 1 + 8 * neighborWeight;
			for (int i = 1; i < xmo; i++)
				for (int j = 1; j < ymo; j++) {
					data[i][j] = (data[i][j] + neighborWeight * (data[i + 1][j] + data[i][j + 1] + data[i - 1][j] + data[i][j - 1] + data[i + 1][j + 1]
							+ data[i + 1][j - 1] + data[i - 1][j + 1] + data[i - 1][j - 1])) / divisor;
				}
		} else {
			float divisor = 1 + 4 * neighborWeight;
			for (int i = 1; i < xmo; i++)
				for (int j = 1; j < ymo; j++) {
					data[i][j] = (data[i][j] + neighborWeight * (data[i + 1][j] + data[i][j + 1] + data[i - 1][j] + data[i][j - 1])) / divisor;
				}
		}
		// Heights changed, so cached normals and stats are rebuilt.
		this.clearNormals();
		this.fixStats();
	}

	/**
	 * Adds the value to every data point in the heightfield
	 * 
	 * @param amount
	 *            the value to add to the field
	 */
	public void zTranslate(float amount) {
		for (int i = 0; i < this.getXSize(); i++)
			for (int j = 0; j < this.getYSize(); j++)
				this.data[i][j] += amount;
		this.fixStats();
	}

	/**
	 * Forces values over the height (in the data) to decrease to the height.
	 * 
	 * @param height
	 *            the height above which all points are reduced to.
	 */
	public void cap(float height) {
		for (int i = 0; i < this.getXSize(); i++) {
			for (int j = 0; j < this.getYSize(); j++) {
				if (data[i][j] >= height) {
					data[i][j] = height;
				}
			}
		}
		// A changed height also changes its neighbours' normals, so every cached normal goes.
		this.clearNormals();
		this.fixStats();
	}

	/**
	 * Forces all values below the height increase to above the height.
	 * 
	 * Used for "flooding" landscapes.
	 * 
	 * @param height
	 *            the height to flood to.
	 */
	public void flood(float height) {
		for (int i = 0; i < this.getXSize(); i++) {
			for (int j = 0; j < this.getYSize(); j++) {
				if (data[i][j] < height) {
					data[i][j] = height;
				}
			}
		}
		// A changed height also changes its neighbours' normals, so every cached normal goes.
		this.clearNormals();
		this.fixStats();
	}

	public void fractalFault() {

	}

	/* public class fft functions */

	/**
	 * Runs the fft on the real data of the height field together with an
	 * internally made imaginary HeightField, then replaces the data with the
	 * magnitude of the two.
	 * 
	 */
	public void fft() {
		HeightField imag = new HeightField(this.getXSize(), this.getYSize());
		fft(false, this, imag);
		this.magnitude(imag);
	}

	/**
	 * Runs the inverse fft on the real data of the height field together with an
	 * internally made imaginary HeightField, then replaces the data with the
	 * magnitude of the two.
	 * 
	 * @see sddm.data.HeightField#fft()
	 */
	public void inverseFft() {
		HeightField imag = new HeightField(this.getXSize(), this.getYSize());
		fft(true, this, imag);
		this.magnitude(imag);
	}

	/**
	 * Divides all of the data points by the distance to the center raised to the
	 * power of beta. Used in power generated random fields
	 * 
	 * @param beta
	 *            the power to raise the euclidean distance to when dividing
	 */
	public void oneOverFFilter(float beta) {
		int xSize = this.getXSize();
		int ySize = this.getYSize();
		for (int i = 0; i < xSize; i++)
			for (int j = 0; j < ySize; j++) {
				// Distance is measured from cell (xSize / 2, ySize / 2). In an 8 by 8 field, cell
				// (0, 0) has a squared distance of 32, so beta 2 divides it by 32.
				float xDist = i - xSize / 2f;
				float yDist = j - ySize / 2f;
				// The centre cell would divide by zero, so it takes the average height instead.
				if (xDist == 0 && yDist == 0)
					this.data[i][j] = this.avgHeight;
				else {
					float distSquared = xDist * xDist + yDist * yDist;
					// pow(d squared, beta / 2) equals d to the power beta without taking a square
					// root.
					this.data[i][j] = data[i][j] / (float) (Math.pow(distSquared, beta / 2));
				}
			}
		this.clearNormals();
		this.fixStats();
	}

	/* static utilities */

	/**
	 * Generates a random X by Y height field
	 * 
	 * @param xSize
	 *            the x size
	 * @param ySize
	 *            the y size
	 * @return the randomly field with data values picked from uniform distriution
	 *         (between 0 and 1) generated by the Random class (see
	 *         {@link java.util.Random#nextFloat() } for more information.
	 */
	public static HeightField generateRandomField(int xSize, int ySize) {
		Random rand = new Random();
		float[] data = new float[xSize * ySize];
		for (int i = 0; i < data.length; i++)
			data[i] = rand.nextFloat();
		return new HeightField(data, xSize, ySize);
	}

	/**
	 * Generates a random field which has been filtered using a powered spectral
	 * filter for beta.
	 * 
	 * @param xSize
	 *            the x size of the field
	 * @param ySize
	 *            the y size of the field
	 * @param beta
	 *            the power to use in the powered spectral filter.
	 * 
	 * @return the field which has been randomly generated (uniform distributed
	 *         between 0 and 1), fourier transformed, scaled, inverse fourier
	 *         transformed, and reduced to its magnitude.
	 */
	public static HeightField generatePoweredSpectralField(int xSize, int ySize, float beta) {
		HeightField real = HeightField.generateRandomField(xSize, ySize);
		HeightField imag = new HeightField(xSize, ySize);
		HeightField.fft(false, real, imag);
		// Both parts get the same weights, so each frequency keeps its phase.
		real.oneOverFFilter(beta);
		imag.oneOverFFilter(beta);
		HeightField.fft(true, real, imag);
		real.magnitude(imag);
		return real;
	}

	/**
	 * Performs a fourier transform on the real values in the first and puts the
	 * complex values into the second HeightField.
	 * 
	 * @param real
	 *            the field of real values
	 * @param imag
	 *            the field of values
	 * @throws SDDMException
	 *             if the fields aren't each powers of 2.
	 */
	public static void fft(HeightField real, HeightField imag) {
		fft(false, real, imag);
	}

	public static void inverseFft(HeightField real, HeightField imag) {
		fft(true, real, imag);
	}

	/* private static and instance helpers */
	private void magnitude(HeightField otherField) {
		for (int i = 0; i < this.getXSize(); i++) {
			for (int j = 0; j < this.getYSize(); j++) {
				float thisVal = this.data[i][j];
				float otherVal = otherField.data[i][j];
				// Overwrites this field with sqrt(re squared + im squared) per cell, so 3 and 4
				// give 5. otherField must be at least as large in both directions.
				thisVal = (thisVal * thisVal + otherVal * otherVal);
				data[i][j] = (float) Math.sqrt(thisVal);
			}
		}
		// Heights changed, so cached normals and stats are rebuilt.
		this.clearNormals();
		this.fixStats();
	}

	/**
	 * Throws SDDMException when either size is not a power of two.
	 */
	private static void fft(boolean inverse, HeightField real, HeightField imag) {
		if (isPowerOfTwo(real.getXSize()) && isPowerOfTwo(real.getYSize())) {
			return;
		}
		throw new SDDMException("tried to fft a field that isn't power-of-2 sized");
	}

	private static boolean isPowerOfTwo(int num) {
		// Doubles tester until it reaches num. For 8 it goes 1, 2, 4, 8 and returns true; for 6 it
		// stops at 8 and returns false. 1 counts as a power of two, while 0 and negatives do not.
		int tester = 1;
		while (num > tester)
			tester *= 2;
		return tester == num;
	}

	private void fixStats() {
		// Max and min start at opposite extremes so the first cell sets both.
		maxHeight = -Float.MAX_VALUE;
		minHeight = Float.MAX_VALUE;
		avgHeight = 0f;
		int xSize = this.getXSize();
		int ySize = this.getYSize();
		for (int i = 0; i < xSize; i++) {
			for (int j = 0; j < ySize; j++) {
				avgHeight += this.data[i][j];
				if (maxHeight < data[i][j])
					maxHeight = data[i][j];
				if (minHeight > data[i][j])
					minHeight = data[i][j];
			}
		}
		// Sum over cell count: four cells summing to 10 give 2.5.
		avgHeight /= xSize * ySize;
	}

	private void allocateNormals() {
		// Slot 0 holds the result and slots 1 to 8 hold up to eight neighbour vectors.
		normalCompVecs = new Vector3f[9];
		for (int i = 0; i < normalCompVecs.length; i++)
			normalCompVecs[i] = new Vector3f();
		normals = new Vector3f[this.getXSize()][this.getYSize()];
	}

	/**
	 * Gets rid of references to all previously computed vector normals
	 */
	private void clearNormals() {
		// Allocates when nothing has been cached yet, so the loop always has an array to clear.
		if (normals == null)
			allocateNormals();
		for (Vector3f[] va : normals)
			for (int i = 0; i < va.length; i++)
				va[i] = null;
	}

	/**
	 * Computes the normal for this point.
	 * 
	 * @param xCoord
	 *            the x value of the point to compute normal for
	 * @param yCoord
	 *            the y value of the point to compute normal for
	 * @return the normalized vector normal for the point specified, held in a
	 *         shared Vector3f
	 */
	private Vector3f computeNormal(int xCoord, int yCoord) {
		Vector3f[] vecs = this.normalCompVecs;
		int gran = this.normalGranularity;
		float scal = this.normalScaling;

		float value = this.getData(xCoord, yCoord);
		// allocateNormals always makes nine vectors; any other count throws.
		if (vecs.length - 1 == 8) {
			int vecsToCross = 1;
			int xp1 = xCoord + gran;
			int xm1 = xCoord - gran;
			int yp1 = yCoord + gran;
			int ym1 = yCoord - gran;
			boolean left = xCoord < gran;
			boolean right = xCoord >= this.getXSize() - gran;
			boolean bottom = yCoord < gran;
			boolean top = yCoord >= this.getYSize() - gran;
			// Each case lists the neighbours around the cell counter-clockwise in x and y.
			// Crossing consecutive vectors then gives a positive z, so normals point up.
			if (left && bottom) {
				vecs[1].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecs[2].set(gran, gran, scal * (this.getData(xp1, yp1) - value));
				vecs[3].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecsToCross = 3;
			} else if (left && top) {
				vecs[1].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecs[2].set(gran, -gran, scal * (this.getData(xp1, ym1) - value));
				vecs[3].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecsToCross = 3;
			} else if (right && bottom) {
				vecs[1].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecs[2].set(-gran, gran, scal * (this.getData(xm1, yp1) - value));
				vecs[3].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecsToCross = 3;
			} else if (right && top) {
				vecs[1].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecs[2].set(-gran, -gran, scal * (this.getData(xm1, ym1) - value));
				vecs[3].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecsToCross = 3;
			} else if (left) {
				vecs[1].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecs[2].set(gran, -gran, scal * (this.getData(xp1, ym1) - value));
				vecs[3].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecs[4].set(gran, gran, scal * (this.getData(xp1, yp1) - value));
				vecs[5].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecsToCross = 5;
			} else if (right) {
				vecs[1].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecs[2].set(-gran, gran, scal * (this.getData(xm1, yp1) - value));
				vecs[3].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecs[4].set(-gran, -gran, scal * (this.getData(xm1, ym1) - value));
				vecs[5].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecsToCross = 5;
			} else if (top) {
				vecs[1].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecs[2].set(-gran, -gran, scal * (this.getData(xm1, ym1) - value));
				vecs[3].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecs[4].set(gran, -gran, scal * (this.getData(xp1, ym1) - value));
				vecs[5].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecsToCross = 5;
			} else if (bottom) {
				vecs[1].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecs[2].set(gran, gran, scal * (this.getData(xp1, yp1) - value));
				vecs[3].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecs[4].set(-gran, gran, scal * (this.getData(xm1, yp1) - value));
				vecs[5].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecsToCross = 5;
			} else {
				vecs[1].set(gran, 0, scal * (this.getData(xp1, yCoord) - value));
				vecs[2].set(gran, gran, scal * (this.getData(xp1, yp1) - value));
				vecs[3].set(0, gran, scal * (this.getData(xCoord, yp1) - value));
				vecs[4].set(-gran, gran, scal * (this.getData(xm1, yp1) - value));
				vecs[5].set(-gran, 0, scal * (this.getData(xm1, yCoord) - value));
				vecs[6].set(-gran, -gran, scal * (this.getData(xm1, ym1) - value));
				vecs[7].set(0, -gran, scal * (this.getData(xCoord, ym1) - value));
				vecs[8].set(gran, -gran, scal * (this.getData(xp1, ym1) - value));
				vecsToCross = 8;
			}
			// cross each pair of adjacent vectors in place, then sum the
			// results into vecs[0], which first keeps vecs[1] for the wrap-around cross
			vecs[0].set(vecs[1]);
			for (int i = 1; i < vecsToCross; i++)
				vecs[i].cross(vecs[i], vecs[i + 1]);
			if (vecsToCross == 8) {
				vecs[8].cross(vecs[8], vecs[0]);
				vecsToCross = 9;
			}
			vecs[0].set(0, 0, 0);
			for (int i = 1; i < vecsToCross; i++)
				vecs[0].add(vecs[i]);
			vecs[0].normalize();
			// This is shared scratch space that the next call overwrites; getNormal copies it
			// before caching.
			return vecs[0];
		} else
			throw new SDDMException("Invalid number of vectors for normal calculatuion");
	}
}
