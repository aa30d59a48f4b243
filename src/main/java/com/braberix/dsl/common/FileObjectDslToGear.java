package com.braberix.dsl.common;

import com.braberix.common.base64.Base64Utils;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.io.Base64EncodedRandomAccessSource;
import com.braberix.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Converts a DSL file reference, {file: path, binary: bool}, to gears. A relative path is taken
 * from the base folder of the current thread (the simlet folder being loaded), when one is set.
 */
public final class FileObjectDslToGear
{
    private static final Class<?> CLASS = FileObjectDslToGear.class;
    private static final String CLASS_NAME = CLASS.getName();

    // The folder of the simlet being converted on this thread; null means the working directory.
    private static final ThreadLocal<File> clBaseFolder = new ThreadLocal<>();

    /**
     * A file reference: the path (already resolved) and whether the content is binary.
     */
    public static final class FileObject
    {
        public final String file;
        public final boolean binary;

        public FileObject(String file, boolean binary) {
            this.file = file;
            this.binary = binary;
        }
    }

    private FileObjectDslToGear() {
    }

    // Public operations

    /**
     * Sets the folder relative paths are resolved against on this thread; null clears it.
     */
    public static void setBaseFolder(File folder) {
        if (folder == null) {
            // Removing, rather than storing null, leaves no entry on this thread; get() then
            // returns null and relative paths are kept as given.
            clBaseFolder.remove();
        }
        else {
            clBaseFolder.set(folder);
        }
    }

    /**
     * Returns the file reference in the map, or null when there is no 'file'.
     */
    public static FileObject toFileObject(Map<String,Object> map) {
        String file = UniStruct2Gear.getOptionalString(map, "file");
        if (file == null) {
            return null;
        }
        Boolean binary = UniStruct2Gear.getOptionalBoolean(map, "binary");
        // A missing 'binary' counts as false. The path is resolved here, while this thread's base
        // folder is set, so later reads use the resolved path.
        return new FileObject(resolve(file), Boolean.TRUE.equals(binary));
    }

    /**
     * Returns an inner gear of a java.io.File for the path.
     */
    public static Gear toFileGear(String file) {
        Gear gear = new Gear();
        gear.setType(File.class.getName());
        gear.addArg(resolve(file));
        return gear;
    }

    /**
     * Returns an inner gear of a random access source over the file content, which is read now
     * and kept Base64 encoded.
     */
    public static Gear toFileSourceGear(FileObject fileObject) {
        Gear gear = new Gear();
        gear.setType(Base64EncodedRandomAccessSource.class.getName());
        gear.setScope("singleton");
        // The whole file is read into memory while converting, so edits made after loading are not
        // seen. An unreadable file fails here with IllegalArgumentException.
        gear.addArg(Base64Utils.encode(readAllBytes(fileObject.file)));
        return gear;
    }

    // Package operations

    static String resolve(String file) {
        File f = new File(file);
        File baseFolder = clBaseFolder.get();
        // An absolute path ignores the base folder. A relative one with no base folder stays as
        // given, so it is taken from the working directory. E.g. base sims/a and data.csv give
        // sims/a/data.csv, with the platform separator.
        if (!f.isAbsolute() && baseFolder != null) {
            f = new File(baseFolder, file);
        }
        return f.getPath();
    }

    static byte[] readAllBytes(String file) {
        final String method = CLASS_NAME + ".readAllBytes(String file)";
        try {
            return IOUtils.loadInMemory(file);
        }
        catch (IOException ex) {
            // The IOException is kept as the cause and its text added, so the message names both
            // the file and the reason.
            throw new IllegalArgumentException(method + ": " + "cannot read file='" + file + "': " + ex, ex);
        }
    }
}
