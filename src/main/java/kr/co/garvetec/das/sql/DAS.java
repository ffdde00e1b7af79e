package kr.co.garvetec.das.sql;

import com.garvetec.core.config.AppConfig;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/* 단순 조회용 DB 접근 클래스. DB 접속(getConnection)은 모든 DB 클래스가 이곳을 쓴다. */
public class DAS
{
	/* 초기화 스크립트를 이미 실행한 JDBC URL */
	private static final Set<String> initialized = new HashSet<String>();
	
	private Connection conn = null;
	
	public DAS(String dbName) throws SQLException
	{
		conn = getConnection(dbName);
	}
	
	/* DB 이름 -> 설정의 db.<이름>.url/user/password. db.<이름>.init 이 있으면 그 URL 에 처음 접속할 때 한 번 실행한다 (H2 RUNSCRIPT). */
	public static Connection getConnection(String dbName) throws SQLException
	{
		AppConfig config = AppConfig.getInstance();
		String url = config.getProperty("db." + dbName + ".url");
		Connection conn = DriverManager.getConnection(url, config.getProperty("db." + dbName + ".user"), config.getProperty("db." + dbName + ".password"));
		String init = config.getProperty("db." + dbName + ".init");
		if (init != null && !init.trim().equals("")) {
			synchronized (initialized) {
				if (!initialized.contains(url)) {
					try (Statement stmt = conn.createStatement()) {
						stmt.execute("RUNSCRIPT FROM '" + init.trim() + "'");
					} catch (SQLException e) {
						conn.close();
						throw e;
					}
					initialized.add(url);
				}
			}
		}
		return conn;
	}
	
	/* 컬럼 값을 문자열로 읽는다. NULL 은 null, 숫자는 Oracle 처럼 지수 표기와 끝의 0 없이 (10, 3.5). */
	public static String getString(ResultSet rs, int index) throws SQLException
	{
		Object value = rs.getObject(index);
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		if (value instanceof Double || value instanceof Float)
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		return rs.getString(index);
	}
	
	/* sql 의 ? 에 keyList 의 값을 넣은 순서대로 바인드한다. */
	public RecordSet select(String sql, LinkedHashMap keyList) throws SQLException
	{
		PreparedStatement pstmt = conn.prepareStatement(sql);
		int i = 1;
		if (keyList != null)
			for (Object value : keyList.values())
				pstmt.setObject(i++, value);
		return new RecordSet(pstmt, pstmt.executeQuery());
	}
	
	public void close() throws SQLException
	{
		conn.close();
	}
}
