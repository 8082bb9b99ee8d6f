/*
 * Loads and hands out the toolbar button icons and builds icon buttons for layouts and toolbars.
 * The static block decodes nine strings: eight are icon file names, and the ninth is the resource
 * path prefix used by findResource. The single lazily created instance loads the eight icons once,
 * and the getShared methods return them through getInstance. The button helpers go from ButtonKind
 * through createButton to buildButton, resolving images with findResource. Failures are reported
 * to ExceptionMonitor, and the helpers then return null instead of throwing.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ButtonIcons
{
	protected ImageIcon printIcon;
	protected ImageIcon deleteIcon;
	protected ImageIcon addIcon;
	protected ImageIcon editIcon;
	protected ImageIcon openIcon;
	protected ImageIcon refreshIcon;
	protected ImageIcon searchIcon;
	protected ImageIcon homeIcon;

	/**
	 * Holds the decoded strings. Indices 0 to 7 are the icon names read by the constructor, and
	 * index 8 is the resource path prefix.
	 */
	private static final String[] strings;

	static
	{
		// Decodes the packed strings: each chunk is prefixed by its length, the first one by a fixed length
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 6;
		int key = 12;
		boolean lastPart = false;
		// pos starts at -1 and is advanced before each read, so the next read steps past the
		// length character that pos += chunkLength lands on.
		int pos = -1;
		int[] mask = { 86, 91, 89, 112, 63, 87, 122 };
		for ( ;; )
		{
			pos++;
			char[] chars = packed.substring( pos, Math.min(pos + chunkLength, packed.length()) ).toCharArray();
			for ( int k = 0; k < chars.length; k++ )
				chars[k] = (char) ( chars[k] ^ ( key ^ mask[k % 7] ) );
			decoded[count++] = new String( chars ).intern();
			pos += chunkLength;
			if ( pos < packedLength )
			{
				chunkLength = packed.charAt( pos );
				continue;
			}
			// Decoding runs in two passes. When the first packed string is used up, it is replaced
			// by the second, with its own first-chunk length and key. lastPart stops the loop
			// after that second pass.
			if ( lastPart )
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 13;
			key = 76;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
	}
	
	public static ImageIcon getSharedHomeIcon()
	{
		return  getInstance().getHomeIcon();
	}
	
	public static ImageIcon getSharedSearchIcon()
	{
		return  getInstance().getSearchIcon();
	}

	public ImageIcon getHomeIcon()
	{
		return homeIcon;
	}
	
	public ImageIcon getSearchIcon()
	{
		return searchIcon;
	}
	
	public static ImageIcon getSharedOpenIcon()
	{
		return  getInstance().getOpenIcon();
	}
	
	public static ImageIcon getSharedRefreshIcon()
	{
		return  getInstance().getRefreshIcon();
	}
	
	public ImageIcon getOpenIcon()
	{
		return openIcon;
	}
	
	public ImageIcon getRefreshIcon()
	{
		return refreshIcon;
	}
	
	public static ImageIcon getSharedEditIcon()
	{
		return  getInstance().getEditIcon();
	}
	
	public static ImageIcon getSharedAddIcon()
	{
		return  getInstance().getAddIcon();
	}
	
	public static ImageIcon getSharedDeleteIcon()
	{
		return  getInstance().getDeleteIcon();
	}
	
	public static ImageIcon getSharedPrintIcon()
	{
		return  getInstance().getPrintIcon();
	}

	public ImageIcon getEditIcon()
	{
		return editIcon;
	}
	
	public ImageIcon getDeleteIcon()
	{
		return deleteIcon;
	}
	
	public ImageIcon getAddIcon()
	{
		return addIcon;
	}
	
	public ImageIcon getPrintIcon()
	{
		return printIcon;
	}

	protected ButtonIcons()
	{
		try
		{
			String[] s = strings;
			// The indices are not in field order: home is 0, edit 1, add 2, search 3, print 4,
			// open 5, refresh 6 and delete 7.
			openIcon = ButtonIcons.loadIcon( s[5] );
			refreshIcon = ButtonIcons.loadIcon( s[6] );
			searchIcon = ButtonIcons.loadIcon( s[3] );
			homeIcon = ButtonIcons.loadIcon( s[0] );
			printIcon = ButtonIcons.loadIcon( s[4] );
			deleteIcon = ButtonIcons.loadIcon( s[7] );
			addIcon = ButtonIcons.loadIcon( s[2] );
			editIcon = ButtonIcons.loadIcon( s[1] );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	protected static ButtonIcons instance;
	public static ButtonIcons getInstance()
	{
		try
		{
			if ( instance == null )
			{
				instance = new ButtonIcons();
			}
			return instance;
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves filename relative to the decoded prefix through Class.getResource, which returns
	 * null when no such resource exists. Any exception is reported and also yields null.
	 */
	public static URL findResource( String filename )
	{
		URL ans = null;
		try
		{
			String fname = strings[8];
			ans = ButtonIcons.class.getResource( fname + filename );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return ans;
	}

	/**
	 * Returns the button after adding it to the layout, or null if building or adding fails.
	 */
	public static JButton addButtonToLayout( LinearLayoutWidget rsl, ButtonKind bd, String tip, ActionListener listener )
	{
		JButton ans = null;
		try
		{
				ans = ButtonIcons.createButton( bd, tip, listener );
				rsl.addComponent( ans, 0 );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			ans = null;
		}
		return ans;
	}

	public static JButton addButtonToLayout( LinearLayoutWidget rsl, ButtonKind bd, ActionListener listener )
	{
		JButton ans = null;
		try
		{
			ans = ButtonIcons.createButton( bd, listener );
			rsl.addComponent( ans, 0 );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			ans = null;
		}
		return ans;
	}

	public static JButton addButtonToToolBar( JToolBar tb, ButtonKind bd, String tip, ActionListener listener )
	{
		JButton ans = null;
		try
		{
			ans = ButtonIcons.createButton( bd, tip, listener );
			tb.add( ans );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			ans = null;
		}
		return ans;
	}
	
	public static JButton addButtonToToolBar( JToolBar tb, ButtonKind bd, ActionListener listener )
	{
		JButton ans = null;
		try
		{
			ans = ButtonIcons.createButton( bd, listener );
			tb.add( ans );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			ans = null;
		}
		return ans;
	}

	/**
	 * Unlike the cached instance icons, createIcon and createImage load a new image from the
	 * ButtonKind's Bitmap name on every call.
	 */
	public static ImageIcon createIcon( ButtonKind bd )
	{
		ImageIcon x = null;
		try
		{
			URL url = ButtonIcons.findResource( bd.Bitmap );
			x = new ImageIcon( url );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return x;
	}
	
	public static Image createImage( ButtonKind bd )
	{
		Image i = null;
		try
		{
			URL url = ButtonIcons.findResource( bd.Bitmap );
			i = new ImageIcon( url ).getImage();
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return i;
	}
	
	public static ImageIcon loadIcon( String bmName )
	{
		ImageIcon ice = null;
		try
		{
			URL url = ButtonIcons.findResource( bmName );
			ice = new ImageIcon( url );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return ice;
	}

	public static JButton createButton( ButtonKind bd, ActionListener listener )
	{
		JButton b = null;
		try
		{
			b = buildButton( bd.Bitmap, bd.DefaultText, bd.ToolTip, listener );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return b;
	}
	
	/**
	 * Same as the other createButton, but the given tooltip replaces the ButtonKind's ToolTip.
	 */
	public static JButton createButton( ButtonKind bd, String toolTip, ActionListener listener )
	{
		JButton b = null;
		try
		{
			b = buildButton( bd.Bitmap, bd.DefaultText, toolTip, listener );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return b;
	}
	
	/**
	 * If the icon resource is found, the button shows that icon and uses dText as its description.
	 * It also shows dText as text only when GraphicsStyles.getStrings() is null, which happens
	 * only after setStrings(null). By default, therefore, a button with an icon has no text. If
	 * the resource is missing, the button shows dText as text alone. A null dText becomes an empty
	 * string, and a null listener or tip is skipped.
	 */
	public static JButton buildButton( String iconName, String dText, String tip, ActionListener listener )
	{
		JButton ans = null;
		String[] s = GraphicsStyles.getStrings();
		try
		{
			String altText = dText == null ? "" : dText;
			URL imgURL = ButtonIcons.findResource( iconName );
			ans = new JButton();
			if ( imgURL != null )
			{
				ans.setIcon( new ImageIcon( imgURL, altText ) );
				if ( s == null )
					ans.setText( altText );
			}
			else
				ans.setText( altText );
			if ( listener != null )
				ans.addActionListener( listener );
			if ( tip != null )
				ans.setToolTipText( tip );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			ans = null;
		}
		return ans;
	}
}
