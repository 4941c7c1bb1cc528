/*
 * Loads conf/license.properties under an install path once, in the constructor, and answers two
 * settings from it.
 */
package ch.dunes.model.license;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LicenseConfigFile
{
    private final Properties properties = new Properties();

    public LicenseConfigFile(String installPath)
    {
        try (InputStream in = new FileInputStream(installPath + "/conf/license.properties"))
        {
            properties.load(in);
        }
        catch (IOException ex)
        {
            // no settings file: the license comes from the internal database
        }
    }

    public boolean isLicenseFromVcServer()
    {
        // parseBoolean gives false for a missing key or for any text other than true in any letter
        // case, so a missing file means the database license.
        return Boolean.parseBoolean(properties.getProperty("license.from.vcserver"));
    }

    public String getVcServerUrl()
    {
        return properties.getProperty("vcserver.url");
    }
}
