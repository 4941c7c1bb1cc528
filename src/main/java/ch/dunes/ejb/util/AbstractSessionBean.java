/*
 * Base for session beans that keeps the container's SessionContext in a protected field for
 * subclasses and gives activate and passivate empty bodies.
 */
package ch.dunes.ejb.util;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public abstract class AbstractSessionBean
    implements SessionBean
{
    protected SessionContext sessionContext;

    public void setSessionContext(SessionContext sessionContext)
    {
        this.sessionContext = sessionContext;
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }
}
