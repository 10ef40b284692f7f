package cdata.jdbc.sugarcrm;

import SolroZo.pfc;
import SolroZo.yfc;

import java.sql.SQLException;
import java.sql.Statement;

public class SugarCRMStatement extends yfc implements Statement
{
  public SugarCRMStatement(pfc connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    // The constant 2 is fixed here; callers only choose type, concurrency and holdability.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
