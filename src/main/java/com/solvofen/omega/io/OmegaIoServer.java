package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * @purpose: Java wrapper to start, stop and run the native Omega I/O server.
 */
public class OmegaIoServer implements IPluginConfigService
{
	protected boolean ready = false;

	/**
	 * The default constructor for the Omega I/O server. The native library is loaded once by the static initializer.
	 */
	public OmegaIoServer()
	{
		try {

			System.out.println(strings[0]);

			ready = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Starts (or restarts) the Omega I/O library.
	 */

	@Override
	public boolean start()
	{
		try {

			if (!ready)
				return false;

			// Start the server through the native call.
			int ret = start0();

			if (ret != 1) {
				return false;
			}

			return true;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	/**
	 * Stops the omega server thingy.
	 */
	@Override
	public boolean stop()
	{
		try {

			if (!ready)
				return false;

			// Stop the server through the native call.
			int ret = stop0();

			if (ret != 1) {
				return false;
			}

			return true;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	/**
	 * Checks the server by starting, running and stopping it once.
	 */
	public boolean checkConfig()
	{
		try {

			if (!ready)
				return false;

			// Start the server to usher in all incoming connections.
			if (!start())
				return false;

			// Run the server to set up a connections.
			if (!run())
				return false;

			// Stop the server after the test.
			if (!stop())
				return false;

			return true;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	/**
	 * Stops then starts the Omega thingy.
	 */
	@Override
	public boolean reset()
	{
		try {

			if (!ready)
				return false;

			stop();

			return start();

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	/**
	 * Tells the Omega server to run through the native call.
	 */
	@Override
	public boolean run()
	{
		try {

			if (!ready)
				return false;

			// Run the server through the native call.
			int ret = run0();

			if (ret != 1) {
				return false;
			}

			return true;

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	private static native int start0() throws Exception;
	private static native int stop0() throws Exception;
	private static native int run0() throws Exception;


	private static final String strings[];


	/**
	 * Refractions held by the omega server.
	 */
	private static com.BrasaLin.Refraction.RefractionSession refractions[];
	/**
	 * Sets the refractions held by the omega server.
	 */
	public static void setRefractions(com.BrasaLin.Refraction.RefractionSession[] refractions) { OmegaIoServer.refractions = refractions; }
	/**
	 * Gets the refractions held by the omega server.
	 */
	public static com.BrasaLin.Refraction.RefractionSession[] getRefractions() { return refractions; }

	/**
	 * Decodes the string table from two encoded blocks, then loads the native library.
	 */
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		setRefractions(new RefractionSession[5]);
		String data = "";
		int dataLength = ""
				.length();
		int chunkLength = 38;
		int position = -1;
		int key = 120;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 12;
						break;
					case 2:
						mask = 56;
						break;
					case 3:
						mask = 66;
						break;
					case 4:
						mask = 70;
						break;
					case 5:
						mask = 82;
						break;
					default:
						mask = 19;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				// Each following chunk length is stored in the data itself.
				chunkLength = data.charAt(position);
				continue;
			}
			if (!secondBlock) {
				data = "";
				dataLength = ""
						.length();
				chunkLength = 52;
				position = -1;
				key = 44;
				secondBlock = true;
				continue;
			}
			break;
		}
		strings = decoded;
		System.out.println(strings[2]);
		System.loadLibrary(strings[4] + strings[1]);
		System.out.println(strings[3]);
	}
}
