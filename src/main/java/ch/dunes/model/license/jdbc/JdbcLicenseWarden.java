/*
 * Reads one named state value from the license_state table over a DatasourceConnection that it
 * shares and never closes.
 */
package ch.dunes.model.license.jdbc;

import ch.dunes.util.LicenseException;
import ch.dunes.util.jdbc.DatasourceConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcLicenseWarden
{
    private final DatasourceConnection dsConnection;

    public JdbcLicenseWarden(DatasourceConnection dsConnection)
    {
        this.dsConnection = dsConnection;
    }

    public String getState(String name)
        throws LicenseException
    {
        // Closing the statement also closes its result set, while the connection stays cached in
        // the DatasourceConnection for later reads.
        try (PreparedStatement statement = dsConnection.getConnection().prepareStatement(
            "SELECT state FROM license_state WHERE name = ?"))
        {
            statement.setString(1, name);
            ResultSet result = statement.executeQuery();
            // Only the first matching row is read; no matching row gives null.
            return result.next() ? result.getString(1) : null;
        }
        catch (SQLException ex)
        {
            throw new LicenseException("Unable to read the license (Reason : " + ex.getMessage() + ")");
        }
    }
}
