package com.braberix.parms;

import com.braberix.context.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter whose value is the first row of a JDBC query, as a map from the column labels to the
 * values, or null when there is no row. The values of the query parameters are bound, in order,
 * to the '?' markers of the query.
 */
public class SqlParametersProvider extends ParameterBase {

    private static final Class<?> CLASS = SqlParametersProvider.class;
    private static final String CLASS_NAME = CLASS.getName();

    private String mUrl = null;
    private String mUser = null;
    private String mPassword = null;
    private String mQuery = null;
    private List<Parameter> mQueryParameters = Collections.emptyList();

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Loads the driver class, for drivers that do not register themselves.
     */
    public void setDriverClassName(String driverClassName) {
        final String method = CLASS_NAME + ".setDriverClassName(String)";
        try {
            // Loading the class runs the driver's static initializer, where such drivers register
            // with DriverManager.
            Class.forName(driverClassName);
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException(method + ": " + ex, ex);
        }
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public void setQueryParameters(List<Parameter> queryParameters) {
        mQueryParameters = queryParameters;
    }

    @Override
    protected Map<String, Object> doGetValue(Context c) {
        final String method = CLASS_NAME + ".doGetValue(Context)";
        // A new connection on each evaluation, closed with the statement when the block ends.
        try (Connection connection = DriverManager.getConnection(mUrl, mUser, mPassword);
             PreparedStatement statement = connection.prepareStatement(mQuery)) {
            // JDBC parameter indexes start at 1.
            int index = 1;
            for (Parameter parameter : mQueryParameters) {
                // Each value is read from the collected parameters or evaluated now, and a
                // one-element list gives its element.
                Object value = ParameterDependentParameter.scalarOf(ParameterDependentParameter.valueOf(parameter, c));
                statement.setObject(index++, value);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first row is read; further rows are ignored.
                if (!resultSet.next()) {
                    return null;
                }
                ResultSetMetaData metaData = resultSet.getMetaData();
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    // Keyed by column label, so an AS alias names the entry. With a repeated
                    // label, the later column wins.
                    row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
                }
                return row;
            }
        }
        catch (SQLException ex) {
            // The checked SQLException is wrapped with the parameter name.
            throw new IllegalStateException(method + ": parameter '" + getName() + "': " + ex, ex);
        }
    }
}
