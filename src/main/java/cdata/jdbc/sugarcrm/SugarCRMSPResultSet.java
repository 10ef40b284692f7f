/*
 * Exposes a ResultTable as a JDBC ResultSet; it adds no members, so all behaviour is inherited
 * unchanged from EngineResultSet.
 */
package cdata.jdbc.sugarcrm;

import SolroZo.EngineConnection;
import SolroZo.EngineResultSet;
import SolroZo.ResultTable;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SugarCRMSPResultSet extends EngineResultSet implements ResultSet
{
  /**
   * Package-private, so only code in this package can build one.
   */
  SugarCRMSPResultSet(ResultTable source, EngineConnection connection)
    throws SQLException
  {
    super(source, connection);
  }
}
