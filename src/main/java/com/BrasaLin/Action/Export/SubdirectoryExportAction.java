package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

/**
 * Export Subdirectory compilations
 */
public class SubdirectoryExportAction extends ActionBase {   

    public String               outputDirectory;
    public ArrayList<String>    selectedDirectories;
    
    
    /**
     * Create the export action.
     */    
    public SubdirectoryExportAction() {
        super();

        this.hasParameters    = false;
        this.actionName = lookupStrings[1];
        this.requiresSelection = false;
        this.bufferSize = 512;
        
    }

    
    /**
     * Override execute method
     */
    @Override
    public boolean execute(IProgressMonitor progress_monitor) {

        try {



            String project_path = SharedApplicationData.staticsProjectPath();
            ArrayList<String> directories_list =
                    Tools_FileSystem.subdirectories(project_path, false);


            // an explicit selection replaces the project's subdirectories
            if (selectedDirectories != null &&
                    selectedDirectories.size() > 0) {


                directories_list.clear();
                for (String subDirectory : selectedDirectories) {

                    boolean is_pecos_directory =
                            subDirectory.endsWith(lookupStrings[0]);

                    if (is_pecos_directory) {

                        directories_list.add(subDirectory);

                    } else {

                        directories_list.add(subDirectory + lookupStrings[2]);
                    }
                }

            }


            for (String directory : directories_list) {

                System.out.println(lookupStrings[3] + directory);

                String full_path = project_path +
                        "" + directory;

                boolean is_subDirectory = Tools_FileSystem.exists_path(full_path);
                if ((is_subDirectory)) {

                    if (directory.endsWith(lookupStrings[2])) {

                        directory = directory.substring(0, directory.length() - lookupStrings[2].length());

                    }


                    RefractionSession refraction_session = new RefractionSession(full_path, true);

                    ExportTracesAction pick_plot_worker = new ExportTracesAction();

                    pick_plot_worker.session = refraction_session;
                    pick_plot_worker.applyFilter = false;

                    pick_plot_worker.outputDirectory =
                        Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, directory);

                    pick_plot_worker.execute(progress_monitor);

                }


            }



            return true;

        } catch (Exception any_ex) {

            ExceptionMonitor.add(any_ex);

        }   // end-of-try


        return false;

    }   // end:  execute



    // static lookup strings decoded at class load


    private static final String[] lookupStrings;

    static {
        String[] values = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0006';
        int position = -1;
        int seed = 54;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 110;
                        break;
                    case 1:
                        key = 105;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 56;
                        break;
                    case 4:
                        key = 125;
                        break;
                    case 5:
                        key = 106;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            values[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // switch to the second encoded block
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0006';
            position = -1;
            seed = 80;
            secondBlock = true;
        }
        lookupStrings = values;

    } // end static block of string look up



}   // end:   SubdirectoryExportAction
