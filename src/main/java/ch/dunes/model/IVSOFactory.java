/*
 * Declares operations whose runtime annotations give a method id and, for executeWorkflow, the
 * server types it is limited to. getVersion carries no annotation.
 */
package ch.dunes.model;

import ch.dunes.model.annotation.VSOAllowedLicense;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.annotation.VSOServerType;

public interface IVSOFactory
{
    @VSOMethodId("executeWorkflow")
    @VSOAllowedLicense({ VSOServerType.VC_SERVER, VSOServerType.STANDALONE_SERVER })
    String executeWorkflow(String workflowId);

    @VSOMethodId("importPackage")
    void importPackage(String packageName);

    String getVersion();
}
