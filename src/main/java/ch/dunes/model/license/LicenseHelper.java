/*
 * Reads license states by name through JdbcLicenseWarden and turns them into a check and a set of
 * server types.
 */
package ch.dunes.model.license;

import ch.dunes.model.license.jdbc.JdbcLicenseWarden;
import ch.dunes.util.LicenseException;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Handles the activated and licensed states of this product, as stored in the internal database.
 */
public class LicenseHelper
    implements ILicenseHelper
{
    private final JdbcLicenseWarden warden;

    public LicenseHelper(JdbcLicenseWarden warden, String installPath)
    {
        this.warden = warden;
    }

    public void checkLicense()
        throws LicenseException
    {
        // A missing row gives null, and parseBoolean(null) is false, so an absent state counts as
        // not activated. Activated is tested before licensed, so its message wins.
        if (!Boolean.parseBoolean(warden.getState("activated")))
        {
            throw new LicenseException("The product is not activated");
        }
        if (!Boolean.parseBoolean(warden.getState("licensed")))
        {
            throw new LicenseException("The product is not licensed");
        }
    }

    public Set<String> getLicensedServerTypes()
        throws LicenseException
    {
        String stored = warden.getState("serverTypes");
        // Example: " VC Server,,Standalone Server " is split, trimmed and cleared of the empty
        // part, giving the sorted set [Standalone Server, VC Server]. No stored row gives an empty
        // set.
        return stored == null ? new TreeSet<String>() : Arrays.stream(stored.split(",")).map(String::trim)
            .filter(serverType -> !serverType.isEmpty()).collect(Collectors.toCollection(TreeSet::new));
    }
}
