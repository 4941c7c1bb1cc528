package standin;

import ch.dunes.mbean.util.DatasourceConnectionInternal;
import ch.dunes.util.LicenseException;

import com.vmware.vmo.licensecheck.ejb.server.LicenseCheckerWsBean;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Stand-in for the app server, not the real one: binds the internal datasource in JNDI (in-memory
 * H2 from license.sql), creates the bean, calls the operations named on its command line, removes it.
 */
public class AppServer
{
    public static void bindInternalDatasource()
        throws NamingException
    {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:internal;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:license.sql'");
        Context context = new InitialContext();
        context.createSubcontext("java:");
        context.bind(DatasourceConnectionInternal.JNDI_NAME, dataSource);
    }

    public static LicenseCheckerWsBean createBean()
        throws Exception
    {
        LicenseCheckerWsBean bean = new LicenseCheckerWsBean();
        bean.setSessionContext(null);
        bean.ejbCreate();
        return bean;
    }

    public static void main(String[] args)
        throws Exception
    {
        bindInternalDatasource();
        LicenseCheckerWsBean bean = createBean();
        for (int i = 0; i < args.length; i++)
        {
            String operation = args[i];
            String result = "ok";
            try
            {
                if (operation.equals("checkLicense"))
                {
                    bean.checkLicense();
                }
                else if (operation.equals("getLicensedServerTypes"))
                {
                    result = bean.getLicensedServerTypes().toString();
                }
                else if (operation.equals("reloadLicense"))
                {
                    bean.reloadLicense();
                }
                else
                {
                    operation += " " + args[++i];
                    bean.checkIfMethodAllowed(args[i]);
                }
            }
            catch (LicenseException ex)
            {
                result = ex.getMessage();
            }
            System.out.println(operation + ": " + result);
        }
        bean.ejbRemove();
    }
}
