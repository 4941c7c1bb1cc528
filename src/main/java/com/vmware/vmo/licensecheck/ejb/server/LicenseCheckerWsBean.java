/*
 * Answers license queries for remote clients by handing them to a license helper that init builds.
 * The helper reads either the web-service license source or a JDBC-backed warden over the internal
 * datasource, depending on the license configuration file. After building the helper, init fills a
 * table that maps each annotated IVSOFactory method id to whether the current license covers it.
 * checkIfMethodAllowed reads that table under its lock. The bean runs init on creation and on
 * reloadLicense, and end runs on removal.
 */
package com.vmware.vmo.licensecheck.ejb.server;

import ch.dunes.ejb.util.AbstractSessionBean;
import ch.dunes.mbean.util.DatasourceConnectionInternal;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.annotation.VSOAllowedLicense;
import ch.dunes.model.annotation.VSOMethodId;
import ch.dunes.model.annotation.VSOServerType;
import ch.dunes.model.license.ILicenseHelper;
import ch.dunes.model.license.LicenseConfigFile;
import ch.dunes.model.license.jdbc.JdbcLicenseWarden;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.LicenseException;
import ch.dunes.util.jdbc.DatasourceConnection;

import com.vmware.vmo.licensecheck.ejb.client.ILicenseCheckerWs;
import com.vmware.vmo.webservice.licensecheck.LicenseHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class LicenseCheckerWsBean 
    extends AbstractSessionBean
    implements SessionBean, ILicenseCheckerWs
{
    
    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger log = Logger.getLogger(this.getClass().getName());

    private ILicenseHelper licenseHelper;

    private DatasourceConnection dsConnection;

    /**
     * Keys are VSOMethodId values. The map is also the lock that guards allowedMethodsLoaded, so
     * readers never see a half-filled table.
     */
    private final Hashtable<String, Boolean> allowedMethods = new Hashtable<String, Boolean>();

    /**
     * Stays false until a load finishes without an exception, and each load resets it first. A
     * failed reload therefore leaves every method id rejected.
     */
    private boolean allowedMethodsLoaded = false;

    public LicenseCheckerWsBean()
    {
        super();
    }

    public void ejbCreate()
        throws CreateException, RemoteException, DunesServerException
    {
        init();
    }

    public void ejbRemove()
        throws EJBException, RemoteException
    {
        end();
    }

    /**
     * The helper does the check, and the finally block closes the datasource connection even when
     * a LicenseException is thrown.
     */
    public void checkLicense()
        throws LicenseException, RemoteException
    {
        try
        {
            licenseHelper.checkLicense();
        }
        finally
        {
            if (dsConnection != null)
            {
                // don't forget to release the jdbc connection

                dsConnection.close();
            }
        }
    }

    /**
     * loadAllowedMethods also calls this method, so building the table closes the JDBC connection
     * as well.
     */
    public Set<String> getLicensedServerTypes()
        throws LicenseException, RemoteException
    {
        try
        {
            return licenseHelper.getLicensedServerTypes();
        }
        finally
        {
            if (dsConnection != null)
            {
                // don't forget to release the jdbc connection

                dsConnection.close();
            }
        }

    }

    /**
     * Rejects every id before a successful load. After a load, only ids mapped to false are
     * rejected, and an id missing from the table passes silently.
     */
    public void checkIfMethodAllowed(String methodId)
        throws LicenseException, RemoteException
    {
        synchronized (allowedMethods)
        {
            if (!allowedMethodsLoaded)
            {
                throw new LicenseException("Action not authorized");
            }
            if (allowedMethods.containsKey(methodId))
            {
                // Unboxing cannot fail here because loadAllowedMethods stores only non-null
                // Boolean values.
                boolean isAuthorized = (allowedMethods.get(methodId)).booleanValue();
                if (!isAuthorized)
                {
                    throw new LicenseException("Action not authorized");
                }
            }
        }
    }

    /**
     * Rebuilds the helper from the current configuration and refills the table, so license changes
     * take effect without recreating the bean.
     */
    public void reloadLicense()
        throws LicenseException, RemoteException
    {
        init();
    }

    private void init()
        throws LicenseException
    {
        // When the configuration points to the web service, dsConnection is left as it was, and
        // the close calls in the other methods skip it if it is null.
        if (isLicenseFromWebService())
        {
            licenseHelper = new LicenseHelper("../..");
        }
        else
        {
            // JDBC db connection used for licenses
            try
            {
                dsConnection = new DatasourceConnectionInternal();
            }
            catch (NamingException ex)
            {
                log.warn("Unable to connect to the internal datasource (Reason : " + ex.getMessage() + ")");
                // The naming failure is logged with its reason, but the thrown LicenseException
                // carries only a fixed message.
                throw new LicenseException("Unable to connect to the internal datasource");
            }
            // build the LicenseHelper which handles the "activated" and "licensed" states of this product
            JdbcLicenseWarden jdbcLicenseWarden = new JdbcLicenseWarden(dsConnection);
            licenseHelper = new ch.dunes.model.license.LicenseHelper(jdbcLicenseWarden, "../../.");
        }

        // Must run after licenseHelper is assigned, because loading the table asks the helper for
        // the licensed server types.
        loadAllowedMethods();
    }

    /**
     * Closes the datasource and empties the table; allowedMethodsLoaded is left as it is.
     */
    private void end()
    {
        if (dsConnection != null)
        {
            // when closing the bean, close the datasource
            dsConnection.close();
        }

        if (allowedMethods != null)
        {
            allowedMethods.clear();
        }

    }

    /**
     * Reads from the license configuration whether the license infos should come from the webservice
     */
    private boolean isLicenseFromWebService()
    {
        LicenseConfigFile licenseConfigFile = new LicenseConfigFile("../..");
        return licenseConfigFile.isLicenseFromVcServer();
    }

    /**
     * Compares each server type's display name with the licensed names and stops at the first
     * match. An empty array returns false.
     */
    private boolean containsAtLeastOne(Set<String> set, VSOServerType[] serverTypes)
    {
        for (VSOServerType serverType : serverTypes)
        {
            if (set.contains(serverType.getDisplayName()))
            {
                return true;
            }
        }
        return false;
    }

    private void loadAllowedMethods()
    {
        synchronized (allowedMethods)
        {
            try
            {
                allowedMethodsLoaded = false;
                allowedMethods.clear();

                // A failure here lands in the catch block below, so the table stays empty and
                // unloaded.
                Set<String> licenseServerTypes = getLicensedServerTypes();

                // get all IVSOFactory methods that are allowed because of their annotations

                Method[] methods = IVSOFactory.class.getMethods();
                // getMethods returns public methods, including inherited ones, so ids declared on
                // super-interfaces are covered as well.
                if (methods != null)
                {
                    for (Method method : methods)
                    {
                        Annotation[] annotations = method.getAnnotations();

                        VSOMethodId vsoMethodId = null;
                        VSOAllowedLicense vsoAllowedLicense = null;
                        for (Annotation annotation : annotations)
                        {
                            if (annotation instanceof VSOMethodId)
                            {
                                vsoMethodId = (VSOMethodId) annotation;
                            }
                            else if (annotation instanceof VSOAllowedLicense)
                            {
                                vsoAllowedLicense = (VSOAllowedLicense) annotation;
                            }
                        }
                        // if the method has a VSOMethodId annotation, keep it
                        if (vsoMethodId != null)
                        {
                            // if the method has the VSOAllowedLicense annotation, get the license list
                            // else the list is null
                            VSOServerType[] allowedServerTypes = null;
                            if (vsoAllowedLicense != null)
                            {
                                allowedServerTypes = vsoAllowedLicense.value();
                            }
                            // if the list is null, use the empty array
                            if (allowedServerTypes == null)
                            {
                                allowedServerTypes = new VSOServerType[0];
                            }
                            log.trace("Allowed licenses for method '" + vsoMethodId + "' are :'" + allowedServerTypes
                                + "'");

                            // test against license

                            boolean isMethodAuthorized = false;
                            if (containsAtLeastOne(licenseServerTypes, allowedServerTypes))
                            {
                                isMethodAuthorized = true;
                                log.trace("Method '" + vsoMethodId + "' is authorized'");
                            }
                            else
                            {
                                log.trace("Method '" + vsoMethodId + "' is NOT authorized'");
                            }

                            // store in Map

                            allowedMethods.put(vsoMethodId.value(), isMethodAuthorized);

                        }
                    }
                }
                // Set only after every method has been processed, so a partial table is never
                // marked as loaded.
                allowedMethodsLoaded = true;
            }
            catch (Exception ex)
            {
                log.warn("Unable to load allowed methods (Reason : " + ex.getMessage() + ")");
                log.debug("Unable to load allowed methods", ex);
            }
        }
    }

}
