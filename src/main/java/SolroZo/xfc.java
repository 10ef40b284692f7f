package SolroZo;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The engine's java.sql.ResultSet over the rows a {@link dib} holds, forward only and read only;
 * it is its own ResultSetMetaData.
 */
public class xfc implements ResultSet, ResultSetMetaData {
	private final dib source;
	private final pfc connection;
	private int row = -1;
	private boolean closed;
	private boolean wasNull;

	public xfc(dib source, pfc connection) throws SQLException {
		this.source = source;
		this.connection = connection;
	}

	private Object value(int column) throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
		if (row < 0 || row >= source.rows.size())
			throw new SQLException("The result set is not on a row.");
		if (column < 1 || column > source.labels.size())
			throw new SQLException("There is no column " + column + ".");
		Object value = source.rows.get(row)[column - 1];
		wasNull = value == null;
		return value;
	}

	private BigDecimal number(int column) throws SQLException {
		Object value = value(column);
		if (value == null)
			return BigDecimal.ZERO;
		BigDecimal number = new ColumnValue(value).asNumber();
		if (number == null)
			throw new SQLException("'" + value + "' is not a number.");
		return number;
	}

	@Override
	public boolean next() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
		if (row < source.rows.size())
			row++;
		return row < source.rows.size();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public boolean wasNull() {
		return wasNull;
	}

	@Override
	public int findColumn(String label) throws SQLException {
		int index = source.indexOf(label);
		if (index < 0)
			throw new SQLException("There is no column '" + label + "'.");
		return index + 1;
	}

	@Override
	public ResultSetMetaData getMetaData() {
		return this;
	}

	@Override
	public Object getObject(int column) throws SQLException {
		return value(column);
	}

	@Override
	public Object getObject(String label) throws SQLException {
		return getObject(findColumn(label));
	}

	@Override
	public String getString(int column) throws SQLException {
		Object value = value(column);
		return value == null ? null : new ColumnValue(value).asString(null);
	}

	@Override
	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	@Override
	public boolean getBoolean(int column) throws SQLException {
		Object value = value(column);
		return value != null && new ColumnValue(value).asBoolean();
	}

	@Override
	public boolean getBoolean(String label) throws SQLException {
		return getBoolean(findColumn(label));
	}

	@Override
	public int getInt(int column) throws SQLException {
		return number(column).intValue();
	}

	@Override
	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	@Override
	public long getLong(int column) throws SQLException {
		return number(column).longValue();
	}

	@Override
	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	@Override
	public double getDouble(int column) throws SQLException {
		return number(column).doubleValue();
	}

	@Override
	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	@Override
	public BigDecimal getBigDecimal(int column) throws SQLException {
		return value(column) == null ? null : number(column);
	}

	@Override
	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	@Override
	public int getRow() {
		return row + 1;
	}

	@Override
	public int getType() {
		return TYPE_FORWARD_ONLY;
	}

	@Override
	public int getConcurrency() {
		return CONCUR_READ_ONLY;
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public int getColumnCount() {
		return source.labels.size();
	}

	@Override
	public String getColumnLabel(int column) {
		return source.labels.get(column - 1);
	}

	@Override
	public String getColumnName(int column) {
		return source.labels.get(column - 1);
	}

	@Override
	public int getColumnType(int column) {
		return source.types.get(column - 1);
	}

	@Override
	public String getColumnTypeName(int column) {
		return FieldTypeResolver.getTypeName(getColumnType(column));
	}

	@Override
	public String getColumnClassName(int column) {
		switch (getColumnType(column)) {
		case java.sql.Types.BOOLEAN:
			return Boolean.class.getName();
		case java.sql.Types.BIGINT:
			return Long.class.getName();
		case java.sql.Types.INTEGER: case java.sql.Types.DECIMAL:
			return BigDecimal.class.getName();
		default:
			return String.class.getName();
		}
	}

	@Override
	public String getTableName(int column) {
		return source.tableName;
	}

	@Override
	public String getSchemaName(int column) {
		return connection.getSchema();
	}

	@Override
	public String getCatalogName(int column) {
		return connection.getCatalog();
	}

	@Override
	public int isNullable(int column) {
		return columnNullableUnknown;
	}

	@Override
	public int getColumnDisplaySize(int column) {
		return 255;
	}

	@Override
	public int getPrecision(int column) {
		return 0;
	}

	@Override
	public int getScale(int column) {
		return 0;
	}

	@Override
	public boolean isAutoIncrement(int column) {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) {
		return true;
	}

	@Override
	public boolean isSearchable(int column) {
		return true;
	}

	@Override
	public boolean isCurrency(int column) {
		return false;
	}

	@Override
	public boolean isSigned(int column) {
		return getColumnType(column) != java.sql.Types.VARCHAR;
	}

	@Override
	public boolean isReadOnly(int column) {
		return true;
	}

	@Override
	public boolean isWritable(int column) {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) {
		return false;
	}

	public <T> T getObject(String a, Class<T> b) throws SQLException { throw yfc.unsupported(); }
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw yfc.unsupported(); }
	public <T> T unwrap(Class<T> a) throws SQLException { throw yfc.unsupported(); }
	public Array getArray(String a) throws SQLException { throw yfc.unsupported(); }
	public Array getArray(int a) throws SQLException { throw yfc.unsupported(); }
	public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw yfc.unsupported(); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw yfc.unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw yfc.unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw yfc.unsupported(); }
	public Clob getClob(String a) throws SQLException { throw yfc.unsupported(); }
	public Clob getClob(int a) throws SQLException { throw yfc.unsupported(); }
	public Date getDate(String a) throws SQLException { throw yfc.unsupported(); }
	public Date getDate(String a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public Date getDate(int a) throws SQLException { throw yfc.unsupported(); }
	public Date getDate(int a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public InputStream getAsciiStream(String a) throws SQLException { throw yfc.unsupported(); }
	public InputStream getAsciiStream(int a) throws SQLException { throw yfc.unsupported(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw yfc.unsupported(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw yfc.unsupported(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw yfc.unsupported(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw yfc.unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw yfc.unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw yfc.unsupported(); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw yfc.unsupported(); }
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw yfc.unsupported(); }
	public Reader getCharacterStream(String a) throws SQLException { throw yfc.unsupported(); }
	public Reader getCharacterStream(int a) throws SQLException { throw yfc.unsupported(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw yfc.unsupported(); }
	public Reader getNCharacterStream(int a) throws SQLException { throw yfc.unsupported(); }
	public Ref getRef(String a) throws SQLException { throw yfc.unsupported(); }
	public Ref getRef(int a) throws SQLException { throw yfc.unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw yfc.unsupported(); }
	public RowId getRowId(int a) throws SQLException { throw yfc.unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw yfc.unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw yfc.unsupported(); }
	public Statement getStatement() throws SQLException { throw yfc.unsupported(); }
	public String getCursorName() throws SQLException { throw yfc.unsupported(); }
	public String getNString(String a) throws SQLException { throw yfc.unsupported(); }
	public String getNString(int a) throws SQLException { throw yfc.unsupported(); }
	public Time getTime(String a) throws SQLException { throw yfc.unsupported(); }
	public Time getTime(String a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public Time getTime(int a) throws SQLException { throw yfc.unsupported(); }
	public Time getTime(int a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public Timestamp getTimestamp(String a) throws SQLException { throw yfc.unsupported(); }
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public Timestamp getTimestamp(int a) throws SQLException { throw yfc.unsupported(); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw yfc.unsupported(); }
	public URL getURL(String a) throws SQLException { throw yfc.unsupported(); }
	public URL getURL(int a) throws SQLException { throw yfc.unsupported(); }
	public boolean absolute(int a) throws SQLException { throw yfc.unsupported(); }
	public boolean first() throws SQLException { throw yfc.unsupported(); }
	public boolean isAfterLast() throws SQLException { throw yfc.unsupported(); }
	public boolean isBeforeFirst() throws SQLException { throw yfc.unsupported(); }
	public boolean isFirst() throws SQLException { throw yfc.unsupported(); }
	public boolean isLast() throws SQLException { throw yfc.unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw yfc.unsupported(); }
	public boolean last() throws SQLException { throw yfc.unsupported(); }
	public boolean previous() throws SQLException { throw yfc.unsupported(); }
	public boolean relative(int a) throws SQLException { throw yfc.unsupported(); }
	public boolean rowDeleted() throws SQLException { throw yfc.unsupported(); }
	public boolean rowInserted() throws SQLException { throw yfc.unsupported(); }
	public boolean rowUpdated() throws SQLException { throw yfc.unsupported(); }
	public byte getByte(String a) throws SQLException { throw yfc.unsupported(); }
	public byte getByte(int a) throws SQLException { throw yfc.unsupported(); }
	public byte[] getBytes(String a) throws SQLException { throw yfc.unsupported(); }
	public byte[] getBytes(int a) throws SQLException { throw yfc.unsupported(); }
	public float getFloat(String a) throws SQLException { throw yfc.unsupported(); }
	public float getFloat(int a) throws SQLException { throw yfc.unsupported(); }
	public int getFetchDirection() throws SQLException { throw yfc.unsupported(); }
	public int getFetchSize() throws SQLException { throw yfc.unsupported(); }
	public int getHoldability() throws SQLException { throw yfc.unsupported(); }
	public short getShort(String a) throws SQLException { throw yfc.unsupported(); }
	public short getShort(int a) throws SQLException { throw yfc.unsupported(); }
	public void afterLast() throws SQLException { throw yfc.unsupported(); }
	public void beforeFirst() throws SQLException { throw yfc.unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw yfc.unsupported(); }
	public void deleteRow() throws SQLException { throw yfc.unsupported(); }
	public void insertRow() throws SQLException { throw yfc.unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw yfc.unsupported(); }
	public void moveToInsertRow() throws SQLException { throw yfc.unsupported(); }
	public void refreshRow() throws SQLException { throw yfc.unsupported(); }
	public void setFetchDirection(int a) throws SQLException { throw yfc.unsupported(); }
	public void setFetchSize(int a) throws SQLException { throw yfc.unsupported(); }
	public void updateArray(String a, Array b) throws SQLException { throw yfc.unsupported(); }
	public void updateArray(int a, Array b) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw yfc.unsupported(); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw yfc.unsupported(); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw yfc.unsupported(); }
	public void updateBoolean(int a, boolean b) throws SQLException { throw yfc.unsupported(); }
	public void updateByte(String a, byte b) throws SQLException { throw yfc.unsupported(); }
	public void updateByte(int a, byte b) throws SQLException { throw yfc.unsupported(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw yfc.unsupported(); }
	public void updateBytes(int a, byte[] b) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(String a, Clob b) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(String a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(int a, Clob b) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(int a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateDate(String a, Date b) throws SQLException { throw yfc.unsupported(); }
	public void updateDate(int a, Date b) throws SQLException { throw yfc.unsupported(); }
	public void updateDouble(String a, double b) throws SQLException { throw yfc.unsupported(); }
	public void updateDouble(int a, double b) throws SQLException { throw yfc.unsupported(); }
	public void updateFloat(String a, float b) throws SQLException { throw yfc.unsupported(); }
	public void updateFloat(int a, float b) throws SQLException { throw yfc.unsupported(); }
	public void updateInt(String a, int b) throws SQLException { throw yfc.unsupported(); }
	public void updateInt(int a, int b) throws SQLException { throw yfc.unsupported(); }
	public void updateLong(String a, long b) throws SQLException { throw yfc.unsupported(); }
	public void updateLong(int a, long b) throws SQLException { throw yfc.unsupported(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw yfc.unsupported(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw yfc.unsupported(); }
	public void updateNString(String a, String b) throws SQLException { throw yfc.unsupported(); }
	public void updateNString(int a, String b) throws SQLException { throw yfc.unsupported(); }
	public void updateNull(String a) throws SQLException { throw yfc.unsupported(); }
	public void updateNull(int a) throws SQLException { throw yfc.unsupported(); }
	public void updateObject(String a, Object b) throws SQLException { throw yfc.unsupported(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateObject(int a, Object b) throws SQLException { throw yfc.unsupported(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw yfc.unsupported(); }
	public void updateRef(String a, Ref b) throws SQLException { throw yfc.unsupported(); }
	public void updateRef(int a, Ref b) throws SQLException { throw yfc.unsupported(); }
	public void updateRow() throws SQLException { throw yfc.unsupported(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw yfc.unsupported(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw yfc.unsupported(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw yfc.unsupported(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw yfc.unsupported(); }
	public void updateShort(String a, short b) throws SQLException { throw yfc.unsupported(); }
	public void updateShort(int a, short b) throws SQLException { throw yfc.unsupported(); }
	public void updateString(String a, String b) throws SQLException { throw yfc.unsupported(); }
	public void updateString(int a, String b) throws SQLException { throw yfc.unsupported(); }
	public void updateTime(String a, Time b) throws SQLException { throw yfc.unsupported(); }
	public void updateTime(int a, Time b) throws SQLException { throw yfc.unsupported(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw yfc.unsupported(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw yfc.unsupported(); }
}
