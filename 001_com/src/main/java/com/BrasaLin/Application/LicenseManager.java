/*
 * Manages the program's license settings and checks the license at startup. Thirteen string
 * settings are kept, and the setters never leave them null. loadSettings fills most of them from
 * environment variables and then from user Preferences, saveSettings writes them back, and
 * resetPreferences blanks the stored values. checkLicense is the entry point: it records the
 * product name and version, then either has a config server checked through the current plugin or
 * builds a feature string from the settings and checks out a License, falling back to a modal
 * LicenseDialog when that fails. Labels, keys and templates come from a static STRINGS table
 * filled when the class loads.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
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

public class LicenseManager implements FlexlmConstants {
    private String company;
    private String site;
    private String department;
    private String division;
    private String region;
    private String project;
    private String port;
    private String hostName;
    private String userName;
    private String feature;
    private String licenseServer;
    private String licenseKey;
    private String licenseFile;
    /**
     * Set by checkLicense and checkoutLicense from the outcome of the last check, and read by
     * isCheckedOut.
     */
    private boolean checkedOut = false;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    protected static LicenseManager instance;

    /**
     * Assigned only when checkoutLicense finishes without an exception, so it stays null until
     * then.
     */
    protected License license;

    public String productName = "";
    public String version = "";
    /**
     * Static, so it reflects the most recent buildFeatureString call from any instance; it is true
     * only when licenseFile is non-empty and names an existing file.
     */
    public static Boolean fileExists;
    private String errorMessage = "";

    /**
     * Lookup table for the printed labels, preference keys, environment variable names and format
     * templates; each index is fixed by the calls to getString.
     */
    private static final String[] STRINGS = new String[77];

    static {
        // The first block fills entries from index 0 and returns the next free index, which the
        // second block uses as its start so the two never overlap.
        int count = decodeStrings("", 10, 34, 0);
        decodeStrings("", 51, 61, count);
        instance = null;
        fileExists = false;
    }

    // decodes a block of length-prefixed, xor-masked strings into STRINGS starting at index
    private static int decodeStrings(String data, int length, int key, int index) {
        int pos = 0;
        // Each pass decodes one chunk: the length argument gives the first chunk's size, and after
        // each chunk the next character of data gives the size of the following one.
        while (true) {
            char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each character is XORed with the key and a position value that cycles every
                // seven characters; because k restarts at zero, the cycle restarts with every
                // chunk.
                chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
            }
            STRINGS[index++] = new String(chars).intern();
            pos += length;
            // Returns the index after the last entry written, which lets the caller chain a second
            // block.
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Supplies the per-position value mixed into the key; position 6 uses the default branch.
     */
    private static int mask(int position) {
        switch (position) {
            case 0:
                return 40;
            case 1:
                return 14;
            case 2:
                return 91;
            case 3:
                return 23;
            case 4:
                return 114;
            case 5:
                return 27;
            default:
                return 115;
        }
    }

    /**
     * There is no bounds check, so an index outside 0..76 throws ArrayIndexOutOfBoundsException.
     */
    private static String getString(int index) {
        return STRINGS[index];
    }

    /**
     * Prints each setting after its label, with every line prefixed by indent; any exception goes
     * to ExceptionMonitor instead of propagating.
     */
    public void printSettings(String indent){
        try{
            System.out.println(indent+getString(0)+company);
            System.out.println(indent+getString(26)+site);
            System.out.println(indent+getString(70)+department);
            System.out.println(indent+getString(11)+division);
            System.out.println(indent+getString(64)+region);
            System.out.println(indent+getString(8)+project);
            System.out.println(indent+getString(37)+port);
            System.out.println(indent+getString(71)+port);
            System.out.println(indent+getString(71)+port);
            System.out.println(indent+getString(71)+port);
            System.out.println(indent+getString(71)+port);
            System.out.println(indent+getString(71)+port);
            System.out.println(indent+getString(58)+licenseFile);
            System.out.println(indent+getString(32)+productName);
            System.out.println(indent+getString(45)+version);
            System.out.println(indent+getString(61)+errorMessage);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Starts every setting as an empty string so later length() checks never meet null; stored
     * preferences are blanked when Environment.e holds the value at entry 72.
     */
    protected LicenseManager(){ 
        company = site = region = department = project = division = "";
        port = hostName = userName = feature = "";
        licenseServer = licenseKey = licenseFile = "";
        if(Environment.e.containsValue(getString(72))) resetPreferences();
    }

    public String getErrorMessage() { return errorMessage; }

    //clears all stored license preferences
    private void resetPreferences(){
        try{
            // Puts empty values under the same thirteen keys that saveSettings writes, so the keys
            // remain but hold nothing.
            Preferences p = Preferences.userRoot();
            p.put(getString(38), "");
            p.put(getString(14), "");
            p.put(getString(59), "");
            p.put(getString(19), "");
            p.put(getString(66), "");
            p.put(getString(57), "");
            p.put(getString(27), "");
            p.put(getString(74), "");
            p.put(getString(13), "");
            p.put(getString(5), "");
            p.put(getString(25), "");
            p.put(getString(76), "");
            p.put(getString(51), "");
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Reads environment variables first, then falls back to Preferences for each pair of settings
     * whose first member is still empty. The whole pair is replaced together: with project empty
     * but division set from the environment, both are read from preferences and the environment
     * division is overwritten.
     */
    public void loadSettings(){
        try{
            Preferences p = Preferences.userRoot();
            try{
                // Each setter turns a missing variable, which getenv returns as null, into an
                // empty string.
                setSite(System.getenv(getString(28)));
                setRegion(System.getenv(getString(53)));
                setProject(System.getenv(getString(56)));
                setCompany(System.getenv(getString(1)));
                setDepartment(System.getenv(getString(46)));
                setDivision(System.getenv(getString(42)));
                setHostName(System.getenv(getString(60)));
                setPort(System.getenv(getString(31)));
                setFeature(System.getenv(getString(6)));
                setUserName(System.getenv(getString(16)));
                setLicenseKey(System.getenv(getString(47)));
                setLicenseServer(System.getenv(getString(18)));
                // Here project decides the fallback for project and division; the blocks below
                // repeat this with region, site, licenseKey, feature and hostName as the deciding
                // members.
                if(project.length() == 0){
                    setProject(p.get(getString(62),""));
                    setDivision(p.get(getString(23),""));
                }
            } catch (Exception ex){
                // Rethrowing hands the exception to the outer catch, which skips every remaining
                // load step and records it.
                throw ex;
            }
            try{
                if(region.length() == 0){
                    setRegion(p.get(getString(36), ""));
                    setDepartment(p.get(getString(7),""));
                } 
            } catch (Exception ex){
                throw ex;
            }
            try{
                if(site.length() == 0){
                    setSite(p.get(getString(33), ""));
                    setCompany(p.get(getString(48), ""));
                }
            } catch (Exception ex){
                throw ex;
            }
            try{
                if(licenseKey.length() == 0){
                    setLicenseKey(p.get(getString(35), ""));
                    setLicenseServer(p.get(getString(68), ""));
                }
            } catch(Exception ex){
                throw ex;
            }
            try{
                if(feature.length() == 0){
                    setFeature(p.get(getString(30), ""));
                    setUserName(p.get(getString(43), ""));
                }
            } catch(Exception ex) {
                throw ex;
            }
            try{
                if(hostName.length() == 0){
                    setHostName(p.get(getString(4), ""));
                    setPort(p.get(getString(12), ""));
                }
            } catch(Exception ex) {
                throw ex;
            }
            // The license file path is never taken from the environment, only from preferences.
            setLicenseFile(p.get(getString(73), ""));
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Writes all thirteen settings, empty ones included, to the user root node; failures are
     * recorded, not thrown.
     */
    public void saveSettings(){
        try{
            Preferences p = Preferences.userRoot();
            p.put(getString(38), company);
            p.put(getString(14), department);
            p.put(getString(59), division);
            p.put(getString(19), site);
            p.put(getString(66), region);
            p.put(getString(57), project);
            p.put(getString(74), port);
            p.put(getString(5), userName);
            p.put(getString(76), licenseServer);
            p.put(getString(13), hostName);
            p.put(getString(25), feature);
            p.put(getString(51), licenseKey);
            p.put(getString(27), licenseFile);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns null only if construction throws, so callers must handle that case.
     */
    public static LicenseManager getInstance() {
        try {
            if (instance == null) instance = new LicenseManager();
            return instance;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A FlexlmException from building LicenseVendorInfo shows an error dialog and ends the process
     * with status 1, so a caller only continues with a constructed vendor info.
     */
    private static VendorInfo createVendorInfo() {
        VendorInfo vendorInfo = null;
        try {
            vendorInfo = new LicenseVendorInfo();
        } catch (FlexlmException e) {
            JOptionPane.showMessageDialog(new JFrame(), e.getMessage(), getString(21), JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        return vendorInfo;
    }

    /**
     * Records the product and version, runs one of two checks and falls back to the license
     * dialog; any exception, including one from building the dialog, yields false.
     */
    public Boolean checkLicense(String pName, IChangeLog changeLog){
        try {
            //check the license key
            this.productName = pName;
            // A null changeLog or version string throws here, and the method returns false through
            // the catch.
            String s = changeLog.currentVersion();
            this.version = s.substring(0, s.lastIndexOf(""));
            System.out.println(getString(65)+productName);
            System.out.println(getString(40)+s);
            System.out.println(getString(20)+version);
            // The config-server path is taken only when the plugin asks for a config check and no
            // override is allowed; otherwise the license is checked out directly.
            if(PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK())
            {
                System.out.println(getString(55));
                checkedOut = checkOmegaConfig();
            }
            else
            {
                System.out.println(getString(54));
                checkedOut = checkoutLicense();
            }

            //if license checked out, as is: proceed
            if(checkedOut) return true;

            //else, display the license dialog
            LicenseDialog ld = new LicenseDialog(this);
            // The dialog is modal, so setVisible below blocks until the user closes it, and only
            // then is the answer read from the LicenseDialog.
            JDialog dialog = new JDialog(new JFrame(), true);
            dialog.add(ld);
            dialog.setTitle(getString(2)+productName);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            return ld.isLicensed();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Validates the name and version, builds the feature string from the current settings and
     * checks out one license. On failure, errorMessage gets a prefix chosen by exception type and
     * the method returns false. checkedOut keeps its previous value when the exception comes
     * before checkout.
     */
    public Boolean checkoutLicense() {
        try {
            // create a feature specifier object using the name and version #
            if (null == productName)
                throw new Exception(getString(9));
            if (0 == productName.length())
                throw new Exception(getString(63));
            if (null == version)
                throw new Exception(getString(44));

            if (0 == version.length())
                throw new Exception(getString(49));

            FeatureSpecifier featureSpecifier = new FeatureSpecifier(productName, version);

            // build the feature string from the current settings
            String features = buildFeatureString();
            // attempt checking out the application's license
            System.out.println(getString(69) + features);
            if (0 == features.length())
                throw new Exception(getString(15));

            
            // createVendorInfo may end the process instead of returning if vendor info cannot be
            // created.
            License license = new License(featureSpecifier, features, createVendorInfo(), null);
            System.out.println(getString(29) + features);
            // Requests one license; the returned flag becomes the method's result unless the info
            // queries below throw.
            checkedOut = license.checkout(1);

            System.out.println(getString(67));
            
            // query the license for info
            String productVersion = license.getFeatureSpecifier().getVersion();
            String licenseSource = license.getLicenseSource().getName();

            System.out.println(getString(41) + productName + 
                               getString(24) + productVersion + 
                               getString(50) + licenseSource);
            // The local license shadows the field, which is set only after all queries have
            // succeeded.
            this.license = license;
            return checkedOut;
        } catch (FlexlmException flex) {
            // Library failures are stored with their own prefix and no stack trace, while every
            // other exception is also printed.
            String msg = flex.getMessage();
            errorMessage = getString(34) + msg;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            errorMessage = getString(52) + msg;
        }
        return false;
    }

    /**
     * Installs a new OmegaIoServer as the current plugin's config service before asking it to
     * check the configuration, so the plugin keeps that server even when the check fails;
     * exceptions are recorded and give false.
     */
    private boolean checkOmegaConfig(){
        boolean ret = false;
        try
        {
            System.out.println(getString(75));
            OmegaIoServer serv = new OmegaIoServer();
            PluginManager.singleton().currentPlugin().setConfigService(serv);
            ret = serv.checkConfig();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return ret;
    }

    public String getCompany() { return company; }

    public void setCompany(String s) {
        // Every setter replaces null with an empty string, which keeps every setting non-null.
        if(null == s) s = "";
    	company = s;
    }

    public String getSite() { return site; }

    public void setSite(String s) {
        if(null == s) s = "";
    	site = s;
    }

    public String getDepartment() { return department; }

    public void setDepartment(String s) {
        if(null == s) s = "";
    	department = s;
    }

    public String getRegion() { return region; }

    public void setRegion(String s) {
        if(null == s) s = "";
    	region = s;
    }

    public String getDivision() { return division; }

    public void setDivision(String s) {
        if(null == s) s = "";
    	division = s;
    }

    public String getProject() { return project; }

    public void setProject(String s) {
        if(null == s) s = "";
    	project = s;
    }

    public String getLicenseFile() { return licenseFile; }

    public void setLicenseFile(String s) { 
        if(null == s) s = "";
        licenseFile = s;
    }

    /**
     * Builds the identifier from three pairs of settings, chosen by whether productName matches
     * entry 39 ignoring case. In each pair the second member is required. Only the second present
     * gives the one-argument template at entry 10. Both present give the two-argument template at
     * entry 3, first member first. A missing second member adds nothing even when the first is
     * set.
     */
    public String buildFeatureString() {
        String identifier = "";

        // The assignment inside the condition stores whether the file exists; the explicit reset
        // covers an empty path, where the file test is skipped and the old value would otherwise
        // remain.
        if (licenseFile.length() == 0 || ((fileExists = (new File(licenseFile)).exists()) == false)) {
            fileExists = false;
        }
        if (fileExists) {
            identifier += licenseFile;
        }
        if ((identifier.length() > 0) && (!identifier.endsWith(""))) {
            identifier += "";
        }

        if (productName.equalsIgnoreCase(getString(39))) {
            // Host and port use their own templates: host alone gives entry 17, and host with port
            // gives entry 22 with port passed before host; a port without a host adds nothing.
            if (port.length() == 0 && hostName.length() > 0) {
                identifier += String.format(getString(17), hostName);
            }
            if (port.length() > 0 && hostName.length() > 0) {
                identifier += String.format(getString(22), port, hostName);
            }
            if ((identifier.length() > 0) && (!identifier.endsWith(""))) {
                identifier += "";
            }
            if (userName.length() == 0 && feature.length() > 0) {
                identifier += String.format(getString(10), feature);
            }
            if (userName.length() > 0 && feature.length() > 0) {
                identifier += String.format(getString(3), userName, feature);
            }
            if ((identifier.length() > 0) && (!identifier.endsWith(""))) {
                identifier += "";
            }
            if (licenseServer.length() == 0 && licenseKey.length() > 0) {
                identifier += String.format(getString(10), licenseKey);
            }
            if (licenseServer.length() > 0 && licenseKey.length() > 0) {
                identifier += String.format(getString(3), licenseServer, licenseKey);
            }

        } else {
            // Example: an empty company with a set site gives one formatted site, while a set
            // company with an empty site adds nothing from this pair.
            if (company.length() == 0 && site.length() > 0) {
                identifier += String.format(getString(10), site);
            }
            if (company.length() > 0 && site.length() > 0) {
                identifier += String.format(getString(3), company, site);
            }
            if ((identifier.length() > 0) && (!identifier.endsWith(""))) {
                identifier += "";
            }
            if (department.length() == 0 && region.length() > 0) {
                identifier += String.format(getString(10), region);
            }
            if (department.length() > 0 && region.length() > 0) {
                identifier += String.format(getString(3), department, region);
            }
            if ((identifier.length() > 0) && (!identifier.endsWith(""))) {
                identifier += "";
            }
            if (division.length() == 0 && project.length() > 0) {
                identifier += String.format(getString(10), project);
            }
            if (division.length() > 0 && project.length() > 0) {
                identifier += String.format(getString(3), division, project);
            }
        }
        

        return identifier;
    }

    public void setHostName(String s) {
        if(null == s) s = "";
    	hostName = s;
    }

    public void setPort(String s) {
        if(null == s) s = "";
    	port = s;
    }

    public void setFeature(String s) {
        if(null == s) s = "";
    	feature = s;
    }

    public void setUserName(String s) {
        if(null == s) s = "";
    	userName = s;
    }

    public void setLicenseKey(String s) {
        if(null == s) s = "";
    	licenseKey = s;
    }

    public void setLicenseServer(String s) {
        if(null == s) s = "";
    	licenseServer = s;
    }

    public String getPort() { return this.port; }

    public String getHostName() { return this.hostName; }

    public String getUserName() { return this.userName; }
    
    public String getFeature() {return this.feature; }

    public String getLicenseServer() { return this.licenseServer; }

    public String getLicenseKey() { return this.licenseKey; }

    /**
     * Null until a checkout has finished without an exception.
     */
    public License getLicense() { return this.license; }

    /**
     * Reports the last recorded outcome without checking the license again.
     */
    public boolean isCheckedOut(){ return this.checkedOut; }
}
