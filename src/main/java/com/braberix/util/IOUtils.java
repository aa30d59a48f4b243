package com.braberix.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**<B>Util</B> - File helpers. A missing file raises FileNotFoundException.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/** Returns the file of the given path. */
	public static File initFilePath(String path) {
		// Nothing is checked here, so the path need not exist yet.
		return new File(path);
	}

	/**
	 * Opens the file for reading.
	 *
	 * @throws java.io.FileNotFoundException if the file does not exist
	 */
	public static InputStream openInputStream(File file) throws IOException {
		return new FileInputStream(file);
	}

	/**
	 * Returns the whole content of the named file.
	 *
	 * @throws java.io.FileNotFoundException if the file does not exist
	 */
	public static byte[] loadInMemory(String fileName) throws IOException {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new FileInputStream(fileName)) {
			// The whole file is held in one byte array, so very large files can fail with
			// OutOfMemoryError.
			return in.readAllBytes();
		}
	}

	/** Closes the closeable, if not null, ignoring any error. */
	public static void closeSafely(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Ignored on purpose.
			}
		}
	}

}
