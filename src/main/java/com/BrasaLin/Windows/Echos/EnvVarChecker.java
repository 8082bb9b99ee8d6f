/*
 * Checks that an environment variable is set and, if it is not, tells the user in a message dialog
 * and reports false.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvVarChecker
{
  /**
   * The variable looked up is a fixed key from decodedStrings; name appears only inside the
   * message text. ok starts true and stays true if getenv throws, since the exception is only
   * recorded.
   */
  public static boolean requireEnvVar(String name)
  {
    boolean ok = true;
    try
    {
      String s = System.getenv(decodedStrings[5]);
      if (s == null)
      {
        ok = false;

          // The message is assembled from five fixed pieces with name in the middle;
          // showMessageDialog with a null parent blocks until the user dismisses it.
          StringBuilder sb = new StringBuilder();
          sb.append(decodedStrings[0]);
          sb.append(decodedStrings[1] + name + decodedStrings[4]);
        sb.append(decodedStrings[3]);
        sb.append(decodedStrings[2]);

        JOptionPane.showMessageDialog(null, sb.toString());
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return ok;
  }
  
  private static final String[] decodedStrings;
  
  // Strings are stored in two blocks of length-prefixed chunks; every character is XOR-masked
  static
  {
    // Uses the same two-block chunk walk as the dialog class but with its own seeds, first chunk
    // lengths and mask table; results are stored in order into the array requireEnvVar indexes.
    String[] results = new String[6];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 40;
    int pos = -1;
    int seed = 100;
    boolean secondBlock = false;
    while (true)
    {
      pos++;
      char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
          case 0: mask = 15; break;
          case 1: mask = 81; break;
          case 2: mask = 116; break;
          case 3: mask = 43; break;
          case 4: mask = 81; break;
          case 5: mask = 72; break;
          default: mask = 48; break;
        }
        chars[n] = (char) (chars[n] ^ (seed ^ mask));
      }
      results[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength)
      {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock)
      {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 64;
      pos = -1;
      seed = 7;
      secondBlock = true;
    }
    decodedStrings = results;
  }
}
