package SolroZo;

import java.sql.JDBCType;

/** The SQL name of a java.sql.Types code. */
public class FieldTypeResolver {
	public static String getTypeName(int sqlType) {
		return JDBCType.valueOf(sqlType).getName();
	}
}
