/*
 * Connects to the internal datasource, which it looks up in JNDI when constructed. If nothing is
 * bound under that name, construction fails with NamingException.
 */
package ch.dunes.mbean.util;

import ch.dunes.util.jdbc.DatasourceConnection;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DatasourceConnectionInternal
    extends DatasourceConnection
{
    public static final String JNDI_NAME = "java:/InternalDS";

    public DatasourceConnectionInternal()
        throws NamingException
    {
        super((DataSource) new InitialContext().lookup(JNDI_NAME));
    }
}
