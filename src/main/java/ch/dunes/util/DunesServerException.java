/*
 * Checked exception that carries only a message; it is the base of LicenseException.
 */
package ch.dunes.util;

public class DunesServerException
    extends Exception
{
    public DunesServerException(String message)
    {
        super(message);
    }
}
