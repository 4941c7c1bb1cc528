/*
 * Wraps a DataSource and opens a single connection lazily, handing that same connection to every
 * caller until close releases it.
 */
package ch.dunes.util.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DatasourceConnection
{
    private final DataSource dataSource;

    private Connection connection;

    public DatasourceConnection(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public Connection getConnection()
        throws SQLException
    {
        // If a caller closes the returned connection directly, that closed object stays cached and
        // is handed out again, so release it through close instead.
        if (connection == null)
        {
            connection = dataSource.getConnection();
        }
        return connection;
    }

    public void close()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (SQLException ex)
            {
                // released anyway: the next use opens a new connection
            }
            connection = null;
        }
    }
}
