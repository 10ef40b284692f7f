/*
 * Turns the engine connection into a java.sql.Connection. The createStatement overloads all end in
 * the three-argument form, which checks the closed flag and builds a SugarCRMStatement.
 * prepareCall returns a dynamic proxy CallableStatement that collects parameters and runs the
 * procedure through the engine's exec, and procedureResult wraps its rows as SugarCRMSPResultSet.
 * The closed flag is the only state this class adds: close sets it, and isClosed, isValid and
 * createStatement read it. Transactions, prepared statements, metadata, savepoints and client info
 * throw, and auto-commit always reads as true.
 */
package cdata.jdbc.sugarcrm;

import SolroZo.EngineConnection;
import SolroZo.EngineResultSet;
import SolroZo.EngineStatement;
import SolroZo.FieldReference;
import SolroZo.ParsedElement;
import SolroZo.QueryRequest;
import SolroZo.ResultTable;
import SolroZo.Script;
import SolroZo.StatementType;
import SolroZo.StringValueExpression;
import SolroZo.SugarException;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection: the engine's connection (see {@link EngineConnection}) as a java.sql.Connection.
 */
public class SugarCRMConnection extends EngineConnection implements Connection
{
  /**
   * Starts false, and close sets it while nothing here clears it, so once closed the connection
   * stays closed.
   */
  private boolean closed;

  SugarCRMConnection(String url, Properties info) throws SugarException
  {
    super(url, info);
  }

  private static SQLFeatureNotSupportedException unsupported()
  {
    // Every unsupported feature shares this message, and a new exception is built on each call so
    // its stack trace points at the caller.
    return new SQLFeatureNotSupportedException("Not supported by this driver.");
  }

  @Override
  protected EngineResultSet procedureResult(ResultTable result) throws SQLException
  {
    // Overrides the engine hook so procedure output reaches JDBC callers as SugarCRMSPResultSet,
    // including the results of prepareCall's execute.
    return new SugarCRMSPResultSet(result, this);
  }

  @Override
  public Statement createStatement() throws SQLException
  {
    // The defaults are forward-only, read-only and holding cursors over commit, and both shorter
    // overloads delegate so the closed check sits in one place.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return createStatement(resultSetType, resultSetConcurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    if (closed)
      throw new SQLException("The connection is closed.");
    return new SugarCRMStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public void close()
  {
    // Only sets the flag, so a second call has no further effect.
    closed = true;
  }

  @Override
  public boolean isClosed()
  {
    return closed;
  }

  @Override
  public boolean isValid(int timeout)
  {
    // The timeout is ignored, and validity is the closed flag alone, with no call to the service.
    return !closed;
  }

  @Override
  public boolean getAutoCommit()
  {
    // Always on, which matches commit, rollback and setAutoCommit all throwing.
    return true;
  }

  @Override
  public boolean isReadOnly()
  {
    return false;
  }

  @Override
  public SQLWarning getWarnings()
  {
    // No warnings are ever collected, so this is always null and clearWarnings has nothing to
    // clear.
    return null;
  }

  @Override
  public void clearWarnings()
  {
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    throw unsupported();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    throw unsupported();
  }

  public Blob createBlob() throws SQLException
  {
    throw unsupported();
  }

  /**
   * A procedure call, "{call Name(?, ...)}" or "Name": parameters are set by name, or by position
   * in the order of the procedure's inputs; an OutputStream value is a stream input such as
   * FileStream. Executing it gives the procedure's rows.
   */
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    // The case-insensitive, dot-all pattern drops an optional "{" and "call " and keeps the dotted
    // word: "{call CreateSchema(?)}" gives "CreateSchema", and "Name" stays "Name". Text that does
    // not match is left whole as the name.
    String name = sql.replaceAll("(?is)^\\s*\\{?\\s*(call\\s+)?([\\w.]+).*$", "$2");
    List<String> inputs = new ArrayList<String>();
    try
    {
      // The procedure's ".rsb" script is looked up once here, and its declared inputs fix what
      // each positional index means.
      Script script = findScript(name, ".rsb");
      if (script == null)
        throw new SQLException("The procedure '" + name + "' does not exist.");
      // Input names are kept in declaration order, so position 1 is the first declared input.
      for (ParsedElement input : script.getInputs())
        inputs.add(input.getAttribute("name"));
    }
    catch (SugarException e)
    {
      // Engine errors reach the caller as SQLException through the shared sqlError conversion.
      throw EngineStatement.sqlError(e);
    }
    // These locals are captured by the proxy handler, so each CallableStatement keeps its own
    // parameters. The insertion order is the order in which values go into the request.
    Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    // A one-element array, because the lambda can only capture effectively final locals; it holds
    // the latest result for getResultSet.
    ResultSet[] result = new ResultSet[1];
    return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CallableStatement.class },
      (proxy, method, args) -> {
        // Any two-argument setter (setString, setObject, setInt and so on), or setNull with any
        // arity, sets a parameter. Other setters, such as setObject with a target type, fall
        // through to unsupported.
        if (method.getName().startsWith("set") && args != null && (args.length == 2 || method.getName().equals("setNull")))
        {
          // An Integer is a 1-based position in the inputs, so setString(1, "Accounts") sets the
          // first declared input and an index past the end throws IndexOutOfBoundsException.
          // Anything else is taken as the input's name.
          String input = args[0] instanceof Integer ? inputs.get((Integer) args[0] - 1) : (String) args[0];
          // setNull removes the entry rather than storing null, so the input is left out of the
          // request instead of being sent as the text "null".
          if (method.getName().equals("setNull"))
            parameters.remove(input);
          else
            parameters.put(input, args[1]);
        }
        else if (method.getName().equals("execute") || method.getName().equals("executeQuery"))
        {
          // Each execute builds a fresh EXEC request from the current parameters, which stay set
          // across executions until clearParameters or close.
          QueryRequest request = new QueryRequest(StatementType.EXEC, name);
          Map<String, Object> streams = new LinkedHashMap<String, Object>();
          parameters.forEach((input, value) -> {
            // OutputStream values go into a separate map that exec gets as stream inputs; for
            // example, FileStream receives the generated file's content.
            if (value instanceof OutputStream)
              streams.put(input, value);
            else
              request.getValues().add(new FieldReference(input, new StringValueExpression(String.valueOf(value))));
          });
          try
          {
            // Replaces any earlier result, so getResultSet always returns the latest execution's
            // rows.
            result[0] = procedureResult(exec(request, streams));
          }
          catch (SugarException e)
          {
            throw EngineStatement.sqlError(e);
          }
          // execute returns true because a result set is always available, and executeQuery
          // returns the set itself.
          return method.getName().equals("execute") ? true : result[0];
        }
        else if (method.getName().equals("getResultSet"))
          return result[0];
        else if (method.getName().equals("close") || method.getName().equals("clearParameters"))
          parameters.clear();
        else
          throw unsupported();
        // Setters, close and clearParameters return null. close only clears the parameters, and
        // getResultSet before any execute returns null.
        return null;
      });
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    // Only the single-argument prepareCall is implemented, so callers that ask for a result set
    // type or holdability are refused.
    throw unsupported();
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    throw unsupported();
  }

  public Clob createClob() throws SQLException
  {
    throw unsupported();
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    throw unsupported();
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException
  {
    throw unsupported();
  }

  public NClob createNClob() throws SQLException
  {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    // No prepared statements of any variant are supported; SQL runs through createStatement, and
    // procedures through prepareCall.
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    throw unsupported();
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
    throw unsupported();
  }

  public Properties getClientInfo() throws SQLException
  {
    throw unsupported();
  }

  public SQLXML createSQLXML() throws SQLException
  {
    throw unsupported();
  }

  public Savepoint setSavepoint() throws SQLException
  {
    throw unsupported();
  }

  public Savepoint setSavepoint(String name) throws SQLException
  {
    throw unsupported();
  }

  public String getClientInfo(String name) throws SQLException
  {
    throw unsupported();
  }

  public String nativeSQL(String sql) throws SQLException
  {
    throw unsupported();
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    throw unsupported();
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    throw unsupported();
  }

  public int getHoldability() throws SQLException
  {
    throw unsupported();
  }

  public int getNetworkTimeout() throws SQLException
  {
    throw unsupported();
  }

  public int getTransactionIsolation() throws SQLException
  {
    throw unsupported();
  }

  public void abort(Executor executor) throws SQLException
  {
    throw unsupported();
  }

  public void commit() throws SQLException
  {
    throw unsupported();
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    throw unsupported();
  }

  public void rollback() throws SQLException
  {
    throw unsupported();
  }

  public void rollback(Savepoint savepoint) throws SQLException
  {
    throw unsupported();
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    throw unsupported();
  }

  public void setCatalog(String catalog) throws SQLException
  {
    throw unsupported();
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {
    // The client-info setters must throw SQLClientInfoException instead of a plain SQLException;
    // the map of failed properties is passed as null.
    throw new SQLClientInfoException("Not supported by this driver.", null);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {
    throw new SQLClientInfoException("Not supported by this driver.", null);
  }

  public void setHoldability(int holdability) throws SQLException
  {
    throw unsupported();
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {
    throw unsupported();
  }

  public void setReadOnly(boolean readOnly) throws SQLException
  {
    throw unsupported();
  }

  public void setSchema(String schema) throws SQLException
  {
    throw unsupported();
  }

  public void setTransactionIsolation(int level) throws SQLException
  {
    throw unsupported();
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException
  {
    throw unsupported();
  }

}
