/*
 * Gets the license from the VC server over HTTP. The URL is read from the settings file once, and
 * each call fetches the licensed server types again, one per line.
 */
package com.vmware.vmo.webservice.licensecheck;

import ch.dunes.model.license.ILicenseHelper;
import ch.dunes.model.license.LicenseConfigFile;
import ch.dunes.util.LicenseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class LicenseHelper
    implements ILicenseHelper
{
    private final String vcServerUrl;

    public LicenseHelper(String installPath)
    {
        vcServerUrl = new LicenseConfigFile(installPath).getVcServerUrl();
    }

    public void checkLicense()
        throws LicenseException
    {
        // The check makes a full request, so an HTTP or network failure reaches the caller as that
        // failure's LicenseException rather than as the empty-set message.
        if (getLicensedServerTypes().isEmpty())
        {
            throw new LicenseException("No server type is licensed by the VC server");
        }
    }

    public Set<String> getLicensedServerTypes()
        throws LicenseException
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(vcServerUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new LicenseException("The VC server refused the license request (HTTP "
                    + connection.getResponseCode() + " " + connection.getResponseMessage() + ")");
            }
            // Example: the body "VC Server\n\n Standalone Server \n" gives [Standalone Server, VC
            // Server]. Blank lines are dropped, and the TreeSet sorts the names and removes
            // duplicates.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines()
                .map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toCollection(TreeSet::new));
        }
        catch (IOException ex)
        {
            // If vcserver.url is missing, the URL is null, and new URL(null) throws
            // MalformedURLException, which is an IOException, so that case also ends up here.
            throw new LicenseException("The VC server is unreachable at " + vcServerUrl + " (Reason : " + ex + ")");
        }
    }
}
