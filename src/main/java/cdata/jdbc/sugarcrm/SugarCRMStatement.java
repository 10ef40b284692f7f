/*
 * Provides a JDBC Statement that inherits everything from EngineStatement; its only addition is
 * fixing one extra constructor argument.
 */
package cdata.jdbc.sugarcrm;

import SolroZo.EngineConnection;
import SolroZo.EngineStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class SugarCRMStatement extends EngineStatement implements Statement
{
  public SugarCRMStatement(EngineConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
  {
    // The literal 2 goes in ahead of the caller's result-set type, concurrency and holdability,
    // which pass through unchanged.
    super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
  }
}
