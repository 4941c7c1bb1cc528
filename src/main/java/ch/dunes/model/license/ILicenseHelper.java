/*
 * Contract for license sources: a pass-or-throw check, and the licensed server type names.
 */
package ch.dunes.model.license;

import ch.dunes.util.LicenseException;

import java.util.Set;

public interface ILicenseHelper
{
    void checkLicense()
        throws LicenseException;

    Set<String> getLicensedServerTypes()
        throws LicenseException;
}
