package kr.co.garvetec.das.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/*
 * ? 바인드 SQL 실행. conn 이 null 이면 호출마다 접속을 열고 닫는다 (auto commit).
 * select 의 행은 LinkedHashMap(소문자 컬럼명 -> 문자열 값, NULL 은 "").
 * insert/update 맵의 키: "COL" 은 값을 바인드, "COL+식" 은 COL = 식 (SYSDATE, SEQ_X.NEXTVAL ...), Function 은 columnName = sentence.
 */
public class DAS3
{
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String dbName;
	
	public DAS3(String dbName)
	{
		this.dbName = dbName;
	}
	
	public Connection beginTrans() throws SQLException
	{
		Connection conn = DAS.getConnection(dbName);
		conn.setAutoCommit(false);
		return conn;
	}
	
	/* 커밋하고 접속을 닫는다. */
	public void commit(Connection conn) throws SQLException
	{
		try {
			conn.commit();
		} finally {
			conn.close();
		}
	}
	
	/* 롤백하고 접속을 닫는다. catch 블록에서 부르므로 예외는 기록만 한다. */
	public void rollback(Connection conn)
	{
		if (conn == null)
			return;
		try {
			conn.rollback();
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.error(e);
			}
		}
	}
	
	public LinkedList select(Connection conn, String sql, List dataList) throws SQLException
	{
		LinkedList rowset = new LinkedList();
		Connection c = (conn == null) ? DAS.getConnection(dbName) : conn;
		try (PreparedStatement pstmt = prepare(c, sql, dataList); ResultSet rs = pstmt.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String value = DAS.getString(rs, i);
					row.put(meta.getColumnLabel(i).toLowerCase(), value == null ? "" : value);
				}
				rowset.add(row);
			}
		} finally {
			if (conn == null)
				c.close();
		}
		return rowset;
	}
	
	public int execute(Connection conn, String sql, List dataList) throws SQLException
	{
		Connection c = (conn == null) ? DAS.getConnection(dbName) : conn;
		try (PreparedStatement pstmt = prepare(c, sql, dataList)) {
			return pstmt.executeUpdate();
		} finally {
			if (conn == null)
				c.close();
		}
	}
	
	public int insert(Connection conn, String table, Map dataMap) throws SQLException
	{
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		LinkedList<Object> binds = new LinkedList<Object>();
		for (Object o : dataMap.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String[] col = column(entry.getKey(), entry.getValue(), binds);
			columns.append(columns.length() == 0 ? "" : ", ").append(col[0]);
			values.append(values.length() == 0 ? "" : ", ").append(col[1]);
		}
		return execute(conn, "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")", binds);
	}
	
	/* SET 값들을 먼저, where 의 ? 값(dataList)을 나중에 바인드한다. */
	public int update(Connection conn, String table, Map dataMap, String where, List dataList) throws SQLException
	{
		StringBuilder sets = new StringBuilder();
		LinkedList<Object> binds = new LinkedList<Object>();
		for (Object o : dataMap.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String[] col = column(entry.getKey(), entry.getValue(), binds);
			sets.append(sets.length() == 0 ? "" : ", ").append(col[0]).append(" = ").append(col[1]);
		}
		if (dataList != null)
			binds.addAll(dataList);
		return execute(conn, "UPDATE " + table + " SET " + sets + " " + where, binds);
	}
	
	public int delete(Connection conn, String table, String where, List dataList) throws SQLException
	{
		return execute(conn, "DELETE FROM " + table + " " + where, dataList);
	}
	
	/* 행마다 insert. 처리된 행 수의 합을 돌려준다. */
	public int batchInsert(Connection conn, String table, List dataMaps) throws SQLException
	{
		int count = 0;
		for (Object dataMap : dataMaps)
			count += insert(conn, table, (Map) dataMap);
		return count;
	}
	
	/* dataMaps 의 i 번째 SET 을 dataLists 의 i 번째 where 값으로 update */
	public int batchUpdate(Connection conn, String table, List dataMaps, String where, List dataLists) throws SQLException
	{
		int count = 0;
		for (int i = 0; i < dataMaps.size(); i++)
			count += update(conn, table, (Map) dataMaps.get(i), where, (List) dataLists.get(i));
		return count;
	}
	
	public int batchDelete(Connection conn, String table, String where, List dataLists) throws SQLException
	{
		int count = 0;
		for (Object dataList : dataLists)
			count += delete(conn, table, where, (List) dataList);
		return count;
	}
	
	/*
	 * table (FROM 절에 올 테이블이나 괄호 친 서브쿼리) 에서 nowPage 번째 페이지 (rowCount 행) 를 읽는다.
	 * fields 는 안쪽, fields2 는 바깥쪽 SELECT 목록, where/orderBy 는 안쪽 SELECT 에 붙는다.
	 * 행 번호(ROWNUM)로 자르므로 역순 정렬(reverse)은 쓰지 않는다.
	 */
	public PageVO pageSelect(Connection conn, String table, String fields, String fields2, String where, String orderBy,
			String reverse, int rowCount, int nowPage, List dataList) throws SQLException
	{
		PageVO page = new PageVO();
		String from = " FROM " + table + " " + where + " ";
		LinkedHashMap count = (LinkedHashMap) select(conn, "SELECT COUNT(*) CNT" + from, dataList).getFirst();
		page.totalcount = Integer.parseInt((String) count.get("cnt"));
		page.totalpage = (page.totalcount + rowCount - 1) / rowCount;
		page.startnum = page.totalcount - (nowPage - 1) * rowCount;
		
		LinkedList<Object> binds = new LinkedList<Object>();
		if (dataList != null)
			binds.addAll(dataList);
		binds.add(nowPage * rowCount);
		binds.add((nowPage - 1) * rowCount);
		page.rowset = select(conn, "SELECT " + fields2 + " FROM (SELECT ROWNUM RNUM, PAGE_A.* FROM (SELECT " + fields + from + orderBy
				+ ") PAGE_A WHERE ROWNUM <= ?) WHERE RNUM > ?", binds);
		return page;
	}
	
	/* 맵 키 하나를 {컬럼, 값 자리} 로 바꾸고, 바인드할 값은 binds 에 더한다. */
	private String[] column(Object key, Object value, List<Object> binds)
	{
		if (key instanceof Function) {
			Function func = (Function) key;
			if (func.funcList != null)
				binds.addAll(func.funcList);
			return new String[] { func.columnName, func.sentence };
		}
		String name = key.toString();
		int plus = name.indexOf('+');
		if (plus > 0)
			return new String[] { name.substring(0, plus).trim(), name.substring(plus + 1).trim() };
		binds.add(value);
		return new String[] { name.trim(), "?" };
	}
	
	private PreparedStatement prepare(Connection conn, String sql, List dataList) throws SQLException
	{
		PreparedStatement pstmt = conn.prepareStatement(GarveTec.Base.DBAPI.DBHandler.DAS2.parse(sql, new java.util.ArrayList<String>()));	// Oracle JDBC 처럼 :NAME 도 순서대로 바인드
		try {
			for (int i = 0; dataList != null && i < dataList.size(); i++)
				pstmt.setObject(i + 1, dataList.get(i));
		} catch (SQLException e) {
			pstmt.close();
			throw e;
		}
		return pstmt;
	}
}
