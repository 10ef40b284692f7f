package cdata.jdbc.sugarcrm;

import SolroZo.dib;
import SolroZo.pfc;
import SolroZo.xfc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SugarCRMSPResultSet extends xfc implements ResultSet
{
  /**
   * Package-private, so only classes in cdata.jdbc.sugarcrm can construct one.
   */
  SugarCRMSPResultSet(dib source, pfc connection)
    throws SQLException
  {
    super(source, connection);
  }
}
