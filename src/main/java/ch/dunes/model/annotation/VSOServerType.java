/*
 * Server types a method may be allowed for, each with a readable name from getDisplayName.
 */
package ch.dunes.model.annotation;

public enum VSOServerType
{
    VC_SERVER("VC Server"),
    STANDALONE_SERVER("Standalone Server");

    private final String displayName;

    private VSOServerType(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
