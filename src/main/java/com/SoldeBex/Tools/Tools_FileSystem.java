package com.SoldeBex.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;

public class Tools_FileSystem {

    public static boolean exists_file(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean exists_path(String path) {
        return path != null && new File(path).isDirectory();
    }

    // makes parent/sub if needed; returns its path ending in a separator, or null when it cannot be made
    public static String confirmSubDirectoryExists(String parent, String sub) {
        File dir = new File(parent, sub);
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;
        return dir.getPath() + File.separator;
    }

    public static String convertToUnixFileName(String fileName) {
        return fileName.replace('\\', '/');
    }

    // the last name in a path (a trailing separator is ignored)
    public static String getObjectName(String path) {
        return new File(path).getName();
    }

    // copies the directory fromParent/sub with its contents to toParent/sub
    public static void copySubdirectory(String fromParent, String toParent, String sub) throws IOException {
        Path source = Paths.get(fromParent, sub);
        Path target = Paths.get(toParent, sub);
        try (Stream<Path> paths = Files.walk(source)) {
            // the source's files are listed before copying: the target may lie inside the source
            for (Path p : paths.toList()) {
                Path copy = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(copy);
                else
                    Files.copy(p, copy, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // deletes a file, or a directory with everything in it
    public static void deletePathIfExists(String path) throws IOException {
        Path root = Paths.get(path);
        if (!Files.exists(root))
            return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }

    // copies a resource of the program to a temporary file; null when there is no such resource
    public static File createTempFileFromResource(String resource) throws IOException {
        try (InputStream in = Tools_FileSystem.class.getResourceAsStream(resource)) {
            if (in == null)
                return null;
            String name = new File(resource).getName();
            int dot = name.lastIndexOf('.');
            File f = File.createTempFile("resource", dot < 0 ? null : name.substring(dot));
            f.deleteOnExit();
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return f;
        }
    }

    public static ArrayList<String> files(String path, boolean fullPath) {
        return files(path, fullPath, false);
    }

    // names (or full paths) of the files in a directory, sorted; recursive: also those in its subdirectories
    public static ArrayList<String> files(String path, boolean fullPath, boolean recursive) {
        ArrayList<String> result = new ArrayList<>();
        File[] entries = new File(path).listFiles();
        if (entries == null)
            return result;
        for (File f : entries) {
            if (f.isFile())
                result.add(fullPath ? f.getPath() : f.getName());
            else if (recursive && f.isDirectory())
                for (String s : files(f.getPath(), fullPath, true))
                    result.add(fullPath ? s : f.getName() + File.separator + s);
        }
        result.sort(null);
        return result;
    }

    public static ArrayList<String> subdirectories(String path, boolean fullPath) {
        ArrayList<String> result = new ArrayList<>();
        File[] entries = new File(path).listFiles(File::isDirectory);
        if (entries == null)
            return result;
        for (File f : entries)
            result.add(fullPath ? f.getPath() : f.getName());
        result.sort(null);
        return result;
    }
}
