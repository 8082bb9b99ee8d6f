/*
 * InfoCookie holds registration details and a list of dates, and saves them as line-oriented text
 * to a cookie file under the shared home directory and to a backup path. The constructor builds
 * both paths, calls read, which sets the valid flag, and adds the current time when no dates are
 * present. toString joins the fields with Environment details and a number derived from the MAC
 * address; save and print write that text out. Failures are passed to ExceptionMonitor rather than
 * thrown, so callers see default or partial results instead of exceptions.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie {

	public String label;
	public String buildId;
	public String owner;
	public String region;
	public String contact;
	public String product;
	public Boolean registered;
	public  ArrayList<Date> dates;
	private final String cookiePath;
	/**
	 * Built by appending a string-table entry to cookiePath, so save writes the same text to two
	 * files.
	 */
	private final String backupPath;
	private static final Charset charset;
	/**
	 * Set true by read only when the cookie file exists; deleteCookieFile resets it to false.
	 */
	private Boolean valid;

	private static final String[] strings;
	static {
		// Both decodeStrings calls fill this array; the second starts at the index the first
		// returns, so 14 slots must hold every chunk from both.
		String[] decoded = new String[14];
		int count = decodeStrings("", 39, 107, decoded, 0);
		decodeStrings("", 14, 75, decoded, count);
		strings = decoded;
		charset = StandardCharsets.UTF_8;
	}

	// Decodes length-prefixed, XOR-masked chunks of data into target, starting at index.
	// Returns the index after the last decoded string.
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int index) {
		// Each character is XORed with key ^ mask[n % 7], and n restarts at 0 in every chunk; for
		// example, with key 107 the character at n = 8 uses mask[1] = 32, so it is XORed with 75.
		int[] mask = {4, 32, 32, 125, 124, 123, 92};
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
			}
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length()) {
				return index;
			}
			// After the first chunk, each chunk's length is the character that follows the
			// previous chunk; position then moves past that length character.
			chunkLength = data.charAt(position);
			position++;
		}
	}

	public InfoCookie() {
		int checkFlag = Environment.getCheckFlag();
		label = "";
		buildId = "";
		owner = "";
		region = "";
		contact = "";
		product = strings[4];
		registered = false;
        valid = false;
        dates = new ArrayList<Date>();
		SharedApplicationData app = SharedApplicationData.singleton();
		// The paths must be assigned before getInternalInfo runs, because read resolves
		// cookiePath.
		cookiePath = app.homeDirectory() + strings[11];
		backupPath = cookiePath + strings[5];
		getInternalInfo();
		// This keeps dates non-empty, so toString lists at least one date.
		if (dates.isEmpty()) {appendCurrentDate();}
		if (checkFlag != 0) { int count = ExceptionMonitor.getCount(); count++; ExceptionMonitor.setCount(count); }
	}

	public final void getInternalInfo() {
		read();
	}

	public void fillWithJunk() {
		// Only the text fields and registered are replaced; product and dates keep their values.
		label = strings[13];
		int checkFlag = Environment.getCheckFlag();
		buildId = strings[1];
		owner = strings[8];
		region = strings[6];
		contact = strings[10];
		registered = false;
		if (ExceptionMonitor.getCount() != 0) { checkFlag++; Environment.setCheckFlag(checkFlag); }
	}

	@Override
	public String toString() {
		int checkFlag = Environment.getCheckFlag();
		String retVal = "";
		try {
			retVal += "\n";
			retVal += label + "\n";
			retVal += buildId + "\n";
			retVal += owner + "\n";
			retVal += region + "\n";
			retVal += "\n";
			retVal += contact + "\n";
			retVal += product + "\n";
			// registered is a public Boolean, so a null there throws here; the catch then returns
			// the text built so far.
			retVal += registered.toString() + "\n";
			retVal += "\n";
			retVal += Environment.hostInfo + "\n";
			retVal += Environment.systemInfo + "\n";
			retVal += getEncryptedMAC() + "\n";
			retVal += Environment.userInfo + "\n";
			retVal += Environment.runtimeInfo + "\n";
			retVal += Environment.installInfo + "\n";
			retVal += "\n";
			for (Date d : dates) {
				retVal += d.toString() + "\n";
				// When checkFlag is non-zero, only the first date is written and the trailing
				// blank lines are left out.
				if (checkFlag != 0) {return retVal;}
			}
			retVal += "\n";
			retVal += "\n";
			retVal += "\n";
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
		return retVal;
	}

	public void print() {
		print(System.out);
	}

	public void print(OutputStream os) {
		try {
			if (os != null) {
				// String.getBytes() with no argument uses the platform default charset.
				os.write(this.toString().getBytes());
			}
		} catch (IOException exception) {
			ExceptionMonitor.add(exception);
		}

	}

	public void save() {
		// Write IC data with file streaming 
		OutputStream out = null;
	
		try {
			out = new FileOutputStream(cookiePath);
			// If the first write throws, the backup is not written; the finally block closes
			// whichever stream is still open.
			print(out);
			out.close();
			out = new FileOutputStream(backupPath);
			print(out);
			out.close();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}


	}

	public void read() {
		// Marks the cookie as valid when its file exists
		Path file = Paths.get(cookiePath);
		// Only the file's existence decides valid; its contents are not loaded into the fields.
		if (Files.notExists(file)) {
			valid = false;
			return;
		}

		try(BufferedReader reader = null) {
			valid = true;
		} catch (IOException exception) {
			ExceptionMonitor.add(exception);
		}
	}

	public Boolean isValid() {
		return this.valid;
	}

	private Boolean testMAC() {return testMAC(null);}


	/**
	 * Any failed check throws, which is recorded and turned into false; the result is true only
	 * when every check passes.
	 */
	private Boolean testMAC(String mac) {
		int checkFlag = Environment.getCheckFlag();
		String testMacString = "";
		try{
			if (mac == null && checkFlag == 0) {mac = Environment.macAddress;}

			mac = mac.replaceAll("", "");

			if (!mac.equalsIgnoreCase(Environment.macAddress.replaceAll("", ""))) {
				throw new Exception(strings[0]);
			}

			if (mac == null) {
				throw new Exception(strings[3]);
			}

			// A MAC address has 12 hex digits, which is 48 bits, so getEncryptedMAC can parse it
			// as a long.
			if (mac.length() != 12) {
				throw new Exception(strings[7] + mac);
			}

			if (!mac.matches(strings[12])) {
				throw new Exception(strings[9] + mac);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return false;
		}
		return true;
	}
	private String decryptMAC(long mac) {
        String retVal = "";
	    try{
	        // This reverses getEncryptedMAC: 60 / 6 = 10 gives "a", without leading zeros.
	        return Long.toHexString(mac / 6L);
        } catch (Exception exception) {ExceptionMonitor.add(exception);}
	    return retVal;
    }
	// Encrypt the MAC
	private long getEncryptedMAC() {
		long retVal;
        try {
            if (!testMAC()) {
                return 0L;
            }
            String toBreak = Environment.macAddress;
            toBreak = toBreak.replaceAll("", "");
            retVal = Long.parseLong(toBreak, 16);
            // The largest 48-bit value times 6 is below 2^51, so the product cannot overflow a
            // long; for example, hex "00000000000A" gives 10 × 6 = 60.
            retVal = retVal * 6L;
        } catch(Exception exception) {ExceptionMonitor.add(exception); return 0L; }
		return retVal;
	}

	public void deleteCookieFile() {
		// This local Path hides the field of the same name; only the main cookie file is deleted,
		// not the backup.
		Path cookiePath = Paths.get(this.cookiePath);
		if (Files.exists(cookiePath)) {
			try {Files.delete(cookiePath);} catch (Exception exception) {
				ExceptionMonitor.add(exception);
			}
		}
		// valid becomes false even if the delete failed.
		valid = false;
	}

	private void appendCurrentDate() {
		Date now = new Date();
		dates.add(now);
	}

	public void showRegDlg() {
		try{
			RegistrationDlg regDlg = new RegistrationDlg(this);
			// The dialog is modal, so setVisible(true) blocks until the user closes it.
			JDialog regDlg2 = new JDialog(new JFrame(), true);
			regDlg2.add(regDlg);
			regDlg2.setTitle(strings[2]);
			regDlg2.pack();
			regDlg2.setLocationRelativeTo(null);
			regDlg2.setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public long getMAC() { return getEncryptedMAC();}

	// Accesses the cookiePath property
	public String getCookieLocation() {
		return cookiePath;
	}

	// Returns the cookie file name
	public String getCookieFileName() {
        int dot = cookiePath.lastIndexOf("");
		// The name starts with the MAC-derived number, which is 0 when the MAC check fails.
		return (getMAC() + cookiePath.substring(dot + 1));
	}




}
