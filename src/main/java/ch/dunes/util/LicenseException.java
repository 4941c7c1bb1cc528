/*
 * A license refusal or failure, which callers can also catch as DunesServerException.
 */
package ch.dunes.util;

public class LicenseException
    extends DunesServerException
{
    public LicenseException(String message)
    {
        super(message);
    }
}
