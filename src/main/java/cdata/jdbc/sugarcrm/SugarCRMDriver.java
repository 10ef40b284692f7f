/*
 * Registers one instance with DriverManager when the class loads, then answers connect for URLs
 * that start with the engine's prefix by building a SugarCRMConnection. Any other URL gets null,
 * so DriverManager can try other drivers.
 */
package cdata.jdbc.sugarcrm;

import SolroZo.EngineConnection;
import SolroZo.EngineStatement;
import SolroZo.SugarException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver: jdbc:sugarcrm:URL=...;User=...;Password=...;Key=Value;...
 */
public class SugarCRMDriver implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new SugarCRMDriver());
    }
    catch (SQLException e)
    {
      // A failed registration makes the class fail to load instead of staying unregistered.
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    try
    {
      return new SugarCRMConnection(url, info);
    }
    catch (SugarException e)
    {
      // Errors while the engine connection is being set up reach JDBC callers as SQLException.
      throw EngineStatement.sqlError(e);
    }
  }

  @Override
  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(EngineConnection.URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    // Reports no properties, so tools get no list of connection options from the driver.
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion()
  {
    return 1;
  }

  @Override
  public int getMinorVersion()
  {
    return 0;
  }

  @Override
  public boolean jdbcCompliant()
  {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("The driver logs through its Verbosity property.");
  }
}
