/*
 * Checks one operating system environment variable and shows a message dialog when it is unset. A
 * static initializer builds a private string table once at class load. checkEnvironmentVariable
 * takes both the variable name and the message pieces from that table.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/**
 * Java methods that check for operating system environment variables. 
 * 
 */
public class EnvironmentChecker {
	
	/**
	 * Six entries, filled only by the static initializer below.
	 */
	private static final String[] strings;

	// Decode the string table
	static {
		String[] decoded = new String[6];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int key = 15;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String value = new String(chars).intern();
						// A pass of -1 marks the first source. When it runs out, the loop switches
						// to a second source, key and chunk length with pass 0, then publishes the
						// table.
						switch (currentPass) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0016';
								position = -1;
								break;
						}
						key = 5;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						pass = 0;
						break;
					}
					char original = chars[charIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 82;
							break;
						case 1:
							mask = 96;
							break;
						case 2:
							mask = 91;
							break;
						case 3:
							mask = 48;
							break;
						case 4:
							mask = 121;
							break;
						case 5:
							mask = 76;
							break;
						default:
							mask = 34;
							break;
					}
					// Each character is XORed with the current key combined with one of seven
					// masks, chosen by its index modulo 7.
					chars[charIndex] = (char) (original ^ (currentKey ^ mask));
					charIndex++;
				}
			}
		}
	}

	
    /**
     * Check for the required operating system environment variable and show a pop-up dialog mentioning name if no value is found.
     */

	public static boolean checkEnvironmentVariable(String name) {
		boolean anwser=true;
		try {
			// The variable looked up comes from the table; the name argument appears only in the
			// dialog text.
			String value=System.getenv(strings[0]);
			if(value==null) {
				anwser=false;
				StringBuilder sb=new StringBuilder();
				sb.append(strings[1]);
				sb.append(strings[2]+name+strings[5]);
				sb.append(strings[4]);
				sb.append(strings[3]);
				JOptionPane.showMessageDialog(null,sb.toString());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return anwser;
	}


	
}
