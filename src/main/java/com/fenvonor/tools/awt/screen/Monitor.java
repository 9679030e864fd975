package com.fenvonor.tools.awt.screen;

import com.fenvonor.tools.awt.screen.edid.EDID;
import com.fenvonor.tools.lang.StringTool;

import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One screen with its bounds, color mode and EDID data. compareTo orders by x only, and
 * equals(Monitor) compares bounds, so the two do not agree.
 */
public class Monitor
implements ScreenConstants, Comparable
{
	
	// Constants --------------------------------------------------
	// check large screen resolutions
	private final static boolean force2MP = StringTool.isTrue( System.getProperty( "force2MPDisplay", "false" ) ); 
	/**
	 * Read once at class load. Each flag makes the OrHigher tests up to its own level return true,
	 * whatever the real pixel count.
	 */
	private final static boolean force3MP = StringTool.isTrue( System.getProperty( "force3MPDisplay", "false" ) );
	private final static boolean force5MP = StringTool.isTrue( System.getProperty( "force5MPDisplay", "false" ) );

	private static final EDIDComparator comp = new EDIDComparator(); 
	// ----------------------------------------------------------------------------
	/**
	 * This color model type identifies monitors that run in grayscale mode, but
	 * have an indexed palette.
	 */
	public final static int TYPE_PSEUDO_GRAY = 0x3FE7232;
	// ----------------------------------------------------------------------------

	/**
	 * total size of this screen
	 */
	private Rectangle screenRect;
	
	/**
	 * Part rectangles of a divided spanned screen, or null. Only element 0 is used, for the
	 * divided size and the pixel count.
	 */
	private Rectangle[] screenRects;
	
	/**
	 * colordepth
	 */
	private int colorDepth;

	/**
	 * This variable renders to true if the monitor type is StaticGrayscale.
	 */
	private boolean isStaticGrayscale;

	/**
	 * This variable renders to true if the monitor type is Pseudo grayscale code
	 * TYPE_PSEUDO_GRAY.
	 */
	private boolean isPseudoGrayscale;

	/**
	 * a string uniquely idendifying the graphics board that this monitor is attached to.
	 * can be used for building groups of monitor.
	 */
	private String graphicsBoard;
	
	/**
	 * This defines the logical position of this monitor within the monitor matrix.
	 */
	protected Point matrixPosition; 
	
	/**
	 * number of pixel in screen
	 */
	private int numberOfPixel;
	
	/**
	 * the graphicsDevice the monitor belongs to.
	 */
	private GraphicsDevice gd;
	
	/**
	 * indicates if this monitor is spanned.
	 */
	private boolean spanned;
	
	/**
	 * Edids of this monitor.
	 * May contain two EDIDs if monitor is spanned.
	 * For all not known details see EDID.java.
	 */
	private ArrayList /*EDID*/ edids;
	
	
	/**
	 * The edids argument must not be null, because size() is called on it. The short forms pass no
	 * part rectangles, an empty EDID list and portrait false.
	 */
	public Monitor( Rectangle rect, int colorDepth, int type, GraphicsDevice gd, boolean spanned )
	{
		this( rect, null, colorDepth, type, gd, spanned, "", Collections.EMPTY_LIST, false );
	}
	public Monitor( Rectangle rect, int colorDepth, int type, GraphicsDevice gd, boolean spanned, String graphicsBoard )
	{
		this( rect, null, colorDepth, type, gd, spanned, graphicsBoard, Collections.EMPTY_LIST, false );
	}
	public Monitor( Rectangle rect, int colorDepth, int type, GraphicsDevice gd, boolean spanned, String graphicsBoard, Collection edids )
	{
		this( rect, null, colorDepth, type, gd, spanned, graphicsBoard, edids, false );
	}
	public Monitor( Rectangle rect, Rectangle[] rects, int colorDepth, int type, GraphicsDevice gd, boolean spanned, String graphicsBoard, Collection edids, boolean portrait )
	{
		this.gd = gd;
		this.screenRect = rect;
		this.colorDepth = colorDepth;
		this.graphicsBoard = graphicsBoard;
		// A type matching neither constant counts as color.
		this.isPseudoGrayscale = ( type == Monitor.TYPE_PSEUDO_GRAY );
		this.isStaticGrayscale = ( type == ColorSpace.TYPE_GRAY );
		// Default matrix position. The field is protected, so code outside this class may set it.
		this.matrixPosition = new Point( 1, 1 );
		this.spanned = spanned;
		
		// Copied, so later changes to the caller's collection do not reach this monitor.
		this.edids = new ArrayList( edids.size() );
		this.edids.addAll( edids );
		
		this.screenRects = rects;
		
		// Two portrait parts with a total of at least 6MP count as 5MP, e.g. 4096x2560 = 10485760
		// gives 5242880. A total from 4MP up to 6MP counts as 3MP, e.g. 2560x2048 = 5242880 gives
		// 3145728. Otherwise the first part's area is used, e.g. 1536x2048 = 3145728. An empty
		// array keeps the full area.
		this.numberOfPixel = rect.width * rect.height;
		if( rects != null && rects.length > 0 ) {
			if( portrait == true && rects.length == 2 && this.numberOfPixel >= RESOLUTION_6MP ) {
				this.numberOfPixel = RESOLUTION_5MP;
			}else if( portrait == true && rects.length == 2 && this.numberOfPixel >= RESOLUTION_4MP ) {
				this.numberOfPixel = RESOLUTION_3MP;
			}else {
				this.numberOfPixel = rects[0].width * rects[0].height;
			}
		}
	}


	// ----------------------------------------------
	public final List getEDIDs() {
		// Returns the internal list itself, so changes by the caller alter this monitor.
		return this.edids;
	}
	public GraphicsDevice getGraphicsDevice() {
		return this.gd;
	}

	public String getGraphicsBoard() {
		return this.graphicsBoard;
	}
	
	// VESA ID ----------------------------------------------
	public String getVESAID() {
		// All single-EDID getters read entry 0. getSerialNumbersOnly sorts the list in place, so
		// after it runs, entry 0 is the first in comparator order.
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getVesaMonitorID();
		}else {
			return null;
		}
	}
	
	// PNP ID -----------------------------------------------
	public String getPNPID() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getPnpID();
		}else {
			return null;
		}
	}

	// gamma ------------------------------------------------
	public double getGamma() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getDisplayGamma();
		}else {
			// -1 means no EDID is present.
			return -1;
		}
	}

	// horizontal image size ( mm ) -------------------------------------------------------------
	public int getHorizontalImageSizeMM() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getHorizontalImageSizeMM();
		}else {
			return 0;
		}
	}
	
	// vertical image size ( mm ) ---------------------------------------------------------------
	public int getVerticalImageSizeMM() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getVerticalImageSizeMM();
		}else {
			return 0;
		}
	}

	// horizontal pixel size (mm) --------------------------
	public double getHorizontalPixelSizeMM() {
		if( this.edids.isEmpty() == false ) {
			// Divides by the full screen width, not the divided width, e.g. 376 mm / 2048 px is
			// about 0.18 mm. A width of 0 gives Infinity or NaN.
			return ( ( double )( ( EDID )this.edids.get( 0 ) ).getHorizontalImageSizeMM() / getWidth() );
		}else {
			return 0;
		}
	}

	// vertical pixel size (mm) --------------------------
	public double getVerticalPixelSizeMM() {
		if( this.edids.isEmpty() == false ) {
			return ( ( double )( ( EDID )this.edids.get( 0 ) ).getVerticalImageSizeMM() / getHeight() );
		}else {
			return 0;
		}
	}

	// Serial Number ----------------------------------------------------------------------------
	public String getSerialNumber() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getMonitorSerialNumber();
		}else {
			return null;
		}
	}
	
	// Name -------------------------------------------------------------------------------------
	public String getName() {
		if( this.edids.isEmpty() == false ) {
			return ( ( EDID )this.edids.get( 0 ) ).getMonitorName();
		}else {
			return null;
		}
	}
	
	//Bounds ------------------------------------------------------------------------------------
	public String getBoundsAsHexValue() {
		final StringBuffer sb = new StringBuffer( 20 );
		// Negative values appear in two's complement, e.g. -1280 becomes FFFFFB00. 0,0,1280,1024
		// gives "0:0:500:400".
		sb.append( Integer.toHexString( this.getX() ).toUpperCase() );
		sb.append( ":" );
		sb.append( Integer.toHexString( this.getY() ).toUpperCase() );
		sb.append( ":" );
		sb.append( Integer.toHexString( this.getWidth() ).toUpperCase() );
		sb.append( ":" );
		sb.append( Integer.toHexString( this.getHeight() ).toUpperCase() );
		return sb.toString();
	}
	
	//Bounds ------------------------------------------------------------------------------------
	public String getBoundsAsString() {
		final StringBuffer sb = new StringBuffer( 20 );
		// Format "x:y:w:h", e.g. "-1280:0:1280:1024". This string is the fallback in getMonitorID.
		sb.append( Integer.toString( this.getX() ) );
		sb.append( ":" );
		sb.append( Integer.toString( this.getY() ) );
		sb.append( ":" );
		sb.append( Integer.toString( this.getWidth() ) );
		sb.append( ":" );
		sb.append( Integer.toString( this.getHeight() ) );
		return sb.toString();
	}
	
	// Flags ------------------------------------------------------------------------------------
	public boolean isColor() {
		return( isStaticGrayscale() == false && isPseudoGrayscale() == false );
	}
	public boolean isSpannedScreen() {
		return this.spanned;
	}
	public boolean isStaticGrayscale() {
		return this.isStaticGrayscale;
	}
	public boolean isPseudoGrayscale() {
		return this.isPseudoGrayscale;
	}
	public int getColorDepth() {
		return this.colorDepth;
	}


	// Position ---------------------------------------------------------------------------------
	
	public Rectangle getScreenRect() {
		// Returns a copy, so callers cannot move the monitor through it.
		return new Rectangle( this.screenRect );
	}

	public Point getMatrixPosition()
	{
		// Returns the live Point, so changing it changes this monitor's matrix position.
		return this.matrixPosition;
	}

	/**
	 * @return The physical width of a monitor.
	 */
	public int getWidth() {
		return this.screenRect.width; 
	}
	
	/**
	 * @return The physical height of a monitor.
	 */
	public int getHeight() {
		return this.screenRect.height; 
	}
	
	/**
	 * Always use this method to get the REAL width for the DICOM and other transfers. A spanned screen
	 * can be mapped onto two single screens. 
	 * 
	 * @return A real width for this Monitor.
	 */
	public int getDividedWidth() {
		// Only the first part is read, so all parts are taken to be the same size. Without parts
		// the full size is returned.
		if( this.screenRects != null && this.screenRects.length > 0 ) {
			return this.screenRects[0].width;
		}else {	
			return this.screenRect.width;
		}
	}
	
	/**
	 * Always use this method to get the REAL height for the DICOM and other transfers. A spanned screen
	 * can be mapped onto two single screens. 
	 * 
	 * @return A real height for this Monitor.
	 */
	public int getDividedHeight() {
		if( this.screenRects != null && this.screenRects.length > 0 ) {
			return this.screenRects[0].height;
		}else {	
			return this.screenRect.height;
		}
	}
	/**
	 * @return The x coordinate of a monitor. Could be positive or negative.
	 */
	public int getX() {
		return this.screenRect.x; 
	}
	
	/**
	 * @return The y coordinate of a monitor. Could be positive or negative.
	 */
	public int getY() {
		return this.screenRect.y; 
	}

	public boolean equals( Monitor m ) {
		// This overloads equals and does not override Object.equals, so collections still compare
		// by identity. It compares bounds only.
		return this.screenRect.equals( m.getScreenRect() );
	}

	// functional methodes -------------------------------
	public boolean contains( Point p ) {
		return this.screenRect.contains( p );
	}
	
	/**
	 * A containing test.
	 * 
	 * @param x The x coordinate of the point to compare against.
	 * @param y The y coordinate of the point to compare against.
	 * @return true, if the point is contained in this monitor.
	 */
	public boolean contains( int x, int y ) {
		return this.screenRect.contains( x, y );
	}
	
	/**
	 * 
	 * @return true, if this monitor is in landscape format.
	 */
	public boolean isLandscapeFormat() {
		return ( this.screenRect.width > this.screenRect.height ); 
	}
	
	/**
	 * 
	 * @return true, if this monitor is in portrait format.
	 */
	public boolean isPortraitFormat() {
		return ( this.screenRect.width < this.screenRect.height ); 
	}
	
	/**
	 * Helper to determine if this monitor is located above the given monitor. This fails if
	 * the given monitor is drawn not in the size of this monitor or it is repositioned.
	 * 
	 * Only meaningful if the monitors are in a matrix layout.
	 * 
	 * @param m The compared monitor.
	 * @return true, if this monitor is located above the given monitor.
	 */
	public boolean isAbove( Monitor m ) {
		// This monitor's bottom edge must meet m's top, and m's x must lie within this monitor's
		// width. E.g. this at 0,0,1280x1024 and m at 0,1024 gives true.
		return ( this.screenRect.y + this.screenRect.height == m.getY() ) && this.contains( m.getX(), this.screenRect.y );
	}

	/**
	 * Helper to determine if this monitor is located below the given monitor. This fails if
	 * the given monitor is drawn not in the size of this monitor or it is repositioned.
	 * 
	 * Only meaningful if the monitors are in a matrix layout.
	 * 
	 * @param m The compared monitor.
	 * @return true, if this monitor is located below the given monitor.
	 */
	public boolean isBelow( Monitor m ) {
		// True when m's y equals this y minus this height. E.g. this at 0,1024,1280x1024 and m at
		// y 0 gives true.
		return ( this.screenRect.y - this.screenRect.height == m.getY() ) && this.contains( m.getX(), this.screenRect.y );
	}

	/**
	 * Helper to determine if this monitor is located right of the given monitor. This fails if
	 * the given monitor is drawn not in the size of this monitor or it is repositioned.
	 * 
	 * Only meaningful if the monitors are in a matrix layout.
	 * 
	 * @param m The compared monitor.
	 * @return true, if this monitor is located right of the given monitor.
	 */
	public boolean isRightOf( Monitor m ) {
		// True when m's x equals this x minus this width. E.g. this at 1280,0,1280x1024 and m at x
		// 0 gives true.
		return ( this.screenRect.x - this.screenRect.width == m.getX() ) && this.contains( this.screenRect.x, m.getY() );
	}

	/**
	 * Helper to determine if this monitor is located left of the given monitor. This fails if
	 * the given monitor is drawn not in the size of this monitor or it is repositioned.
	 * 
	 * Only meaningful if the monitors are in a matrix layout.
	 * 
	 * @param m The compared monitor.
	 * @return true, if this monitor is located left of the given monitor.
	 */
	public boolean isLeftOf( Monitor m ) {
		// This monitor's right edge must meet m's left edge, and m's y must lie within this
		// monitor's height.
		return ( this.screenRect.x + this.screenRect.width == m.getX() ) && this.contains( this.screenRect.x, m.getY() );
	}

	/**
	 * Determine if this monitor covers at least a given percent of a given rect.
	 * @param rect The rectangle to check.
	 * @param percentCoverage The required coverage in percent.
	 * @return true, if the given rectangle is covered over at least the given percent of the amount of this rectangle.
	 */
	public boolean coversGivenPercentOrMore( Rectangle rect, int percentCoverage ) {
		// A null rectangle never counts as covered.
		if( rect == null ) 		{return false;}
		
		Rectangle intersection = getScreenRect().intersection( rect );
		
		// empty intersections have negative width or height (see javadoc intersection)
		if (intersection.width < 0 || intersection.height < 0) { 
			intersection.width = 0; 
			intersection.height = 0; 
		}
		// A rectangle of zero area, or a percentage of 0, always gives true, since 0 >= 0.
		int intersectionArea = intersection.width * intersection.height;

		// E.g. a 1000x1000 rect at 50 percent needs 500000. An overlap of 800x700 = 560000 passes.
		int requiredRectArea = (rect.width * rect.height) * percentCoverage / 100;
		
		return intersectionArea >= requiredRectArea;
	}
	
	/**
	 * Equality test of the size of this monitor and a given one. Does NOT compare the position.
	 * 
	 * @param m The compared monitor.
	 * @return true, if this both monitors have the same size, no matter in which position.
	 */
	public boolean isSameSizeAs( Monitor m ) {
		return this.screenRect.width == m.getWidth() && this.screenRect.height == m.getHeight(); 
	}
		
	/**
	 * @return true, if this monitor contains an EDID structure, false otherwise.
	 */
	public boolean hasEDID() {
		return !this.edids.isEmpty();
	}
	
	// special boolean resolution tests ---------------------
	public boolean is1dot3MegaPixelOrHigher()		{return (this.numberOfPixel >= RESOLUTION_1DOT3MP || force2MP || force3MP || force5MP);}
	/**
	 * The force flags only make these tests true. They never make a test false.
	 */
	public boolean is2MegaPixelOrHigher()	{return (this.numberOfPixel >= RESOLUTION_2MP     || force2MP || force3MP || force5MP);}
	public boolean is3MegaPixelOrHigher()	{return (this.numberOfPixel >= RESOLUTION_3MP     || force3MP || force5MP);}
	public boolean is4MegaPixelOrHigher()	{return (this.numberOfPixel >= RESOLUTION_4MP     || force5MP);}
	public boolean is5MegaPixelOrHigher()	{return (this.numberOfPixel >= RESOLUTION_5MP     || force5MP);}
	/**
	 * No flag forces 8MP. The exact-band tests below ignore the flags and use half-open ranges, so
	 * a count falls in at most one band. Counts below 2MP match none.
	 */
	public boolean is8MegaPixelOrHigher()	{return (this.numberOfPixel >= RESOLUTION_8MP);}
	
	// special boolean resolution tests ---------------------
	public boolean is2MegaPixel()	{return (this.numberOfPixel >= RESOLUTION_2MP     && this.numberOfPixel <  RESOLUTION_3MP);}
	public boolean is3MegaPixel()	{return (this.numberOfPixel >= RESOLUTION_3MP     && this.numberOfPixel <  RESOLUTION_4MP);}
	public boolean is4MegaPixel()	{return (this.numberOfPixel >= RESOLUTION_4MP     && this.numberOfPixel <  RESOLUTION_5MP);}
	public boolean is5MegaPixel()	{return (this.numberOfPixel >= RESOLUTION_5MP     && this.numberOfPixel <  RESOLUTION_8MP);}
	/**
	 * Every int is below Integer.MAX_VALUE except Integer.MAX_VALUE itself.
	 */
	public boolean is8MegaPixel()	{return (this.numberOfPixel >= RESOLUTION_8MP     && this.numberOfPixel <  Integer.MAX_VALUE);}

	
	// infos ------------------------------------------------------
	/**
	 * A monitor information string.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// The pixel count shown is the derived numberOfPixel, which can differ from width x height
		// for divided screens.
		StringBuffer info = new StringBuffer( 2048 );
		
		info.append( "Monitor [" ).append( this.matrixPosition.x ).append( "," );
		info.append( this.matrixPosition.y ).append( "], position " );
		info.append( this.screenRect.x ).append( ", " ).append( this.screenRect.y ).append( " " );
		info.append( "resolution " ).append( this.screenRect.width ).append( "x" );
		info.append( this.screenRect.height ).append( " (=" ).append( this.numberOfPixel );
		info.append( " pixels), " ).append( this.colorDepth ).append( " bpp, " );
		info.append( "static grayscale palette="  ).append( this.isStaticGrayscale );
		info.append( ", pseudo grayscale palette=" ).append( this.isPseudoGrayscale );
		info.append( ", graphicsBoard=" ).append( this.graphicsBoard ).append( ", " );
		info.append( "containsEDID=" ).append( !this.edids.isEmpty() ).append( "]" );
		 
		return info.toString();
	}


	// monitor ID -------------------------------------------------------------
	/**
	 * generate a unique id for this monitor, based on the serial numbers or,
	 * if none are available, on the bounds.
	 *
	 * @return a unique (hopefully) String that identifies this monitor 
	 */
	public String getMonitorID() {
		// An ID based on bounds changes when the monitor is moved in the layout.
		String srn = getSerialNumbersOnly();
		if( srn == null ) {
			srn = getBoundsAsString();
		}
		return srn;
	}
	
	/**
	 * generate a unique id for identifying this monitor that based ONLY on
	 * the serial numbers.
	 *
	 * @return a unique (hopefully) String that identifies this monitor based on the
	 * serial numbers or NULL if no serial number could be found.
	 */
	public String getSerialNumbersOnly() {
		if( hasEDID() == true ) {
			final List edids = getEDIDs();
			// Sorts the internal list in place, so the ID does not depend on discovery order. This
			// also changes which EDID the single-EDID getters read.
			Collections.sort( edids, comp );
			
			if( edids.isEmpty() == false ) {
				StringBuffer sb = new StringBuffer();
				for( Iterator iterator = edids.iterator(); iterator.hasNext(); ) {
					EDID info = ( EDID )iterator.next();
					String srn = info.getMonitorSerialNumber();
					// Serial numbers shorter than two characters are skipped.
					if( srn != null && srn.length() > 1 ) {
						addValue( sb, srn );
					}
				}
				if( sb.length() > 0 ) {
					return sb.toString();
				}
			}
		}
		return null;
	}


		
	/**
	 * Appends a value to the buffer, separated by "/" from previous content.
	 */
	private final static StringBuffer addValue( StringBuffer sb, String value ) {
		// A null value adds nothing, but the separator is still added when the buffer is not
		// empty.
		if( sb.length() > 0 ) {
			sb.append( "/" );
		}
		if( value != null ) {
			sb.append( value );
		}
		return sb;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders monitors left to right by x only. Monitors stacked at the same x compare as 0.
		Monitor m = ( Monitor )o;
		if( getScreenRect().x < m.getScreenRect().x ) {
			return -1;
		}else if( getScreenRect().x > m.getScreenRect().x ) {
			return 1;
		}else {
			return 0;
		}
	}
}
