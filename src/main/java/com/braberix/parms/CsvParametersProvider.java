/*
 * Looks up a CSV row by the value of a key parameter. The key is read through
 * ParameterDependentParameter.valueOf, so a value already collected in the context is reused, and
 * a one-element list is reduced to its element. Its text is compared with the key column of each
 * row in file order, and the first equal cell wins. The rows are parsed once, on first lookup,
 * under a lock with a recheck, and are shared by later calls.
 */
package com.braberix.parms;

import com.braberix.context.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A parameter whose value is a row of a CSV file, as a map from the header names to the cells:
 * the first row whose key column equals the value of the key parameter, or null.
 * The UTF-8 file, whose first line is the header, is loaded once.
 */
public class CsvParametersProvider extends ParameterBase {

    private static final Class<?> CLASS = CsvParametersProvider.class;
    private static final String CLASS_NAME = CLASS.getName();

    private File mFile = null;
    private Parameter mKeyParameter = null;
    private String mKeyColumn = null;
    private String mSeparator = ",";

    // Loaded on first use.
    private volatile List<Map<String, String>> mRows = null;

    public void setFile(File file) {
        mFile = file;
    }

    public void setKeyParameter(Parameter keyParameter) {
        mKeyParameter = keyParameter;
    }

    public void setKeyColumn(String keyColumn) {
        mKeyColumn = keyColumn;
    }

    public void setSeparator(String separator) {
        mSeparator = separator;
    }

    @Override
    protected Map<String, String> doGetValue(Context c) {
        Object key = ParameterDependentParameter.scalarOf(ParameterDependentParameter.valueOf(mKeyParameter, c));
        if (key == null) {
            return null;
        }
        String keyText = String.valueOf(key);
        for (Map<String, String> row : getRows()) {
            // The first column is the key column by default.
            String cell = (mKeyColumn != null) ? row.get(mKeyColumn) : row.values().iterator().next();
            if (keyText.equals(cell)) {
                return row;
            }
        }
        return null;
    }

    private List<Map<String, String>> getRows() {
        // The volatile field is read once into a local, so a loaded list is returned without
        // taking the lock.
        List<Map<String, String>> rows = mRows;
        if (rows == null) {
            synchronized (this) {
                // Rechecked under the lock so only one thread loads. If load throws, the field
                // stays null and the next lookup tries again.
                if (mRows == null) {
                    mRows = load();
                }
                rows = mRows;
            }
        }
        return rows;
    }

    private List<Map<String, String>> load() {
        final String method = CLASS_NAME + ".load()";
        List<String> lines;
        try {
            lines = Files.readAllLines(mFile.toPath(), StandardCharsets.UTF_8);
        }
        catch (IOException ex) {
            throw new UncheckedIOException(method + ": cannot read file='" + mFile + "'", ex);
        }

        // The separator is quoted, so "|" or "." splits literally instead of as a regex. Quoted
        // cells are not recognised, so a separator inside quotes still splits.
        Pattern separator = Pattern.compile(Pattern.quote(mSeparator));
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : lines) {
            // Blank lines are skipped everywhere, including before the header.
            if (line.trim().isEmpty()) {
                continue;
            }
            // A limit of -1 keeps trailing empty cells: "a,b," splits into "a", "b" and "".
            String[] cells = separator.split(line, -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            // The header sets the columns. A short row gets null for its missing cells, cells past
            // the header are dropped, and a repeated header name keeps the later cell.
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], (i < cells.length) ? cells[i] : null);
            }
            rows.add(row);
        }
        return rows;
    }
}
