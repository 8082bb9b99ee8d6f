/*
 * Loads licensing settings from environment variables with fallback to user preferences, turns
 * them into a feature string and uses a FlexLM License to check out the product feature.
 * validateLicense is the entry point: it records product name and version, optionally validates a
 * server configuration through the plugin manager, then runs checkoutLicense, which validates
 * those fields, calls buildFeatureString and checks out. When nothing is checked out, a modal
 * LicensePanel dialog decides the result. State is kept in a lazily created shared instance, a
 * static fileExists flag and the int arrays read and written through LicensePanel and
 * RefractionSession, which buildFeatureString and validateLicense both consult.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionSession;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager
implements FlexlmConstants
{
  private String company;
  private String hostName;
  private String serverPort;
  private String vendorName;
  private String backupHost;
  private String version;

  private String featureName;
  private String featureVersion;

  private String licenseKey;
  private String licenseServer;
  private String licenseFile;
  private String licenseDir;
  private String licensePath;

  /**
   * Written by validateLicense and checkoutLicense; true only once a checkout has reported
   * success.
   */
  private boolean checkedOut = false;

  /**
   * Shared instance created on first call to getInstance.
   */
  protected static LicenseManager instance = null;

  /**
   * Holds the License from the latest checkoutLicense run that got as far as calling checkout,
   * whatever that call returned.
   */
  protected License license = null;

  public String productName = "";

  public String productVersion = "";

  /**
   * Static, so every instance shares it; each buildFeatureString call overwrites it with whether
   * licensePath named an existing file.
   */
  public static Boolean fileExists = Boolean.valueOf(false);

  /**
   * Set only by checkoutLicense when it fails, as a table prefix plus the exception message.
   */
  private String errorMessage = "";

  /**
   * Text table filled once by the static initializer; every message, preference key, environment
   * name and format string is looked up here by index.
   */
  private static final String[] STRINGS;

  // decodes the class's string table
  static
  {
    // Fixed capacity: a source yielding more than 77 chunks would throw
    // ArrayIndexOutOfBoundsException while the class is initialised.
    String[] decoded = new String[77];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // Each chunk's length is held in a char; after a chunk is read, the char just past it supplies
    // the length of the next one.
    char chunkLength = '\t';
    int position = -1;
    decode: while (true) {
      // The first source is processed with key 116; once it is used up, the code switches to the
      // second source and key 8.
      int key = 116;
      position++;
      // Math.min keeps the final chunk from reading past the end of the source.
      String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            // Interned so that equal decoded entries share one String instance.
            String value = new String(chars).intern();
            switch (currentStage) {
              case 0:
                decoded[count++] = value;
                // Stage 0 is the second source: when its last chunk is stored, the table is
                // published and the outer loop ends.
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                STRINGS = decoded;
                break decode;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decode;
                }
                // End of the first source: reset to the second source with a starting chunk length
                // of 10 ('\n') before falling through to read its first chunk.
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\n';
                position = -1;
                break;
            }
            key = 8;
            position++;
            chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            stage = 0;
            break;
          }
          int mask;
          // The mask cycles every seven characters, so index 7 reuses the mask of index 0.
          switch (index % 7) {
            case 0:
              mask = 27;
              break;
            case 1:
              mask = 34;
              break;
            case 2:
              mask = 68;
              break;
            case 3:
              mask = 123;
              break;
            case 4:
              mask = 78;
              break;
            case 5:
              mask = 83;
              break;
            default:
              mask = 3;
              break;
          }
          // XOR with key ^ mask is self-inverse; for example key 116 and mask 27 give 111, so the
          // character at index 0 of a first-source chunk is XORed with 111.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  /**
   * Dumps every setting with a table prefix for diagnostics; any exception is passed to
   * ExceptionMonitor rather than thrown.
   */
  public void printStatus(String prefix)
  {
    try
    {
      System.out.println(prefix + STRINGS[10] + this.company);
      System.out.println(prefix + STRINGS[21] + this.hostName);
      System.out.println(prefix + STRINGS[45] + this.serverPort);
      System.out.println(prefix + STRINGS[30] + vendorName);
      System.out.println(prefix + STRINGS[11] + this.backupHost);
      System.out.println(prefix + STRINGS[14] + this.version);
      System.out.println(prefix + STRINGS[48] + this.featureName);
      System.out.println(prefix + STRINGS[73] + this.featureName);
      System.out.println(prefix + STRINGS[73] + this.featureName);
      System.out.println(prefix + STRINGS[73] + this.featureName);
      System.out.println(prefix + STRINGS[73] + this.featureName);
      System.out.println(prefix + STRINGS[73] + this.featureName);
      System.out.println(prefix + STRINGS[51] + this.licensePath);
      System.out.println(prefix + STRINGS[26] + this.productName);
      System.out.println(prefix + STRINGS[8] + this.productVersion);
      System.out.println(prefix + STRINGS[4] + this.errorMessage);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Protected so that instances come through getInstance; every field starts as an empty string so
   * later length() checks never see null.
   */
  protected LicenseManager()
  {
    // Panel state is read before anything else; a null state makes the constructor set
    // RefractionSession flags to a one-element array at the end.
    int[] state = LicensePanel.getState();

    this.hostName = "";
    this.company = "";
    this.backupHost = "";
    this.serverPort = "";
    this.version = "";
    vendorName = "";

    this.featureName = "";
    this.featureVersion = "";

    this.licenseKey = "";
    this.licenseServer = "";
    this.licenseFile = "";
    this.licenseDir = "";
    this.licensePath = "";

    // When Environment.e holds the table value at index 27, the preference keys are blanked before
    // any settings are loaded.
    if (Environment.e.containsValue(STRINGS[27]))
    {
      clearPreferences();
    }

    if (state == null) {
      RefractionSession.setFlags(new int[1]);
    }
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  /**
   * Writes an empty string to thirteen preference keys in the user root; failures are only
   * reported to ExceptionMonitor.
   */
  private void clearPreferences()
  {
    try
    {
      Preferences prefs = Preferences.userRoot();
      prefs.put(STRINGS[58], "");
      prefs.put(STRINGS[49], "");
      prefs.put(STRINGS[36], "");
      prefs.put(STRINGS[35], "");
      prefs.put(STRINGS[38], "");
      prefs.put(STRINGS[25], "");
      prefs.put(STRINGS[61], "");
      prefs.put(STRINGS[15], "");
      prefs.put(STRINGS[0], "");
      prefs.put(STRINGS[2], "");
      prefs.put(STRINGS[5], "");
      prefs.put(STRINGS[54], "");
      prefs.put(STRINGS[70], "");
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Environment variables take priority; preferences fill the gaps pairwise. Each pair is keyed on
   * its first field: if that is empty, both fields are overwritten from preferences. For example,
   * with only the company variable set, hostName is empty, so hostName and company both come from
   * preferences and the environment company is replaced. Any exception stops loading and goes to
   * ExceptionMonitor, so later pairs keep their current values.
   */
  public void loadSettings()
  {
    try
    {
      Preferences prefs = Preferences.userRoot();
      try
      {
        // Setters turn an unset variable (null from getenv) into an empty string, which is what
        // the fallback checks below depend on.
        setHostName(System.getenv(STRINGS[29]));
        setBackupHost(System.getenv(STRINGS[63]));
        setVersion(System.getenv(STRINGS[22]));
        setCompany(System.getenv(STRINGS[72]));
        setServerPort(System.getenv(STRINGS[23]));
        setVendorName(System.getenv(STRINGS[67]));
        setFeatureVersion(System.getenv(STRINGS[40]));
        setFeatureName(System.getenv(STRINGS[24]));
        setLicenseServer(System.getenv(STRINGS[59]));
        setLicenseKey(System.getenv(STRINGS[6]));
        setLicenseDir(System.getenv(STRINGS[53]));
        setLicenseFile(System.getenv(STRINGS[7]));

        if (this.version.length() == 0)
        {
          setVersion(prefs.get(STRINGS[65], ""));
          setVendorName(prefs.get(STRINGS[46], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      try {
        if (this.backupHost.length() == 0)
        {
          setBackupHost(prefs.get(STRINGS[75], ""));
          setServerPort(prefs.get(STRINGS[55], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      try {
        if (this.hostName.length() == 0)
        {
          setHostName(prefs.get(STRINGS[60], ""));
          setCompany(prefs.get(STRINGS[71], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      try {
        if (this.licenseDir.length() == 0)
        {
          setLicenseDir(prefs.get(STRINGS[68], ""));
          setLicenseFile(prefs.get(STRINGS[56], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      try {
        if (this.licenseServer.length() == 0)
        {
          setLicenseServer(prefs.get(STRINGS[50], ""));
          setLicenseKey(prefs.get(STRINGS[66], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      try {
        if (this.featureVersion.length() == 0)
        {
          setFeatureVersion(prefs.get(STRINGS[3], ""));
          setFeatureName(prefs.get(STRINGS[31], ""));
        }
      }
      catch (Exception e)
      {
        throw wrapException(e);
      }
      // licensePath has no environment source and is always taken from preferences.
      setLicensePath(prefs.get(STRINGS[12], ""));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Writes each field under the same key loadSettings reads it from, so a save followed by a load
   * restores the preference fallbacks.
   */
  public void saveSettings() {
    try {
      Preferences prefs = Preferences.userRoot();
      prefs.put(STRINGS[71], this.company);
      prefs.put(STRINGS[55], this.serverPort);
      prefs.put(STRINGS[46], vendorName);
      prefs.put(STRINGS[60], this.hostName);
      prefs.put(STRINGS[75], this.backupHost);
      prefs.put(STRINGS[65], this.version);
      prefs.put(STRINGS[31], this.featureName);
      prefs.put(STRINGS[66], this.licenseKey);
      prefs.put(STRINGS[56], this.licenseFile);
      prefs.put(STRINGS[3], this.featureVersion);
      prefs.put(STRINGS[50], this.licenseServer);
      prefs.put(STRINGS[68], this.licenseDir);
      prefs.put(STRINGS[12], this.licensePath);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Lazily creates the shared instance; if the constructor throws, the trace is printed and null
   * is returned, so callers must handle null.
   */
  public static LicenseManager getInstance()
  {
    try
    {
      if (instance == null) {
        instance = new LicenseManager();
      }
      return instance;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * A FlexlmException while building the vendor info shows an error dialog and ends the JVM with
   * status 1, so a normal return always carries a value.
   */
  private static VendorInfo createVendorInfo()
  {
    VendorInfo vendorInfo = null;
    try {
      vendorInfo = new FlexVendorInfo();
    } catch (FlexlmException flexlmException) {
      JOptionPane.showMessageDialog(new JFrame(), flexlmException.getMessage(), STRINGS[16], 0);
      System.exit(1);
    }

    return vendorInfo;
  }

  /**
   * Returns TRUE when a checkout succeeds; otherwise the modal LicensePanel dialog decides. Any
   * exception prints its trace and yields FALSE. The product version is derived from
   * changeLog.currentVersion().
   */
  public Boolean validateLicense(String product, IChangeLog changeLog)
  {
    int[] state = LicensePanel.getState();

    String currentVersion = "";
    try
    {
      this.productName = product;
      currentVersion = changeLog.currentVersion();

      this.productVersion = currentVersion.substring(0, currentVersion.lastIndexOf(""));

      System.out.println(STRINGS[57] + this.productName);
      System.out.println(STRINGS[52] + currentVersion);
      System.out.println(STRINGS[41] + this.productVersion);
      boolean localCheckout = true;
      // The server configuration path runs only when the plugin manager asks for a config check
      // and no override is allowed; its result becomes checkedOut unless the local checkout below
      // replaces it.
      if ((PluginManager.singleton().checkConfig()) && (!PluginManager.singleton().overrideOK())) {
        System.out.println(STRINGS[47]);
        this.checkedOut = checkServerConfig();
        // an unset panel state still falls back to the local checkout
        localCheckout = state == null;
      }
      if (localCheckout) {
        System.out.println(STRINGS[1]);
        this.checkedOut = checkoutLicense();
      }

      if (this.checkedOut) {
        return Boolean.valueOf(true);
      }

      // The panel is given this manager, so it can read and change the settings before producing
      // its result.
      LicensePanel licensePanel = new LicensePanel(this);

      JDialog dialog = new JDialog(new JFrame(), true);
      dialog.add(licensePanel);
      dialog.setTitle(STRINGS[17] + this.productName);
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      // The dialog is modal, so this call blocks until the panel closes it, and getResult is read
      // only afterwards.
      dialog.setVisible(true);

      return licensePanel.getResult();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Boolean.valueOf(false);
  }

  /**
   * Product name and version must be non-null and non-empty; a failure there or an empty feature
   * string throws a plain Exception, handled by the general catch, which prints a trace. FlexLM
   * failures set a different message prefix without a trace. Both paths return FALSE and leave the
   * reason in errorMessage.
   */
  public Boolean checkoutLicense()
  {
    String featureString = "";
    try
    {
      try {
        if (this.productName == null) {
          throw new Exception(STRINGS[43]);
        }
      }
      catch (FlexlmException e)
      {
        throw wrapException(e);
      }
      try {
        if (this.productName.length() == 0) {
          throw new Exception(STRINGS[69]);
        }
      }
      catch (FlexlmException e)
      {
        throw wrapException(e);
      }
      try {
        if (this.productVersion == null) {
          throw new Exception(STRINGS[9]);
        }
      }
      catch (FlexlmException e)
      {
        throw wrapException(e);
      }
      try {
        if (this.productVersion.length() == 0) {
          throw new Exception(STRINGS[64]);
        }
      }
      catch (FlexlmException e)
      {
        throw wrapException(e);
      }
      // The specifier is built from the product name and version validated above;
      // buildFeatureString supplies the license source text passed with it.
      FeatureSpecifier featureSpecifier = new FeatureSpecifier(this.productName, this.productVersion);

      featureString = buildFeatureString();
      try {
        System.out.println(STRINGS[39] + featureString);
        if (featureString.length() == 0) {
          throw new Exception(STRINGS[62]);
        }
      }
      catch (FlexlmException e)
      {
        throw wrapException(e);
      }
      // createVendorInfo can end the process here if FlexLM vendor setup fails.
      License checkoutLicense = new License(featureSpecifier, featureString, createVendorInfo(), null);

      System.out.println(STRINGS[76] + featureString);

      // Checks out with an argument of 1; the returned flag is both stored and returned.
      this.checkedOut = checkoutLicense.checkout(1);

      System.out.println(STRINGS[20]);
      // The summary reads the version and license source back from the License after checkout.
      System.out.println(STRINGS[13] + this.productName + STRINGS[28] + checkoutLicense.getFeatureSpecifier().getVersion() + STRINGS[18] + checkoutLicense.getLicenseSource().getName());

      this.license = checkoutLicense;
      return Boolean.valueOf(this.checkedOut);
    } catch (FlexlmException e) {
      String message = e.getMessage();
      this.errorMessage = (STRINGS[34] + message);
      return Boolean.valueOf(false);
    } catch (Exception e) {
      e.printStackTrace();
      String message = e.getMessage();
      this.errorMessage = (STRINGS[74] + message);
      return Boolean.valueOf(false);
    }
  }

  /**
   * Installs a new OmegaIoServer as the current plugin's configuration service, then asks it to
   * check the configuration; any exception is reported and treated as false.
   */
  private boolean checkServerConfig()
  {
    try {
      System.out.println(STRINGS[37]);
      OmegaIoServer server = new OmegaIoServer();
      PluginManager.singleton().currentPlugin().setConfigService(server);
      return server.checkConfig();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return false;
  }

  public String getCompany() {
    return this.company;
  }

  /**
   * Like every setter here, null becomes an empty string so the length() tests in loadSettings and
   * buildFeatureString stay safe.
   */
  public void setCompany(String value) {
    if (value == null) value = "";
    this.company = value;
  }

  public String getHostName() {
    return this.hostName;
  }

  public void setHostName(String value) {
    if (value == null) value = "";
    this.hostName = value;
  }

  public String getServerPort() {
    return this.serverPort;
  }

  public void setServerPort(String value) {
    if (value == null) value = "";
    this.serverPort = value;
  }

  public String getBackupHost() {
    return this.backupHost;
  }

  public void setBackupHost(String value) {
    if (value == null) value = "";
    this.backupHost = value;
  }

  public String getVendorName() {
    return vendorName;
  }

  public void setVendorName(String value) {
    if (value == null) value = "";
    vendorName = value;
  }

  public String getVersion2() {
    return this.version;
  }

  public void setVersion(String value) {
    if (value == null) value = "";
    this.version = value;
  }

  public String getLicensePath() {
    return this.licensePath;
  }

  public void setLicensePath(String value) {
    if (value == null) value = "";
    this.licensePath = value;
  }

  /**
   * Builds the text passed to License: first the license path if that file exists, then field
   * pairs, each handled alike. For a pair with both values set, the two-argument format is used;
   * with only the second value set, the one-argument format gets that value alone; with the second
   * value empty, nothing is added. For example, company "" and hostName "h1" add
   * String.format(STRINGS[33], "h1"). Also updates the static fileExists and may set the panel
   * state.
   */
  public String buildFeatureString()
  {
    int[] state = LicensePanel.getState();
    String features = "";

    // The file is checked when a path is set or the panel state is unset; otherwise fileExists is
    // reset to false.
    if ((this.licensePath.length() != 0) || (state == null)) {
      File licenseLocation = new File(this.licensePath);
      fileExists = Boolean.valueOf(licenseLocation.exists()); }
    else {
      fileExists = Boolean.valueOf(false);
    }

    if (fileExists.booleanValue()) {
      features = features + this.licensePath;
    }

    if ((features.length() > 0) && (!features.endsWith(""))) features = features + "";

    boolean serverFeatures = true;
    // Only when the product name matches table entry 32, ignoring case, are the feature, license
    // server and license directory pairs added; the feature pair uses its own two formats.
    if (this.productName.equalsIgnoreCase(STRINGS[32])) {
      if ((this.featureName.length() == 0) && (this.featureVersion.length() > 0)) {
        features = features + String.format(STRINGS[44], new Object[] { this.featureVersion }); }
      else if ((this.featureName.length() > 0) && (this.featureVersion.length() > 0)) {
        features = features + String.format(STRINGS[19], new Object[] { this.featureName, this.featureVersion });
      }

      if ((features.length() > 0) && (!features.endsWith(""))) features = features + "";

      if ((this.licenseKey.length() == 0) && (this.licenseServer.length() > 0)) {
        features = features + String.format(STRINGS[33], new Object[] { this.licenseServer }); }
      else if ((this.licenseKey.length() > 0) && (this.licenseServer.length() > 0)) {
        features = features + String.format(STRINGS[42], new Object[] { this.licenseKey, this.licenseServer });
      }

      if ((features.length() > 0) && (!features.endsWith(""))) features = features + "";

      if ((this.licenseFile.length() == 0) && (this.licenseDir.length() > 0)) {
        features = features + String.format(STRINGS[33], new Object[] { this.licenseDir }); }
      else if ((this.licenseFile.length() > 0) && (this.licenseDir.length() > 0)) {
        features = features + String.format(STRINGS[42], new Object[] { this.licenseFile, this.licenseDir });
      }

      // the server entries follow only a full license file entry with an unset panel state
      serverFeatures = (state == null) && (this.licenseFile.length() > 0) && (this.licenseDir.length() > 0);
    }

    // For other products serverFeatures stays true, so the host, port and vendor pairs are always
    // added.
    if (serverFeatures) {
      if ((this.company.length() == 0) && (this.hostName.length() > 0)) {
        features = features + String.format(STRINGS[33], new Object[] { this.hostName }); }
      else if ((this.company.length() > 0) && (this.hostName.length() > 0)) {
        features = features + String.format(STRINGS[42], new Object[] { this.company, this.hostName });
      }

      if ((features.length() > 0) && (!features.endsWith(""))) features = features + "";

      if ((this.serverPort.length() == 0) && (this.backupHost.length() > 0)) {
        features = features + String.format(STRINGS[33], new Object[] { this.backupHost }); }
      else if ((this.serverPort.length() > 0) && (this.backupHost.length() > 0)) {
        features = features + String.format(STRINGS[42], new Object[] { this.serverPort, this.backupHost });
      }

      if ((features.length() > 0) && (!features.endsWith(""))) features = features + "";

      if ((vendorName.length() == 0) && (this.version.length() > 0)) {
        features = features + String.format(STRINGS[33], new Object[] { this.version }); }
      else if ((vendorName.length() > 0) && (this.version.length() > 0)) {
        features = features + String.format(STRINGS[42], new Object[] { vendorName, this.version });
      }
    }

    String result = features;

    // If RefractionSession flags are set, LicensePanel receives a new four-element state array,
    // which later calls to this method, validateLicense and the constructor read through getState.
    if (RefractionSession.getFlags() != null) {
      LicensePanel.setState(new int[4]);
    }

    return result;
  }

  public void setFeatureVersion(String value) {
    if (value == null) value = "";
    this.featureVersion = value;
  }

  public void setFeatureName(String value) {
    if (value == null) value = "";
    this.featureName = value;
  }

  public void setLicenseServer(String value) {
    if (value == null) value = "";
    this.licenseServer = value;
  }

  public void setLicenseKey(String value) {
    if (value == null) value = "";
    this.licenseKey = value;
  }

  public void setLicenseDir(String value) {
    if (value == null) value = "";
    this.licenseDir = value;
  }

  public void setLicenseFile(String value) {
    if (value == null) value = "";
    this.licenseFile = value;
  }

  public String getFeatureName() {
    return this.featureName;
  }

  public String getFeatureVersion() {
    return this.featureVersion;
  }

  public String getLicenseKey() {
    return this.licenseKey;
  }

  public String getLicenseServer() {
    return this.licenseServer;
  }

  public String getLicenseFile() {
    return this.licenseFile;
  }

  public String getLicenseDir() {
    return this.licenseDir;
  }

  public License getLicense()
  {
    return this.license;
  }

  public boolean getCheckedOut() {
    return this.checkedOut;
  }

  /**
   * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
   * exception.
   */
  private static Exception wrapException(Exception exception) {
    return exception;
  }
}
