/*
 * Runs the license checker bean against an in-memory internal database bound in JNDI, and against
 * a local HTTP server for the VC server case. Each test builds its own bean. The settings file and
 * the activated row are reset after every test, so the tests do not depend on their order.
 */
package com.vmware.vmo.licensecheck.ejb.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.dunes.mbean.util.DatasourceConnectionInternal;
import ch.dunes.util.LicenseException;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.InitialContext;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import standin.AppServer;
import standin.VcServer;

public class LicenseCheckerWsBeanTest
{
    private static final File SETTINGS = new File("../../conf/license.properties");

    @BeforeClass
    public static void startAppServer()
        throws Exception
    {
        AppServer.bindInternalDatasource();
    }

    @After
    public void clearLicense()
        throws Exception
    {
        SETTINGS.delete();
        storeActivated("false");
    }

    private static void storeActivated(String state)
        throws Exception
    {
        // MERGE writes the activated row whether or not it already exists. The connection is
        // closed here, but this fresh DatasourceConnection is never reused.
        try (Connection connection = new DatasourceConnectionInternal().getConnection();
            PreparedStatement statement = connection.prepareStatement("MERGE INTO license_state VALUES (?, ?)"))
        {
            statement.setString(1, "activated");
            statement.setString(2, state);
            statement.execute();
        }
    }

    private static String refusal(ThrowingRunnable call)
    {
        // Fails the test unless the call throws LicenseException, and returns the exception's
        // message for asserting.
        return assertThrows(LicenseException.class, call).getMessage();
    }

    @Test
    public void databaseLicenseRefusesAndGuardsAnnotatedMethods()
        throws Exception
    {
        LicenseCheckerWsBean bean = AppServer.createBean();
        assertEquals("The product is not activated", refusal(bean::checkLicense));
        assertTrue(bean.getLicensedServerTypes().isEmpty());
        refusal(() -> bean.checkIfMethodAllowed("executeWorkflow"));
        refusal(() -> bean.checkIfMethodAllowed("importPackage"));
        // getVersion, the IVSOFactory method without annotations, is allowed even while the
        // license check fails; the two annotated methods above are refused.
        bean.checkIfMethodAllowed("getVersion");
        storeActivated("true");
        // Once activated is true, the message moves on to the licensed state, which shows
        // activated is checked first.
        assertEquals("The product is not licensed", refusal(bean::checkLicense));
    }

    @Test
    public void nothingBoundInJndiFailsCreation()
        throws Exception
    {
        // Removing the java: context makes the datasource lookup fail. It is bound again
        // afterwards so later tests can still create beans.
        new InitialContext().destroySubcontext("java:");
        assertEquals("Unable to connect to the internal datasource", refusal(AppServer::createBean));
        AppServer.bindInternalDatasource();
    }

    @Test
    public void reloadSwitchesToTheVcServerWhichRefuses()
        throws Exception
    {
        LicenseCheckerWsBean bean = AppServer.createBean();
        bean.checkIfMethodAllowed("getVersion");
        // Port 0 takes any free port, so the settings file is written with the port that was
        // actually bound.
        HttpServer vcServer = VcServer.start(0);
        SETTINGS.getParentFile().mkdirs();
        Files.writeString(SETTINGS.toPath(), "license.from.vcserver=true\nvcserver.url=http://"
            + vcServer.getAddress().getHostString() + ":" + vcServer.getAddress().getPort() + "/license\n");
        bean.reloadLicense();
        assertTrue(refusal(bean::checkLicense).contains("HTTP 403"));
        refusal(() -> bean.checkIfMethodAllowed("getVersion"));
        vcServer.stop(0);
        // Once the server has stopped, the connection is refused, and this shows up as the
        // unreachable message instead of the HTTP one.
        assertTrue(refusal(bean::checkLicense).contains("unreachable"));
    }
}
