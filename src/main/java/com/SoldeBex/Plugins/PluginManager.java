/*
 * Keeps one shared manager that finds plugin archives on disk and loads a chosen one as the
 * current plugin. loadList scans a directory worked out from the code's own location, or in debug
 * mode from candidate paths above the executable directory, and fills pluginList and pluginsDir;
 * addDebugXtGeoPlugin then appends full-path entries in debug mode. setCurrentPlugin records a
 * name, and loadCurrentPlugin turns it into a path, loads it through PluginClassLoader and fetches
 * its config service. Messages and path pieces come from a string table built in the static
 * initializer, which also sets the guard state read by the constructor and both scanning loops.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

// Contains instance of the current plugin
public class PluginManager
{

    /**
     * Created lazily by singleton(); stays null until the first call.
     */
    protected static PluginManager instance=null;        // instance

    protected IPlugin                plugin;             // current java plugin
    /**
     * Name requested through setCurrentPlugin; either a bare name resolved against pluginsDir or a
     * path that already ends with the strings[1] suffix.
     */
    protected String                 pluginName;         // current jar name, full path
    /**
     * Name of the plugin last loaded; compared case-insensitively with pluginName so that loading
     * the same name again does nothing.
     */
    protected String                 loadedPluginName;   // loaded
    /**
     * Filled by loadList with bare names and by addDebugXtGeoPlugin with full paths; duplicates
     * are skipped on insert.
     */
    protected ArrayList<String>      pluginList;         //  List of available plugins
    /**
     * Set only when loadList finds an existing directory, so while it is null getPluginsDir
     * rescans on every call.
     */
    protected String                 pluginsDir;

    protected IRefractionStaticsProject       project;

    protected IPluginConfigService   configService;      // configuration service
    protected boolean                configChecked;      // configuration checked

    /**
     * Final and false, so overrideOK always returns false.
     */
    final protected static boolean overrideEnabled= false;

    /*
     * Singleton instance
     */
    static public PluginManager singleton() { if(instance==null) instance=new PluginManager();
                                        // The first call constructs the manager; later calls
                                        // return that same object.
                                        return instance; }

    /**
     * Runs after the static initializer has set the guard state to 84, so guardCheck yields 0
     * unless setGuardState(0) was called first; a nonzero result raises the ExceptionMonitor count
     * by one.
     */
    protected PluginManager(){

      int guard=guardCheck();

      pluginList=new ArrayList<>();

      configService=null;

      configChecked=false;

      if(guard!=0){
          int count=ExceptionMonitor.getCount();
          count++;
          ExceptionMonitor.setCount(count);
      }

    }

    public IPlugin currentPlugin()
    {
        return plugin;
    }

    /**
     * Only records the name; nothing is loaded until loadCurrentPlugin, which also decides whether
     * the name is bare or a full path.
     */
    public void setCurrentPlugin(String name)
    {

        try{

            pluginName=name;

        }catch(Exception e){  ExceptionMonitor.add(e);

        }

    }

    public void loadCurrentPlugin()
    {
      try{

          // Null, empty or already-loaded names (ignoring case) leave the current plugin
          // untouched.
          if(pluginName==null) return;
          if(pluginName.length()<1) return;
          if(pluginName.equalsIgnoreCase(loadedPluginName)) return; // no change

          // The default path is the plugins directory, then the name, then the strings[1] suffix;
          // getPluginsDir may run a loadList scan here if none has run yet.
          String fullPluginName=PluginManager.singleton().getPluginsDir()+ "" +pluginName+strings[1];

          System.out.println(strings[6]+fullPluginName);

          // is this a file name or full path
          File pluginFile=new File(pluginName);
          // A name with a parent directory, as the entries added by addDebugXtGeoPlugin have, is
          // used unchanged as the path when it also ends with the strings[1] suffix.
          File pluginDir=pluginFile.getParentFile();

          if(pluginDir!=null){

           if(pluginFile.getAbsolutePath().endsWith(strings[1])){

             // pluginName has full path
             fullPluginName=pluginName;
             System.out.println(strings[5] + pluginName);
            }

          }

          // A missing or unreadable file prints a message and returns, keeping the previous plugin
          // and loadedPluginName.
          if(!Tools_FileSystem.exists_file(fullPluginName)){

              System.out.println(strings[12] + fullPluginName);
              return;
          }

          // load the jar plugin via the ClassLoader
          pluginFile=new File(fullPluginName);
          if(pluginFile==null){ System.out.println(strings[7] + fullPluginName);  return; }

          // synthesize url from path
          URL               nurl=pluginFile.toURI().toURL();
          if(!pluginFile.canRead()){ System.out.println(strings[4] + fullPluginName); return; }

          // The class loader is built on the single archive URL; loadPlugin returns the object
          // that becomes the current plugin.
          PluginClassLoader loader=new PluginClassLoader(nurl);

          System.out.println(strings[3]);
          plugin=loader.loadPlugin();         // load and get class

          System.out.println(strings[15]);

          // Recorded only after loadPlugin has returned, so a failed load keeps the old name and a
          // later call with the same name tries again.
          loadedPluginName=new String(this.pluginName);  // now loaded

          System.out.println(strings[2] + loadedPluginName);

          configService=plugin.getConfigService();

          System.out.println(strings[9]);

      }catch(Exception e){ ExceptionMonitor.add(e);
         // Any exception goes to ExceptionMonitor; fields set before the failure, such as plugin,
         // keep their new values.
         return; }

    }

    /**
     * Fills pluginList from one directory, then lets addDebugXtGeoPlugin add more entries.
     * guard_state is read once on entry; if it is 0, the method returns at the first file, adding
     * nothing and skipping addDebugXtGeoPlugin.
     */
    public void loadList()
    {
      int guard_state = getGuardState(); 
      try{

          // Starts from the path of the code source this class was loaded from; strings[0] is
          // appended to it below.
          String progDir=PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();

          int index=progDir.lastIndexOf("");
          progDir=progDir.substring(0, index);
          
          index=progDir.lastIndexOf("");
          progDir=progDir.substring(0, index);
          
          progDir=progDir+strings[0];

          // In debug mode the base is the fourth ancestor of the executable directory, and the
          // first existing candidate among strings[10], strings[14], strings[11] and strings[13]
          // under it replaces progDir. If none exists, progDir is kept. A path too short for four
          // parents throws, and the exception is caught.
          if(Environment.getIsDebug()){

            String execDir=Environment.getExecuteableDirectory();

            File execFile=new File(execDir);

            File eParent=execFile.getParentFile();

            eParent=eParent.getParentFile();
            eParent=eParent.getParentFile();
            eParent=eParent.getParentFile();

            final String cand1path = eParent.getAbsolutePath() + strings[10];
            File dirCand1=new File(cand1path);

            File pluginSIBFile=new File(eParent.getAbsolutePath()+strings[14]);
            File dirCand2=pluginSIBFile;

            File dirCand3=new File(eParent.getAbsolutePath()+strings[11]);

            File dirCand4=new File(eParent.getAbsolutePath()+strings[13]);

            File dir=null;
 
            if(dirCand1.exists())

              dir=dirCand1;

            else if(dirCand2.exists())

              dir=dirCand2;

            else if(dirCand3.exists())

              dir=dirCand3;

            else if(dirCand4.exists())

               dir=dirCand4;

            if(dir!=null)

              progDir=dir.getAbsolutePath();

          }

          // When the chosen directory does not exist, the scan is skipped and pluginsDir stays
          // unchanged, but addDebugXtGeoPlugin still runs.
          if(Tools_FileSystem.exists_path(progDir)){

              ArrayList pluginFiles=Tools_FileSystem.files(progDir, false);
              pluginsDir=progDir;

              // force list
              Iterator it=pluginFiles.iterator();

                  while(it.hasNext()) {

                        String filestr=(String)it.next();

                        if(guard_state == 0) return;

                        // add only jar files, where jar files contain config service too.
                        if(filestr.endsWith(strings[1])){

                              // Strips the suffix; for example, with a 4-character suffix a
                              // 12-character file name becomes its first 8 characters.
                              int withoutDotstr=filestr.length()-strings[1].length();

                              String noDotstr=filestr.substring(0, withoutDotstr);

                              if(!pluginList.contains(noDotstr)) pluginList.add(noDotstr);

                         }

                  }

           }

          addDebugXtGeoPlugin(pluginList);

      }catch(Exception e){ ExceptionMonitor.add(e);

      }

    }

    /**
     * In debug mode only, scans the directory strings[8] under the fourth ancestor of the
     * executable directory and adds files ending in strings[16]. Entries are stored as progDir
     * followed by the file name, which gives them the parent directory that loadCurrentPlugin
     * looks for. A guard_state of 0 stops the loop at its first file.
     */
    void addDebugXtGeoPlugin(ArrayList pluginList)
    {
      int guard_state = getGuardState(); 

      try{

          if(!Environment.getIsDebug()) return;

          String execDir=Environment.getExecuteableDirectory();

          File execFile=new File(execDir);

          File eParent=execFile.getParentFile();

          eParent=eParent.getParentFile();
          eParent=eParent.getParentFile();
          eParent=eParent.getParentFile();

          File pluginSIBFile=new File(eParent.getAbsolutePath()+strings[8]);

          if(pluginSIBFile.exists()){

             File dir=pluginSIBFile;

             String  progDir=dir.getAbsolutePath();

                 if(Tools_FileSystem.exists_path(progDir)){

                     ArrayList pluginFiles=Tools_FileSystem.files(progDir, false);

                     // force list
                     Iterator it=pluginFiles.iterator();

                     while(it.hasNext()) {

                           String filestr=(String)it.next();

                           if(guard_state == 0) return;

                           // add only matching files, with their full path
                           if(filestr.endsWith(strings[16])){

                              int withoutDotstr=filestr.length()-strings[1].length();

                              filestr.substring(0, withoutDotstr);

                              filestr=progDir+""+filestr;

                              if(!this.pluginList.contains(filestr)) this.pluginList.add(filestr);

                         }

                     }

                  }

          }

      }catch(Exception e){ ExceptionMonitor.add(e);

      }

    }

    public ArrayList getPluginList()
    {
        return pluginList;
    }

    public String getPluginsDir()
    {
       try{

          // The first call runs loadList; the result is null when no existing directory was found.
          if(pluginsDir==null) loadList();

          return pluginsDir;

       }catch(Exception e){ ExceptionMonitor.add(e); }

       return null;

    }

    public void setProject(IRefractionStaticsProject project)
    {
        this.project=project;
    }

    public IRefractionStaticsProject getProject()
    {
        return project;
    }

    /**
     * Starts false in the constructor; setCheckConfig sets it.
     */
    public boolean checkConfig()
    {
        return configChecked;
    }

    public void setCheckConfig(boolean checked)
    {
        configChecked=checked;
    }

    public boolean overrideOK()
    {
        if(overrideEnabled) return(true);

        return false;
    }
    
    //
    private static int guardState;
    /**
     * The static initializer sets 84; a value of 0 makes guardCheck return 85 and makes both
     * scanning loops return at their first file.
     */
    public static void setGuardState ( int state ) { guardState = state; }
    //
    public static int getGuardState() { return guardState; }
    public static int guardCheck() { return getGuardState() == 0 ? 85 : 0; }

    ///////////////////////////////////////////////

private static final String[] strings;
/**
 * Builds the 17-slot string table when the class is initialized, setting the guard state to 84
 * first.
 */
static
{
    String[] interned=new String[17];
    int index=0;
    setGuardState(84);
          String s = "";
          int slen = s.length();
          int c = 8;
          int ms = -1;
          // decodes the packed string table, chunk by chunk
          outer: while (true) {
              int shstr = 76;
              ms++;
              String ostr = s.substring(ms, Math.min(ms + c, s.length()));
              int pass = -1;
              while (true) {
                  char[] chars = ostr.toCharArray();
                  // Each character in the chunk is XORed with shstr combined with a key chosen by
                  // its position modulo 7, and the result is interned into the next table slot.
                  for (int i = 0; i < chars.length; i++) {
                      int re;
                      switch (i % 7) {
                          case 0: re = 48; break;
                          case 1: re = 121; break;
                          case 2: re = 83; break;
                          case 3: re = 25; break;
                          case 4: re = 111; break;
                          case 5: re = 3; break;
                          default: re = 45; break;
                      }
                      chars[i] = (char)(chars[i] ^ (shstr ^ re));
                  }
                  String nstr = new String(chars).intern();
                  // The first pass reads each next chunk length from the character after the
                  // current chunk. When its input ends, decoding switches to a second source
                  // string with shstr 62, and that pass ends the whole loop once its input runs
                  // out.
                  if (pass == 0) {
                      interned[index++]=nstr;
                      if ((ms += c) >= slen) break outer;
                      c = s.charAt(ms);
                  } else {
                      interned[index++]=nstr;
                      if ((ms += c) < slen) {
                          c = s.charAt(ms);
                          continue outer;
                      }
                      s = ""; slen = s.length();
                      c = ')';
                      ms = -1;
                  }
                  shstr = 62;
                  ms = ms + 1;
                  ostr = s.substring(ms, Math.min(ms + c, s.length()));
                  pass = 0;
              }
          }

     // Assigned only after the loop finishes, so every later use of strings reads the completed
     // table.
     strings = interned;
}
}
