/*
 * Remote license operations. Each call may fail with LicenseException for a license refusal or
 * RemoteException for transport, and checkIfMethodAllowed takes a method id.
 */
package com.vmware.vmo.licensecheck.ejb.client;

import ch.dunes.util.LicenseException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

public interface ILicenseCheckerWs
    extends Remote
{
    void checkLicense()
        throws LicenseException, RemoteException;

    Set<String> getLicensedServerTypes()
        throws LicenseException, RemoteException;

    void checkIfMethodAllowed(String methodId)
        throws LicenseException, RemoteException;

    void reloadLicense()
        throws LicenseException, RemoteException;
}
