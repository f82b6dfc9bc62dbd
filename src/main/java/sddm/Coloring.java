/*
 * Maps numeric sample values to RGBA float arrays under one of several selectable schemes: one
 * fixed color, saturation or value gradients built from a base color, a hue-cycling psychadelic
 * function, color tables read from arrays or text files, a two-color split on sign, and colors
 * packed into the bits of the value. Each setColorSchemeTo method picks the scheme and resets the
 * fields that the lookups read (baseColor, colorMap, directIndecies). Lookups enter through
 * getColorByValue, which sends range-based schemes through getColorByRangedValue and then
 * getColorByScaledValue, and sends the other schemes to getColorByDirectValue. setCopyResult
 * decides whether results are fresh arrays or a reused one. Static helpers convert between HSV and
 * RGB and pack RGBA into an int or float bits, and two static factories build a Coloring from
 * Swing dialogs or command-line arguments.
 */
package sddm;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.java.joglutils.JPanelDialog;

/**Objects and methods for coloring slices
 */
public class Coloring 
{
	
	private enum ColorScheme {UNIFORM, LINEARVAL, LINEARVAL_INV, LINEARSAT, LINEARSAT_INV, PSYCHADELIC, DIRECT_MAP, PACKED_MAP, SIGN_BINARY, INDEX_VALUE}
	
	/**
	 * Scheme every lookup switches on; starts as PSYCHADELIC.
	 */
	private ColorScheme cs;
	/**
	 * Color table whose rows are always 4 floats (RGBA); null unless a map scheme is set, and in
	 * DIRECT_MAP row i belongs to directIndecies[i].
	 */
	private float [][] colorMap;
	/**
	 * In DIRECT_MAP, the lookup keys in ascending order, one per colorMap row; in SIGN_BINARY, the
	 * four components of the negative color; otherwise null.
	 */
	private float [] directIndecies;
	/**
	 * Reused output array: null means copy mode, where each lookup builds a new array, and
	 * non-null means shared mode.
	 */
	private float [] colorHolder;
	/**
	 * Scale, offset and saturation exponent handed to psychadelicColorFunc; the array reference is
	 * final but setColorSchemeToPsychadelic overwrites its slots.
	 */
	private final float [] psychOptions = {360f, 270f, 2f};
	/**
	 * For UNIFORM the RGBA color; for the gradients the base color rewritten as hue in degrees,
	 * saturation and value, with alpha kept in slot 3; for SIGN_BINARY the positive color.
	 */
	private float [] baseColor; 
	/**
	 * Upper end of the range that getColorByRangedValue maps onto [0,1]; the setters keep it
	 * different from bottom.
	 */
	private float top;
	private float bottom;
	/**
	 * When true, negative values are scaled against bottom and the rest against top, each measured
	 * from zero rather than across the whole range.
	 */
	private boolean zeroBased;
	
	/**
	 * Defaults to the psychadelic scheme in shared-result mode over the range [0,1]; the other
	 * constructors run this first so colorHolder exists before their setters look at it.
	 */
	public Coloring()
	{
		this.cs = ColorScheme.PSYCHADELIC;
		this.colorHolder = new float[4];
		this.top = 1f;
		this.bottom = 0f;
		this.zeroBased = false;
	}
		
		
	public Coloring(final File f, final boolean directMap) throws FileNotFoundException, IOException, FileFormatException
	{
		this();
		this.setColorSchemeToColorMap(f, directMap);
	}
	
	/**
	 * The setter copies every value into new rows, so later changes to the caller's array do not
	 * reach this coloring.
	 */
	public Coloring(final float[][] colorMap, final boolean directMap)
	{
		this();
		this.setColorSchemeToColorMap(colorMap, directMap);
	}
	
	/**
	 * Since colorHolder is already allocated, the uniform setter replaces it with the base color
	 * array, and lookups then return that array itself.
	 */
	public Coloring(final Color uniformColor)
	{
		this();
		this.setColorSchemeToUniform(uniformColor);
	}
	
	public Coloring(final Color positive, final Color negative)
	{
		this();
		this.setColorSchemeToSignBinary(positive, negative);
	}
	
	public void setZeroBased(boolean zeroBased)
	{
		this.zeroBased = zeroBased;
	}
	
	public boolean isZeroBased()
	{
		return this.zeroBased;
	}
	
	/**
	 * INDEX_VALUE needs no table or base color, because the color is decoded from the bits of each
	 * value.
	 */
	public void setColorSchemeToIndexValue()
	{
		this.cs = ColorScheme.INDEX_VALUE;
		this.colorMap = null;
		this.baseColor = null;
		this.directIndecies = null;
	}
	
	public boolean isIndexValue()
	{
		return this.cs == ColorScheme.INDEX_VALUE;
	}
	
	public void setColorSchemeToUniform(final Color color)
	{
		this.cs = ColorScheme.UNIFORM;
		// getRGBComponents(null) allocates a new four-slot array holding RGBA, each component in
		// [0,1].
		this.baseColor = color.getRGBComponents(null);
		this.colorMap = null;
		this.directIndecies = null;
		if(this.colorHolder != null)
			this.colorHolder = this.baseColor;
	}
	
	public boolean isUniform()
	{
		return this.cs == ColorScheme.UNIFORM;
	}
	
	/**
	 * The brightness methods are aliases that forward to the value-gradient setters.
	 */
	public void setColorSchemeToLinearBrightnessGradient(final Color color)
	{
		this.setColorSchemeToLinearValueGradient(color, false);
	}
	
	public void setColorSchemeToLinearBrightnessGradient(final Color color, final boolean invert)
	{
		this.setColorSchemeToLinearValueGradient(color, invert);
	}
	
	public boolean isLinearBrightnessGradient()
	{
		return this.cs == ColorScheme.LINEARVAL || this.cs == ColorScheme.LINEARVAL_INV;
	}
	
	public void setColorSchemeToLinearValueGradient(final Color color)
	{
		this.setColorSchemeToLinearValueGradient(color, false);
	}
	
	public void setColorSchemeToLinearValueGradient(final Color color, final boolean invert)
	{
		if(invert)
			this.cs = ColorScheme.LINEARVAL_INV;
		else
			this.cs = ColorScheme.LINEARVAL;
		this.baseColor = new float[4];
		this.colorMap = null;
		this.directIndecies = null;
		// The color is read as RGBA, then RGBtoHSV rewrites slots 0 to 2 as hue in degrees,
		// saturation and value; getColorByScaledValue later replaces one of these per lookup.
		color.getRGBComponents(this.baseColor);
		RGBtoHSV(this.baseColor);
	}
	
	public boolean isLinearValueGradient()
	{
		// Same test as isLinearBrightnessGradient, since both names share the LINEARVAL schemes.
		return this.cs == ColorScheme.LINEARVAL || this.cs == ColorScheme.LINEARVAL_INV;
	}
	
	public void setColorSchemeToLinearSaturationGradient(final Color color)
	{
		this.setColorSchemeToLinearSaturationGradient(color, false);
	}
	
	public void setColorSchemeToLinearSaturationGradient(final Color color, final boolean invert)
	{
		if(invert)
			this.cs = ColorScheme.LINEARSAT_INV;
		else
			this.cs = ColorScheme.LINEARSAT;
		this.baseColor = new float[4];
		this.colorMap = null;
		this.directIndecies = null;
		color.getRGBComponents(this.baseColor);
		RGBtoHSV(this.baseColor);
	}
	
	public boolean isLinearSaturationGradient()
	{
		return this.cs == ColorScheme.LINEARSAT || this.cs == ColorScheme.LINEARSAT_INV;
	}
	
	/**
	 * Equivalent to:
	 * <pre>
	 * setColorSchemeToPsychadelic(360f, 270f, 2f);
	 * </pre>
	 */
	public void setColorSchemeToPsychadelic()
	{
		this.setColorSchemeToPsychadelic(360f, 270f, 2f);
	}
	
	public boolean isPsychadelic()
	{
		return this.cs == ColorScheme.PSYCHADELIC;
	}
	
	/**Sets the color scheme to psychadelic
	 * @param scale multiplier before mapping value
	 * @param offset is added to the mapped value
	 */
	public void setColorSchemeToPsychadelic(final float scale, final float offset, final float satPower)
	{
		this.cs = ColorScheme.PSYCHADELIC;
		this.psychOptions[0] = scale;
		this.psychOptions[1] = offset;
		this.psychOptions[2] = satPower;
		this.colorMap = null;
		this.baseColor = null;
		this.directIndecies = null;
	}
	
	/**
	 * Every other scheme setter sets colorMap to null, so this succeeds only while a table loaded
	 * by a two-argument map setter is still held.
	 */
	public void setColorSchemeToColorMap() throws SDDMException
	{
		if(this.colorMap == null)
			throw new SDDMException("No previously defined color map");
		// Rows are 4 wide either way: a map with indices gives DIRECT_MAP, any other PACKED_MAP.
		if(this.directIndecies != null)
			this.cs = ColorScheme.DIRECT_MAP;
		else
			this.cs = ColorScheme.PACKED_MAP;
		this.baseColor = null;
	}
	
	public boolean isColorMap()
	{
		return this.cs == ColorScheme.DIRECT_MAP || this.cs == ColorScheme.PACKED_MAP;
	}
	
	public boolean isDirectColorMap()
	{
		return this.cs == ColorScheme.DIRECT_MAP;
	}
	
	public void setColorSchemeToColorMap(final float [][] colorMap, final boolean directMap) throws SDDMException
	{
		// Output rows are 4 wide in both modes. Example: direct row {2.5, 1, 0, 0} becomes key 2.5
		// with opaque red, and {2.5, 1, 0, 0, 0.5} becomes key 2.5 with red at half alpha.
		this.colorMap = new float[colorMap.length][4];
		this.baseColor = null;
		if(directMap)
		{
			this.cs = ColorScheme.DIRECT_MAP;
			this.directIndecies = new float[colorMap.length];
			for(int i = 0; i < colorMap.length; i++)
			{
				switch(colorMap[i].length)
				{
					case 4:
						break;
					case 5:
						this.directIndecies[i] = colorMap[i][0];
						this.colorMap[i][0] = colorMap[i][1];
						this.colorMap[i][1] = colorMap[i][2];
						this.colorMap[i][2] = colorMap[i][3];
						this.colorMap[i][3] = colorMap[i][4];
						// The row is complete; the lines after the switch are for 4 components.
						continue;
					default: 
						throw new SDDMException("Direct color map element is not 4 or 5 components");
				}
				
				this.directIndecies[i] = colorMap[i][0];
				this.colorMap[i][0] = colorMap[i][1];
				this.colorMap[i][1] = colorMap[i][2];
				this.colorMap[i][2] = colorMap[i][3];
				this.colorMap[i][3] = 1.0f;
			}
			// Both lookup paths scan directIndecies from the front and assume the keys ascend, so
			// the rows have to be reordered by key.
			this.sortDirectMap();
		}
		else
		{
			this.cs = ColorScheme.PACKED_MAP;
			this.directIndecies = null;
			// Example: packed row {0, 0, 1} becomes opaque blue {0, 0, 1, 1}, and a 4-value row is
			// copied as RGBA.
			for(int i = 0; i < colorMap.length; i++)
			{
				switch(colorMap[i].length)
				{
					case 3:
						break;
					case 4:
						this.colorMap[i][0] = colorMap[i][0];
						this.colorMap[i][1] = colorMap[i][1];
						this.colorMap[i][2] = colorMap[i][2];
						this.colorMap[i][3] = colorMap[i][3];
						// The row is complete; the lines after the switch are for 3 components.
						continue;
					default: 
						throw new SDDMException("Packed color map element is not 3 or 4 components");
				}
				
				this.colorMap[i] = new float[4];
				this.colorMap[i][0] = colorMap[i][0];
				this.colorMap[i][1] = colorMap[i][1];
				this.colorMap[i][2] = colorMap[i][2];
				this.colorMap[i][3] = 1.0f;
			}
		}
	}
	
	/**
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws FileFormatException The number of values in the file is not a multiple of the entry size
	 */
	public void setColorSchemeToColorMap(final File f, final boolean directMap) throws FileNotFoundException, IOException, FileFormatException
	{
		// File rows, unlike array rows, have a fixed width: 5 floats (key and RGBA) for a direct
		// map, 4 floats (RGBA) for a packed one.
		int dataLength = directMap ? 5 : 4;
		this.baseColor = null;
		Scanner sc = new Scanner(f);
		int count = 0;
		// The first pass only counts floats, and it stops at the first token that is not a float,
		// so anything after that token is ignored.
		while(sc.hasNextFloat())
		{
			sc.nextFloat();
			count++;
		}
		int numOfLines = count/dataLength;
		sc.close();
		// Example: 10 floats in direct mode give 2 rows; 7 floats in packed mode leave remainder 3
		// and throw before any table is allocated.
		if( count%dataLength != 0)
			throw new FileFormatException("Number of elements in color map wasn't divisible by "+dataLength);
		
		this.colorMap = new float[numOfLines][4];
		this.directIndecies = null;
		if(directMap)
		{
			this.directIndecies = new float[numOfLines];
		}
		// A second Scanner rereads the file from the start now that the row count is known.
		sc = new Scanner(f);
		if(directMap)
		{
			this.cs = ColorScheme.DIRECT_MAP;
			for(int i = 0; i < numOfLines; i++)
			{
				this.directIndecies[i] = sc.nextFloat();
				this.colorMap[i][0] = sc.nextFloat();
				this.colorMap[i][1] = sc.nextFloat();
				this.colorMap[i][2] = sc.nextFloat();
				this.colorMap[i][3] = sc.nextFloat();
			}
			this.sortDirectMap();
		}
		else
		{
			this.cs = ColorScheme.PACKED_MAP;
			for(int i = 0; i < numOfLines; i++)
			{
				this.colorMap[i][0] = sc.nextFloat();
				this.colorMap[i][1] = sc.nextFloat();
				this.colorMap[i][2] = sc.nextFloat();
				this.colorMap[i][3] = sc.nextFloat();
			}
		}
		sc.close();
	}
	
	public boolean isSignBinary()
	{
		return this.cs == ColorScheme.SIGN_BINARY;
	}
	
	public void setColorSchemeToSignBinary(final Color positive, final Color negative)
	{
		this.cs = ColorScheme.SIGN_BINARY;
		// The negative color goes into directIndecies and the positive one into baseColor;
		// getComponents fills the color space's components plus alpha.
		this.directIndecies = new float[4];
		this.baseColor = new float[4];
		this.colorMap = null;
		positive.getComponents(this.baseColor);
		negative.getComponents(this.directIndecies);
	}
	
	public ColorScheme getColorSchemeType()
	{
		return this.cs;
	}
	
	/**
	 * Gradient, uniform, psychadelic and packed-map schemes go through the bottom/top range, while
	 * direct maps, sign binary and index values read the raw value.
	 */
	public float [] getColorByValue(final float value)
	{
		float [] result = null;
		switch(this.cs)
		{
			case UNIFORM:
			case LINEARVAL:
			case LINEARVAL_INV:
			case LINEARSAT:
			case LINEARSAT_INV:
			case PSYCHADELIC:
			case PACKED_MAP:
				result = this.getColorByRangedValue(value);
				break;
			case DIRECT_MAP:
			case SIGN_BINARY:
			case INDEX_VALUE:
				result = this.getColorByDirectValue(value);
				break;		
		}
		return result;
	}
	
	/**Assumes the function is continuous
	 * @param value Expects values on [0,1]
	 */
	public float [] getColorByScaledValue(final float value) 
	{
		float [] result = null;
		// The copy decision is made once here from colorHolder; in shared mode the returned array
		// is overwritten or is a stored color, so callers keep it only until the next lookup.
		boolean copy = this.colorHolder == null;
		boolean invert = false;
		int indx;
		switch(this.cs)
		{
			case UNIFORM:
				if(copy)
				{
					result = new float[4];
					result[0] = this.baseColor[0];
					result[1] = this.baseColor[1];
					result[2] = this.baseColor[2];
					result[3] = this.baseColor[3];
				}
				else
					result = this.colorHolder;		
				break;
			// The inverted case sets the flag and then falls through into the plain case on
			// purpose.
			case LINEARSAT_INV:
				invert = true;
			case LINEARSAT:
				if(copy)
					result = new float[4];
				else
					result = this.colorHolder;
				result[0] = this.baseColor[0];
				// Example: base red (hue 0, S 1, V 1) with value 0.25 gives saturation 0.25, which
				// HSVtoRGB turns into (1, 0.75, 0.75); inverted, saturation would be 0.75.
				result[1] = invert ? 1 - value : value;
				result[2] = this.baseColor[2];
				result[3] = this.baseColor[3];
				HSVtoRGB(result);
				break;
			case LINEARVAL_INV:
				invert = true;
			case LINEARVAL:
				if(copy)
					result = new float[4];
				else
					result = this.colorHolder;
				result[0] = this.baseColor[0];
				result[1] = this.baseColor[1];
				// Example: base red with value 0.25 gives V 0.25, that is RGB (0.25, 0, 0);
				// inverted, V is 0.75.
				result[2] = invert ? 1 - value : value;
				result[3] = this.baseColor[3];
				HSVtoRGB(result);
				break;
			case PSYCHADELIC:
				if(copy)
					result = new float[4];
				else
					result = this.colorHolder;
				// psychadelicColorFunc fills only slots 0 to 2, so the shared holder needs alpha too.
				result[3] = 1.0f;
				psychadelicColorFunc(value, result, this.psychOptions[0], this.psychOptions[1], this.psychOptions[2]);
				break;
			case PACKED_MAP:
				
				// Truncating pick from [0,1]: with 5 rows, 0.6 gives 2.4 and so row 2, and 1.0
				// gives row 4; values that land outside 0 to 4 have no row. In shared mode the
				// table row itself is returned.
				indx = (int) (value*(this.colorMap.length - 1));
				if(copy)
				{
					result = new float[4];
					result[0] = this.colorMap[indx][0];
					result[1] = this.colorMap[indx][1];
					result[2] = this.colorMap[indx][2];
					result[3] = this.colorMap[indx][3];
				}
				else
					result = this.colorMap[indx];
				break;
			case DIRECT_MAP:
				// Maps [0,1] onto the span of the keys and then picks the nearest key. Example
				// keys {0, 10, 20}: 0.3 gives 6, which is nearer 10, so row 1; 0.2 gives 4, so row
				// 0; 0.25 gives 5, a tie that goes to the upper row.
				float scaledValue =value*(this.directIndecies[this.colorMap.length - 1] - this.directIndecies[0]) + this.directIndecies[0];
				if(scaledValue < this.directIndecies[0])
					indx = 0;
				else if (scaledValue >= this.directIndecies[this.directIndecies.length - 1] )
					indx = this.colorMap.length - 1;
				else
				{
					// The scan always stops inside the array, because this branch runs only when
					// scaledValue is below the last key.
					indx = 0;
					while(this.directIndecies[++indx] < scaledValue);
					//Go with side that is closer to current value
					if(this.directIndecies[indx] - scaledValue > scaledValue - this.directIndecies[indx - 1])
						indx--;
					
					result = this.colorMap[indx];
				}
				if(copy)
				{
					result = new float[4];
					result[0] = this.colorMap[indx][0];
					result[1] = this.colorMap[indx][1];
					result[2] = this.colorMap[indx][2];
					result[3] = this.colorMap[indx][3];
				}
				else
				{
					result = this.colorMap[indx];
				}
				break;

			case SIGN_BINARY:
				if (copy)
				{
					result = new float[4];
					// The split is at 0.5 of the scaled range; with bottom -1 and top 1, a raw 0
					// scales to 0.5 and takes the positive color.
					if (value < 0.5)
					{
						result[0] = this.directIndecies[0];
						result[1] = this.directIndecies[1];
						result[2] = this.directIndecies[2];
						result[3] = this.directIndecies[3];
					}
					else
					{
						result[0] = this.baseColor[0];
						result[1] = this.baseColor[1];
						result[2] = this.baseColor[2];
						result[3] = this.baseColor[3];
					}
				}
				else
				{
					if (value < 0.5)
						result = this.directIndecies;
					else
						result = this.baseColor;
				}					
				break;
				
			case INDEX_VALUE:
				// Here the float's bits are read as a packed RGBA color.
				result = this.getColorByDirectValue(value);
		}
		return result;
	}
	
	/** Assumes it's an integer encoded color array
	 */
	public float[] getColorByDirectValue(final int value)
	{
		float [] result = null;
		//Deals with underflow
		switch (this.cs)
		{
			case UNIFORM:
			case LINEARSAT:
			case LINEARSAT_INV:
			case LINEARVAL:
			case LINEARVAL_INV:
			case PSYCHADELIC:
			case PACKED_MAP:
				// Maps the whole int range onto [0,1]: Integer.MIN_VALUE gives 0, 0 gives about
				// 0.5 and Integer.MAX_VALUE about 1.
				result = this.getColorByScaledValue((value - (float) Integer.MIN_VALUE)/Integer.MAX_VALUE/2f);
				break;
			case DIRECT_MAP:
			case SIGN_BINARY: 
				// The int is widened to float, which cannot hold every int above 2^24 exactly, and
				// then compared with the keys or with zero.
				result = this.getColorByDirectValue((float)value);
				break;
				
			case INDEX_VALUE:
				if(this.colorHolder == null)
					result = new float[4];
				else
					result = this.colorHolder;
				// Red is taken from the top byte, which matches getIndexedInt. Example: 0xFF8000FF
				// decodes to (1, 128/255, 0, 1).
				result[0] = ((value >> 24)&0xFF)/255f;
				result[1] = ((value >> 16)&0xFF)/255f;
				result[2] = ((value >> 8)&0xFF)/255f;
				result[3] = ((value)&0xFF)/255f;
				break;
		}
		return result;
	}
	
	public float [] getColorByDirectValue(final float value)
	{
		float [] result = null;
		switch(this.cs)
		{
			case UNIFORM:
			case LINEARSAT:
			case LINEARSAT_INV:
			case LINEARVAL:
			case LINEARVAL_INV:
			case PSYCHADELIC:
			case PACKED_MAP:
			{
				// Maps the finite float range onto [0,1]: -Float.MAX_VALUE gives 0, 0 gives 0.5
				// and Float.MAX_VALUE gives 1, so everyday magnitudes all land very near 0.5.
				result = this.getColorByScaledValue((value/Float.MAX_VALUE + 1) /2f);
				break;
			}
			case DIRECT_MAP:
				{
					int indx;
					
					// Nearest-key search on the raw value: below the first key gives row 0, and at
					// or above the last gives the last row. Example keys {0, 10, 20}: 14 stops the
					// scan at 20, and 20 - 14 = 6 is more than 14 - 10 = 4, so row 1; exact
					// matches keep their own row.
					if(value < this.directIndecies[0])
					{
						indx = 0;
					}
					else if (value >= this.directIndecies[this.directIndecies.length - 1] )
					{
						indx = this.colorMap.length - 1;
					}
					else
					{
						indx = 0;
						while(this.directIndecies[++indx] < value);
						
						if(this.directIndecies[indx] != value)
						{
							//Go with side that is closer to current value
							if(this.directIndecies[indx] - value > value - this.directIndecies[indx - 1])
								indx--;
						}
					}
					
					if(this.colorHolder==null)
					{
						result = new float[4];
						result[0] = this.colorMap[indx][0];
						result[1] = this.colorMap[indx][1];
						result[2] = this.colorMap[indx][2];
						result[3] = this.colorMap[indx][3];
					}
					else
					{
						result = this.colorMap[indx];
					}
				}
				break;
			case SIGN_BINARY: 
			{
				if(this.colorHolder==null)
				{
					result = new float[4];
					// Zero, and -0.0f as well since it is not below 0, takes the positive color.
					if(value < 0)
					{
						result[0] = this.directIndecies[0];
						result[1] = this.directIndecies[1];
						result[2] = this.directIndecies[2];
						result[3] = this.directIndecies[3];
					}
					else
					{
						result[0] = this.baseColor[0];
						result[1] = this.baseColor[1];
						result[2] = this.baseColor[2];
						result[3] = this.baseColor[3];
					}
				}
				else
				{
					if(value < 0)
						result = this.directIndecies;
					else
						result = this.baseColor;
				}
				break;
			}
			case INDEX_VALUE:
				// floatToIntBits undoes getIndexedFloat, which stores a packed int in a float's
				// bits.
				result = this.getColorByDirectValue(Float.floatToIntBits(value));
				break;
		}
		return result;
	}
	
	/**
	 * Example: with bottom 0 and top 10, value 2.5 gives 0.25. Zero-based with bottom -4 and top
	 * 8, -2 gives 0.5 and 4 gives 0.5.
	 */
	public float [] getColorByRangedValue(final float value)
	{
		if(this.zeroBased)
		{
			if(value < 0)
				return this.getColorByScaledValue(value/this.bottom);
			else
				return this.getColorByScaledValue(value/this.top);
		}
		else
			return this.getColorByScaledValue((value-this.bottom)/(this.top-this.bottom));
	}
	
	public float getTop()
	{
		return this.top;
	}
	
	public void setTop(float top)
	{
		// SDDMException is thrown with no throws clause here, so it must be an unchecked
		// exception.
		if(top == this.bottom)
			throw new SDDMException("Tried to set top to same value as bottom");
		this.top = top;
	}
	
	public float getBottom()
	{
		return this.bottom;
	}
	
	public void setBottom(float bottom)
	{
		if(this.top == bottom)
			throw new SDDMException("Tried to set borrom to same value as top");
		this.bottom = bottom;
	}
	
	public void setTopAndBottom(float top, float bottom)
	{
		// setTop and setBottom, called in turn, refuse a top equal to the old bottom; and equal
		// ends would divide by zero, so they keep the old range.
		if(top != bottom)
		{
			this.top = top;
			this.bottom = bottom;
		}
	}
	
	/**
	 * Copy mode gives a new array per lookup; shared mode reuses one holder, and for tables,
	 * uniform and sign binary it hands out the stored arrays themselves.
	 */
	public void setCopyResult(boolean shouldCopy)
	{
		if(shouldCopy)
			this.colorHolder = null;
		else
			this.colorHolder = new float[4];
		
		// This has to follow the holder choice above: for UNIFORM in shared mode the base color
		// itself is returned.
		if(!shouldCopy && this.cs == ColorScheme.UNIFORM)
			this.colorHolder = this.baseColor;
	}
	
	public boolean isCopyResult()
	{
		return this.colorHolder == null;
	}
	
	public static Coloring coloringOptionPane(Component parent) throws HeadlessException
	{
		return coloringOptionPane(parent, null);
	}
	
	/**
	 * Runs a modal scheme picker, then a follow-up dialog for the chosen scheme; cancelling or
	 * failing any follow-up returns null.
	 */
	public static Coloring coloringOptionPane(Component parent, Coloring initial) throws HeadlessException
	{
		Coloring c = null;
		
		JRadioButton uniformButton = new JRadioButton("Uniform");
		JRadioButton linearSatButton = new JRadioButton("Linear Map by Saturation");
		JRadioButton linearValButton = new JRadioButton("Linear Map by Value/Brightness");
    	JRadioButton psychButton = new JRadioButton("Psychadelic");
	    JRadioButton colorMapButton = new JRadioButton("Color Map");
	    JRadioButton directButton = new JRadioButton("Direct Color Map");
	    JRadioButton binaryButton = new JRadioButton("Sign Binary");
	    JCheckBox zeroBaseCheckBox = new JCheckBox("Zero-Base Ranging");
	    ButtonGroup grp = new ButtonGroup();
	    
	    grp.add(uniformButton);
	    grp.add(linearSatButton);
	    grp.add(linearValButton);
	    grp.add(psychButton);
	    grp.add(colorMapButton);
	    grp.add(directButton);
	    grp.add(binaryButton);
	    
	    JPanel panel = new JPanel();
	    panel.add(uniformButton);
	    panel.add(linearSatButton);
	    panel.add(linearValButton);
	    panel.add(psychButton);
	    panel.add(colorMapButton);
	    panel.add(directButton);
	    panel.add(binaryButton);
	    panel.add(zeroBaseCheckBox);
	    
	    if(initial != null)
	    {
	    	// A scheme with no button of its own, such as INDEX_VALUE, preselects Uniform.
	    	if(initial.isLinearSaturationGradient())
	    		linearSatButton.setSelected(true);
	    	else if(initial.isLinearValueGradient())
	    		linearValButton.setSelected(true);
	    	else if(initial.isPsychadelic())
	    		psychButton.setSelected(true);
	    	else if(initial.isColorMap() && !initial.isDirectColorMap())
	    		colorMapButton.setSelected(true);
	    	else if(initial.isDirectColorMap())
	    		directButton.setSelected(true);
	    	else if(initial.isSignBinary())
	    		binaryButton.setSelected(true);
	    	else
	    		uniformButton.setSelected(true);
	    	
	    }
	    else
	    	uniformButton.setSelected(true);
	    JPanelDialog jpd = new JPanelDialog(panel);
	    jpd.setTitle("Coloring Schemes");
	    
	    if(jpd.showAsModal())
		{
	    	c = new Coloring();
	    	
	    	if(uniformButton.isSelected() || linearSatButton.isSelected() || linearValButton.isSelected())
	    	{
	    		Color beforeColor = null;
				if(initial != null)
				{
					if(initial.isUniform())
						beforeColor = new Color(initial.baseColor[0],initial.baseColor[1],initial.baseColor[2],initial.baseColor[3]);
					else if(initial.isLinearValueGradient() || initial.isLinearSaturationGradient())
						beforeColor = Color.getHSBColor(initial.baseColor[0]/360f, initial.baseColor[1], initial.baseColor[2]);
				}
				String title;
				
				if(linearSatButton.isSelected()){title = "Linear Saturation Gradient Base Color";}
				else if(linearValButton.isSelected()){title = "Linear Value/Brightness Gradient Base Color";}
				else{title= "Unifrom Color";}

				Color result = JColorChooser.showDialog(parent, title,beforeColor);
			    if(result != null)
			    {
			    	if(linearValButton.isSelected())
			    	{
						boolean b = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, "Invert value/brightness gradient (i.e. Color->Black)", "Invert?", JOptionPane.YES_NO_OPTION); 
						c.setColorSchemeToLinearValueGradient(result,b);
			    	}
			    	else if(linearSatButton.isSelected())
			    	{
						boolean b = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, "Invert saturation gradient (i.e. Color->White)", "Invert?", JOptionPane.YES_NO_OPTION); 
						c.setColorSchemeToLinearSaturationGradient(result,b);
			    	}
			    	else
			    	{
			    		c.setColorSchemeToUniform(result);
			    	}
			    }
			    else
			    	c = null;
	    	}
	    	else if (psychButton.isSelected())
	    	{
	    		// Cancelling an input dialog yields null, and Float.parseFloat(null) throws
	    		// NullPointerException, which ends up as no coloring, as does text that is no number.
	    		try
	    		{
	    			float scale = Float.parseFloat(JOptionPane.showInputDialog(parent, "Psychadelic hue scaling?", "360"));
	    			float offset = Float.parseFloat(JOptionPane.showInputDialog(parent, "Psychadelic hue offset?", "270"));
	    			float power = Float.parseFloat(JOptionPane.showInputDialog(parent, "Psychadelic value exponent power?", "2"));
	    			c.setColorSchemeToPsychadelic(scale, offset, power);
	    		}
	    		catch(NullPointerException | NumberFormatException e)
	    		{
	    			c = null;
	    		}
	    	}
	    	else if (binaryButton.isSelected())
	    	{
				// Red for positive and blue for negative are offered unless the initial coloring
				// is already sign binary.
				Color initialPos = new Color(1f, 0f, 0f, 1f);
				Color initialNeg = new Color(0f, 0f, 1f, 1f);
				if(initial != null && initial.isSignBinary())
				{
					initialPos = new Color(initial.baseColor[0],initial.baseColor[1],initial.baseColor[2],initial.baseColor[3]);
					initialNeg = new Color(initial.directIndecies[0],initial.directIndecies[1],initial.directIndecies[2],initial.directIndecies[3]);
				}
				Color pos = JColorChooser.showDialog(parent, "Color for Positive Values?", initialPos);
				Color neg = null;
				
				// The negative color is asked for only when a positive one was chosen; otherwise
				// neg stays null and the result is null.
				if(pos != null)
					neg = JColorChooser.showDialog(parent, "Color for Negative Values?", initialNeg);
				if(neg != null)
					c = new Coloring(pos, neg);
				else
					c = null;
	    	}
	    	else
	    	{
	    		boolean direct = directButton.isSelected();
	    		JFileChooser jfc = new JFileChooser();
	    		jfc.setMultiSelectionEnabled(false);
	    		if(jfc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
	    		{
	    			try
					{
						// Any exception from reading the file is shown in a message box and gives
						// a null result.
						c = new Coloring(jfc.getSelectedFile(), direct);
					}
					catch(Exception e)
					{
						JOptionPane.showMessageDialog(parent, "Problem loading color map file:" + e.getMessage(), "Error loading color Map", JOptionPane.ERROR_MESSAGE);
						c = null;
					}
	    		}
	    		else
	    			c = null;
	    	}
	    	// The zero-based checkbox applies to whichever scheme was built.
	    	if(c != null)
	    		c.setZeroBased(zeroBaseCheckBox.isSelected());
		}
		return c;
	}
	
	/**Build from command line
	 */
	public static Coloring makeColoringFromArgs(HashMap<String, Integer> switchMap, String [] args) throws ParsingException
	{
		Coloring c = null;
		
		Integer uIndx = switchMap.remove("-uniform");
		if(uIndx != null)
		{
			try
			{
				// Color(float, float, float) takes components in [0,1]; an out-of-range,
				// unparsable or missing value is wrapped in a ParsingException.
				float r = Float.parseFloat(args[uIndx + 1]);
				float g = Float.parseFloat(args[uIndx + 2]);
				float b = Float.parseFloat(args[uIndx + 3]);
				
				c = new Coloring(new Color(r,g,b));
			}
			catch (Exception e)
			{
				throw new ParsingException("Problem making uniform coloring from command line:" + e.getMessage(),e);
			}
		}
		
		Integer satGradIndx = switchMap.remove("-satgradient");
		if(satGradIndx != null)
		{
			try
			{
				float r = Float.parseFloat(args[satGradIndx + 1]);
				float g = Float.parseFloat(args[satGradIndx + 2]);
				float b = Float.parseFloat(args[satGradIndx + 3]);
				boolean invert = false;
				String invertStr;
				// An optional fourth token sets inversion, and a token starting with "-" is taken
				// as the next switch. Example: "-satgradient 1 0 0 t" gives an inverted red
				// saturation gradient. matches needs the whole token to match.
				if(satGradIndx+4 != args.length && !args[satGradIndx+4].startsWith("-"))
				{
					invertStr = args[satGradIndx+4];
					if(invertStr.matches("true|t|invert"))
						invert = true;
					else if (invertStr.matches("false|f"))
						invert = false;
					else
						throw new ParsingException("Invalid option for color gradient:"+ invertStr);			
				}
				
				c = new Coloring();
				c.setColorSchemeToLinearSaturationGradient(new Color(r,g,b), invert);
			}
			catch (Exception e)
			{
				throw new ParsingException("Problem making uniform coloring from command line:" + e.getMessage(),e);
			}
		}
		
		Integer valGradIndx = switchMap.remove("-valgradient");
		if(valGradIndx == null)
			valGradIndx = switchMap.remove("-brightgradient");
		if(valGradIndx != null)
		{
			try
			{
				float r = Float.parseFloat(args[valGradIndx + 1]);
				float g = Float.parseFloat(args[valGradIndx + 2]);
				float b = Float.parseFloat(args[valGradIndx + 3]);
				boolean invert = false;
				String invertStr;
				if(valGradIndx+4 != args.length && !args[valGradIndx+4].startsWith("-"))
				{
					invertStr = args[valGradIndx+4];
					if(invertStr.matches("true|t|invert"))
						invert = true;
					else if (invertStr.matches("false|f"))
						invert = false;
					else
						throw new ParsingException("Invalid option for color gradient:"+ invertStr);			
				}
				
				c = new Coloring();
				c.setColorSchemeToLinearValueGradient(new Color(r,g,b), invert);
			}
			catch (Exception e)
			{
				throw new ParsingException("Problem making uniform coloring from command line:" + e.getMessage(),e);
			}
		}
		
		Integer mapIndx = switchMap.remove("-colormap");
		if(mapIndx == null)
			mapIndx = switchMap.remove("-map");
		if(mapIndx != null)
		{
			// The filename must follow the switch; this read is outside the try, so a missing name
			// raises ArrayIndexOutOfBoundsException rather than ParsingException.
			String filename = args[mapIndx+1];
			File mapFile = new File(filename);
			boolean direct = false;
			if(mapIndx+2 != args.length && !args[mapIndx+2].startsWith("-"))
			{
				String directStr = args[mapIndx+2];
				if(directStr.matches("true|t|direct"))
					direct = true;
				else if (directStr.matches("false|f"))
					direct = false;
				else
					throw new ParsingException("Invalid option for color map:"+ directStr);			
			}
			
			try
			{
				c = new Coloring(mapFile, direct);
			}
			catch(Exception e)
			{
				throw new ParsingException("Exception while loading color map: " + e.getMessage(), e);
			}
		}
		
		
		Integer psychIndx = switchMap.remove("-psychadelic");
		if(psychIndx != null)
		{
			c = new Coloring();
			try
			{
				float scale = Float.parseFloat(args[psychIndx + 1]);
				float offset = Float.parseFloat(args[psychIndx + 2]);
				float power = Float.parseFloat(args[psychIndx + 3]);
				c.setColorSchemeToPsychadelic(scale, offset, power);
			}
			catch (Exception e)
			{
				// A missing or unparsable value falls back to the defaults 360, 270 and 2 with no
				// error.
				c.setColorSchemeToPsychadelic();
			}
		}
		return c;
	}
	
	private void sortDirectMap()
	{
		//Direct mapping sorts the mapping data based on the mapping indices
		TreeMap<Float, float[]> map = new TreeMap<>();
		// Keys map to their row arrays, so rows are moved rather than copied.
		for (int j = 0; j < this.colorMap.length; j++)
		{
			map.put(this.directIndecies[j], this.colorMap[j]);
		}
		int i = 0;
		// TreeMap iterates keys in ascending order, which rewrites both arrays from the smallest
		// key up.
		for(Float key : map.keySet())
		{
			this.directIndecies[i] = key;
			this.colorMap[i++] = map.get(key);
		}
	}
	//////////////////////////////////////////////////
	//*******Static Transformation Methods***********//
	//////////////////////////////////////////////////
	
	
	

	public static float getIndexedFloat(float [] rgbaComp) 
	{
		// The packed int's bits are reinterpreted as a float, not converted numerically.
		return Float.intBitsToFloat(getIndexedInt(rgbaComp));
	}
	
	public static float getIndexedFloat(float r, float g, float b, float a)
	{
		float[] components = {r, g, b, a};
		return getIndexedFloat(components);
	}
	
	public static float getIndexedFloat(short r, short g, short b, short a)
	{
		// The shorts are 0 to 255 channel values, turned into fractions before packing.
		float[] components = {r / 255f, g / 255f, b / 255f, a / 255f};
		return getIndexedFloat(components);
	}
	
	
	public static int getIndexedInt(float [] rgbaComp) 
	{
		// Each channel is scaled to 0 to 255 and truncated, so 0.5 becomes 127.
		int r = (int) (rgbaComp[0]*255f);
		int g = (int) (rgbaComp[1]*255f);
		int b = (int) (rgbaComp[2]*255f);
		int a = (int) (rgbaComp[3]*255f);
		// Red ends up in the top byte and alpha in the lowest. Example: (1, 0.5, 0, 1) packs to
		// 255<<24 + 127<<16 + 255, which is negative as an int.
		return (r << 24) + (g << 16) + (b << 8) + a;
	}
	
	public static int getIndexedInt(float r, float g, float b, float a)
	{
		float[] components = {r, g, b, a};
		return getIndexedInt(components);
	}
	
	public static int getIndexedInt(short r, short g, short b, short a)
	{
		float[] components = {r / 255f, g / 255f, b / 255f, a / 255f};
		return getIndexedInt(components);
	}
	
	/**
	 * Converts in place from hue in degrees, saturation and value in [0,1] to RGB; only slots 0 to
	 * 2 are written, so alpha in slot 3 survives.
	 */
	public static void HSVtoRGB(float [] colorArray) {
	  float R = 0;
	  float G = 0;
	  float B = 0;
	  float H = colorArray[0];
	  float S = colorArray[1];
	  float V = colorArray[2];
	  
      if(S == 0){
		  R = V;
		  G = V;
		  B = V;
      } else {
          // Both loops bring hue into [0,360), so any multiple of 360 is accepted.
          for(;H>=360;H-=360){};	//Wrap hue down into range
          for(;H<0;H+=360){};	//Wrap negative hue up into range
          // Picks one of six 60-degree sectors. Example: H 90, S 1, V 1 gives sector 1 and f 0.5,
          // so p 0, q 0.5 and RGB (0.5, 1, 0).
          int Hi = (int) Math.floor(H/60f) % 6;
          float f = H/60f - Hi;
          float p = V*(1-S);
          float q = V*(1-f*S);
          float t = V*(1-(1-f)*S);
          switch(Hi){
          	case (0): 
			R = V;
			G = t;
			B = p;
			break;
          	case (1): 
			R = q;
			G = V;
			B = p;
			break;
          	case (2): 
			R = p;
			G = V;
			B = t;
			break;
          	case (3): 
			R = p;
			G = q;
			B = V;
			break;
          	case (4): 
			R = t;
			G = p;
			B = V;
			break;
          	case (5): 
			R = V;
			G = p;
			B = q;
			break;
          }
      }
      
      colorArray[0] = R;
      colorArray[1] = G;
      colorArray[2] = B;
	}
  
  /**
   * Converts RGB in slots 0 to 2 in place to hue in degrees, saturation and value, leaving slot 3
   * alone. Example: (1, 0.5, 0) has minimum blue, so f = R - G = 0.5 and i = 1, giving hue (1 -
   * 0.5) * 60 = 30, S 1 and V 1.
   */
  public static void RGBtoHSV(float [] colorArray) {
	  
	  float R = colorArray[0];
	  float G = colorArray[1];
	  float B = colorArray[2];
	  
      float x = Math.min(R,Math.min(G,B));
      float v = Math.max(R,Math.max(G,B));
      
      // Greys, black included, have max equal to min, so hue and saturation are set to 0; this
      // also keeps the division below from dividing by zero.
      if(v == x){
		  colorArray[0] = 0;
		  colorArray[1] = 0;
		  colorArray[2] = v;
      } else {
          float f = (R == x) ? G-B : ((G == x) ? B-R : R-G);
          int i = (R == x) ? 3 : ((G == x) ? 5 : 1);
          colorArray[0] = (i - f /(v - x))*60;
          colorArray[1] = (v - x)/v; 
          colorArray[2] = v;
      }
	}
  

	public static void psychadelicColorFunc(final float value, float [] colorArray)
	{
		psychadelicColorFunc(value, colorArray, 360f, 270f, 2f);
	}
	
	public static void psychadelicColorFunc(final float value, float [] colorArray, float scale, float offset) 
	{
		psychadelicColorFunc(value, colorArray, scale, offset, 2f);
	}
	
	/**
	 * Hue moves linearly with value and saturation falls off as exp(-2 * value^satPower); value is
	 * fixed at 1 before the conversion, and slot 3 is left as it was.
	 */
	public static void psychadelicColorFunc(final float value, float [] colorArray, float scale, final float offset, final float satPower)
	{
		colorArray[0] = offset + scale*value;
		// Example with the defaults: value 0.5 gives hue 270 + 180 = 450, which HSVtoRGB wraps to
		// 90, and saturation 2 * exp(-0.5) - 0.3, about 0.91.
		colorArray[1] = 2f*(float) Math.exp(-2f*(float) Math.pow(value,satPower)) - 0.3f;
		colorArray[2] = 1;
		HSVtoRGB(colorArray);
	}
}
