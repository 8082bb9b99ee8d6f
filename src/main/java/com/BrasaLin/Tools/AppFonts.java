/*
 * Supplies the application's fonts: seven fixed static fonts built at class load from names
 * decoded in the static block, plus fonts sized relative to the main frame's font. These relative
 * fonts come from a single lazily created instance. getFont passes a size offset to deriveFont,
 * which returns a cached font or builds and caches one. The base font is read only once, when the
 * instance is created, so the application frame should exist before the first getFont call.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

public class AppFonts
{
	public static final Font tinyFont, smallFont, mediumFont, largeFont, xLargeFont, hugeFont, altSmallFont;
	
	protected HashMap<HashKey_Integer, Font> fontsBySize = new HashMap<HashKey_Integer, Font>();
	
	/**
	 * Reused probe for cache lookups, so a cache hit allocates no key.
	 */
	protected HashKey_Integer sizeKey = new HashKey_Integer( 0 );

	protected Font baseFont;
	
	static
	{
		// Decodes the packed font names: each chunk is prefixed by its length, the first one by a fixed length
		String[] s = new String[3];
		int sdx = 0;
		String ss = "";
		int si = ss.length();
		int sl = 9;
		int x = -1;
		int[] mask = { 57, 67, 38, 126, 86, 86, 63 };
		for ( ;; )
		{
			x++;
			char[] c = ss.substring( x, Math.min(( x + sl ), ss.length()) ).toCharArray();
			for ( int i = 0; i < c.length; ++i )
			{
				// Each character is XORed with 79 combined with a mask entry; the mask index
				// restarts at every chunk.
				c[i] = (char) ( c[i] ^ ( 79 ^ mask[i % 7] ) );
			}
			String heal = new String( c ).intern();
			s[sdx++] = heal;
			if ( ( x += sl ) < si )
			{
				sl = ss.charAt( x );
			}
			else
				break;
		}
		// tinyFont and altSmallFont each use their own decoded name, while the other five share
		// the second name at sizes 10 to 20.
		tinyFont = new Font( s[0], Font.PLAIN, 10 );
		smallFont = new Font( s[1], Font.PLAIN, 10 );
		mediumFont = new Font( s[1], Font.PLAIN, 12 );
		largeFont = new Font( s[1], Font.PLAIN, 14 );
		xLargeFont = new Font( s[1], Font.PLAIN, 16 );
		hugeFont = new Font( s[1], Font.PLAIN, 20 );
		altSmallFont = new Font( s[2], Font.PLAIN, 10 );
	}
	
	protected AppFonts()
	{
		try
		{
			JFrame frame = SharedApplicationData.singleton().appFrame();
			baseFont = frame.getFont();
			fontsBySize.put( new HashKey_Integer( 0 ), baseFont );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
	
	public static Font getFont( int size )
	{
		Font f = null;
		try
		{
			f = getInstance().deriveFont( size );
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return f;
	}
	
	/**
	 * size is an offset added to the base point size. With a 12-point base, deriveFont(4) builds a
	 * 16-point font of the same name and style and caches it under 4. deriveFont(0) returns the
	 * base font seeded by the constructor. Any exception yields the base font.
	 */
	protected Font deriveFont( int size )
	{
		Font f = baseFont;
		try
		{
			sizeKey.value = size;
			if ( fontsBySize.containsKey( sizeKey ) )
				f = fontsBySize.get( sizeKey );
			else
			{
				f = new Font( baseFont.getName(), baseFont.getStyle(), baseFont.getSize() + size );
				// A new key is stored because the probe's value is overwritten by the next lookup.
				HashKey_Integer k = new HashKey_Integer( size );
				fontsBySize.put( k, f );
			}
		}
		catch ( Exception e )
		{
			ExceptionMonitor.add( e );
			f = baseFont;
		}
		return f;
	}
	
	protected static AppFonts instance;
	public static AppFonts getInstance()
	{
		try
		{
			if ( instance == null )
			{
				instance = new AppFonts();
			}
			return instance;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return null;
	}
}
