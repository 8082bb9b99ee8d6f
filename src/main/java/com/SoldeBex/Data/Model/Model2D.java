package com.SoldeBex.Data.Model;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model2D
{
	public double origin_x = 0.0;

	public double origin_y = 0.0;

	public double bin_size_x = 25.0;

	public double bin_size_y = 25.0;

	public double angle = 0.0;

	protected double bin_x;

	protected double bin_y;

	protected double cos;

	protected double sin;

	public Range_Double x_range;

	public Range_Double y_range;

	public Model2D()
	{
		this.x_range = new Range_Double();
		this.y_range = new Range_Double();
		this.computeInternals(true);
		this.prepareRangeFinder();
	}

	public double worldX;

	public double worldY;

	public double rangeX;

	public double rangeY;

	public int binIndexX;

	public int binIndexY;

	public static final String extraKey;

	public static final String originXKey;

	public static final String originYKey;

	public static final String binSizeXKey;

	public static final String binSizeYKey;

	public static final String angleKey;

	public void prepareRangeFinder()
	{
		do
		{
			x_range.clearRange();
			y_range.clearRange();
		}
		while (false);
	}

	public void addToRangeFinder(double x_in, double y_in)
	{
		do
		{
			try
			{
				setWorldLocation(x_in, y_in);
				x_range.expandRange(rangeX);
				y_range.expandRange(rangeY);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		while (false);
	}

	public void addToRangeFinder(double x_in, double y_in, double binSize_in)
	{
		do
		{
			addToRangeFinder(x_in - binSize_in, y_in - binSize_in);

			addToRangeFinder(x_in - binSize_in, y_in + binSize_in);

			addToRangeFinder(x_in + binSize_in, y_in - binSize_in);

			addToRangeFinder(x_in + binSize_in, y_in + binSize_in);
		}
		while (false);
	}

	@Override
	public Model2D clone()
	{
		Model2D model2D_fry = new Model2D();
		do
		{
			model2D_fry.origin_x = this.origin_x;
			model2D_fry.origin_y = this.origin_y;
			model2D_fry.bin_size_x = this.bin_size_x;
			model2D_fry.bin_size_y = this.bin_size_y;
			model2D_fry.angle = this.angle;
			model2D_fry.computeInternals(true);
		}
		while (false);
		return model2D_fry;
	}

	/**
	 * Gets angle
	 * 
	 * @return angle
	 */
	public double angle()
	{
		return angle;
	}

	/**
	 * Sets angle
	 * 
	 * @param angle_in
	 */
	public void setAngle(double angle_in)
	{
		this.angle = angle_in;
		this.computeInternals(true);
	}

	public void setBinSize(double sx_in, double sy_in)
	{
		do
		{
			bin_size_x = sx_in;
			bin_size_y = sy_in;
			computeInternals(true);
		}
		while (false);
	}

	/**
	 * Gets Y bin_size
	 * 
	 * @return Y bin_size
	 */
	public double binSizeY()
	{
		return bin_size_y;
	}

	/**
	 * Gets X bin_size
	 * 
	 * @return X bin_size
	 */
	public double binSizeX()
	{
		return bin_size_x;
	}

	public void setOrigin(double x_in, double y_in)
	{
		this.origin_x = x_in;
		this.origin_y = y_in;
		computeInternals(true);
	}

	/**
	 * Gets X origin
	 * 
	 * @return X origin
	 */
	public double originX()
	{
		return origin_x;
	}

	/**
	 * Gets Y origin
	 * 
	 * @return Y origin
	 */
	public double originY()
	{
		return origin_y;
	}

	public void read(RandomAccessFile f_in) throws Exception
	{
		int wear = Model3D_CoordinateConversion.modeFlag();
		do
		{
			try
			{
				int version = f_in.readInt();

				try
				{
					int moduleID = 1000923;
					if (moduleID != version)
					{
						throw new Exception(strings[6]);
					}
				}
				catch (Exception exception)
				{
					throw pass_exception(exception);
				}

				version = f_in.readInt();

				do
				{
					try
					{
						if (version == 1000)
						{
							try
							{
								origin_x = f_in.readDouble();
								origin_y = f_in.readDouble();
								bin_size_x = f_in.readDouble();
								bin_size_y = f_in.readDouble();
								this.angle = f_in.readDouble();
								computeInternals(true);

								if (wear == 0)
								{
									break;
								}
							}
							catch (Exception exception)
							{
								throw pass_exception(exception);
							}
						}
					}
					catch (Exception exception)
					{
						throw pass_exception(exception);
					}
					throw new Exception(strings[0]);
				}
				while (false);

			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
				throw exception;
			}
		}
		while (false);
	}

	public void save(RandomAccessFile f_in_out)
	{
		do
		{
			try
			{
				int version = 1000923; // Format marker.
				f_in_out.writeInt(version);

				version = 1000; // Format version.
				f_in_out.writeInt(version);

				if (version == 1000)
				{
					f_in_out.writeDouble(origin_x);
					f_in_out.writeDouble(origin_y);
					f_in_out.writeDouble(bin_size_x);
					f_in_out.writeDouble(bin_size_y);
					f_in_out.writeDouble(angle);
				}
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void save(String fileName_in)
	{
		do
		{
			try
			{
				ParameterTree pt = new ParameterTree();

				pt.double_put(strings[3], origin_x);

				pt.double_put(strings[1], origin_y);

				pt.double_put(strings[4], bin_size_x);

				pt.double_put(strings[7], bin_size_y);

				pt.double_put(strings[2], this.angle);

				pt.save(fileName_in);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void read(String fileName_in)
	{
		do
		{
			try
			{
				ParameterTree pt = new ParameterTree();

				pt.read(fileName_in);

				this.origin_x = pt.double_get(originXKey, 0.0);

				this.origin_y = pt.double_get(originYKey, 0.0);

				this.bin_size_x = pt.double_get(binSizeXKey, 0.0);

				this.bin_size_y = pt.double_get(binSizeYKey, 0.0);

				this.angle = pt.double_get(angleKey, 0.0);

				computeInternals(true);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void computeInternals(boolean resetRangeFinder_in)
	{
		do
		{
			try
			{
				cos = Math.cos(angle);

				sin = Math.sin(angle);

				bin_x = 1.0 / bin_size_x;

				bin_y = 1.0 / bin_size_y;

				if (resetRangeFinder_in)
				{
					prepareRangeFinder();
				}
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

	public void setWorldLocation(double world_x_in, double world_y_in)
	{
		do
		{
			try
			{
				worldX = world_x_in;

				worldY = world_y_in;

				double xr = worldX - origin_x;

				double yr = worldY - origin_y;

				rangeX = cos * xr + sin * yr;

				rangeY = cos * yr - sin * xr;

				binIndexX = (int) Math.round(rangeX * bin_x);

				binIndexY = (int) Math.round(rangeY * bin_y);
			}
			catch (Exception exception)
			{
				ExceptionMonitor.add(exception);
			}
		}
		while (false);
	}

    private static Exception pass_exception(Exception e)
    {
        return e;
    }
	
	private static final String[] strings;

	// Decodes the string table used by this class and sets the key constants from it.
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		outer: while (true)
		{
			int seed = 58;
			position++;
			String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
			int phase = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 69;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 87;
						break;
					case 4:
						mask = 15;
						break;
					case 5:
						mask = 52;
						break;
					default:
						mask = 42;
						break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				switch (phase)
				{
				case 0:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}
					strings = decoded;
					originYKey = strings[11];
					binSizeYKey = strings[5];
					binSizeXKey = strings[9];
					extraKey = strings[8];
					angleKey = strings[10];
					originXKey = strings[12];
					break outer;
				default:
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0007';
					position = -1;
					break;
				}
				seed = 52;
				position++;
				chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
				phase = 0;
			}
		}
	}
}
