package SolroZo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The engine's java.sql.Statement: runs SQL on its connection; a query gives a result set over
 * the rows, a procedure's rows the connection's procedure result set, anything else an update
 * count.
 */
public abstract class EngineStatement implements Statement {
	protected final EngineConnection connection;
	private final int kind;
	private final int resultSetType;
	private final int resultSetConcurrency;
	private final int resultSetHoldability;
	private ResultSet resultSet;
	private int updateCount = -1;
	private boolean closed;

	protected EngineStatement(EngineConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		this.connection = connection;
		this.kind = kind;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
		this.resultSetHoldability = resultSetHoldability;
	}

	/** The engine's error as the SQLException the JDBC surface throws. */
	public static SQLException sqlError(SugarException e) {
		return new SQLException(e.getMessage(), e.getCode(), e);
	}

	static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException("Not supported by this driver.");
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		if (closed)
			throw new SQLException("The statement is closed.");
		ResultTable result;
		try {
			result = connection.execute(sql);
		} catch (SugarException e) {
			throw sqlError(e);
		}
		updateCount = result.updateCount;
		resultSet = updateCount >= 0 ? null : result.procedure ? connection.procedureResult(result) : new EngineResultSet(result, connection);
		return resultSet != null;
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		if (!execute(sql))
			throw new SQLException("The statement returned no rows: " + sql);
		return resultSet;
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		if (execute(sql))
			throw new SQLException("The statement returned rows: " + sql);
		return updateCount;
	}

	@Override
	public ResultSet getResultSet() {
		return resultSet;
	}

	@Override
	public int getUpdateCount() {
		return updateCount;
	}

	@Override
	public boolean getMoreResults() {
		resultSet = null;
		updateCount = -1;
		return false;
	}

	@Override
	public void close() {
		closed = true;
		resultSet = null;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public Connection getConnection() {
		return (Connection) connection;
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public int getResultSetType() {
		return resultSetType;
	}

	@Override
	public int getResultSetConcurrency() {
		return resultSetConcurrency;
	}

	@Override
	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
	public boolean execute(String a, String[] b) throws SQLException { throw unsupported(); }
	public boolean execute(String a, int b) throws SQLException { throw unsupported(); }
	public boolean execute(String a, int[] b) throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int a) throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, String[] b) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, int b) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, int[] b) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public int getMaxRows() throws SQLException { throw unsupported(); }
	public int getQueryTimeout() throws SQLException { throw unsupported(); }
	public int[] executeBatch() throws SQLException { throw unsupported(); }
	public void addBatch(String a) throws SQLException { throw unsupported(); }
	public void cancel() throws SQLException { throw unsupported(); }
	public void clearBatch() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public void setCursorName(String a) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean a) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
	public void setFetchSize(int a) throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int a) throws SQLException { throw unsupported(); }
	public void setMaxRows(int a) throws SQLException { throw unsupported(); }
	public void setPoolable(boolean a) throws SQLException { throw unsupported(); }
	public void setQueryTimeout(int a) throws SQLException { throw unsupported(); }
}
