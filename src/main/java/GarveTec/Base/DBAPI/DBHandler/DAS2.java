package GarveTec.Base.DBAPI.DBHandler;

import GarveTec.Base.DBAPI.Util.IHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kr.co.garvetec.das.sql.DAS;

import org.apache.log4j.Logger;

/*
 * 이름 붙인 작업(job) 단위의 DB 접근. select 결과는 job 이름으로 읽어 두고 next/getRecord 로 한 행씩 꺼낸다
 * (여러 job 을 동시에 열 수 있고, close 뒤에도 읽은 결과는 남는다).
 * SQL 의 :NAME 은 select 에서는 IHashMap 의 같은 이름 값으로, execute 에서는 목록 값으로 나온 순서대로 바인드한다.
 * beginTrans 부터 commit/rollback/close 까지는 한 접속, 그 밖에는 호출마다 접속을 열고 닫는다 (auto commit).
 */
public class DAS2
{
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String dbName;
	private Connection conn = null;		// 트랜잭션 중인 접속
	private HashMap<String, LinkedList<DBRecord>> jobs = new HashMap<String, LinkedList<DBRecord>>();
	private HashMap<String, DBRecord> records = new HashMap<String, DBRecord>();
	
	public DAS2(String dbName)
	{
		this.dbName = dbName;
	}
	
	public void select(String job, String sql, IHashMap columnMap) throws SQLException
	{
		jobs.remove(job);
		records.remove(job);
		ArrayList<String> names = new ArrayList<String>();
		String query = parse(sql, names);
		Connection c = (conn == null) ? DAS.getConnection(dbName) : conn;
		try (PreparedStatement pstmt = c.prepareStatement(query)) {
			for (int i = 0; i < names.size(); i++) {
				if (columnMap == null || !columnMap.containsKey(names.get(i)))
					throw new SQLException("바인드 값이 없습니다: :" + names.get(i));
				pstmt.setObject(i + 1, columnMap.get(names.get(i)));
			}
			LinkedList<DBRecord> rows = new LinkedList<DBRecord>();
			try (ResultSet rs = pstmt.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					DBRecord row = new DBRecord();
					for (int i = 1; i <= meta.getColumnCount(); i++)
						row.put(meta.getColumnLabel(i), DAS.getString(rs, i));
					rows.add(row);
				}
			}
			jobs.put(job, rows);
		} finally {
			if (conn == null)
				c.close();
		}
	}
	
	public boolean next(String job)
	{
		LinkedList<DBRecord> rows = jobs.get(job);
		if (rows == null || rows.isEmpty()) {
			records.remove(job);
			return false;
		}
		records.put(job, rows.removeFirst());
		return true;
	}
	
	public DBRecord getRecord(String job)
	{
		return records.get(job);
	}
	
	/* ? 와 :NAME 자리에 columnList 값을 나온 순서대로 바인드한다. 처리된 행 수를 돌려준다. */
	public int execute(String job, String sql, List columnList) throws SQLException
	{
		Connection c = (conn == null) ? DAS.getConnection(dbName) : conn;
		try (PreparedStatement pstmt = c.prepareStatement(parse(sql, new ArrayList<String>()))) {
			for (int i = 0; columnList != null && i < columnList.size(); i++)
				pstmt.setObject(i + 1, columnList.get(i));
			return pstmt.executeUpdate();
		} finally {
			if (conn == null)
				c.close();
		}
	}
	
	public void beginTrans() throws SQLException
	{
		if (conn == null) {
			conn = DAS.getConnection(dbName);
			conn.setAutoCommit(false);
		}
	}
	
	public void commit() throws SQLException
	{
		if (conn == null)
			return;
		try {
			conn.commit();
		} finally {
			conn.close();
			conn = null;
		}
	}
	
	public void rollback()
	{
		if (conn == null)
			return;
		try {
			try {
				conn.rollback();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			logger.error(e);
		}
		conn = null;
	}
	
	/* 끝나지 않은 트랜잭션은 롤백한다. 닫은 뒤에도 다시 쓸 수 있다. */
	public void close()
	{
		rollback();
	}
	
	/*
	 * :NAME 표시를 ? 로 바꾸고 이름(소문자)을 나온 순서대로 names 에 담는다.
	 * 문자열('...'), 따옴표 이름("..."), 블록/줄 주석 안과 :: 는 건드리지 않는다.
	 */
	public static String parse(String sql, List<String> names)
	{
		StringBuilder out = new StringBuilder(sql.length());
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char ch = sql.charAt(i);
			char next = (i + 1 < n) ? sql.charAt(i + 1) : 0;
			int end = -1;
			if (ch == '\'' || ch == '"')
				end = sql.indexOf(ch, i + 1);
			else if (ch == '/' && next == '*')
				end = sql.indexOf("*/", i + 2) + 1;
			else if (ch == '-' && next == '-')
				end = sql.indexOf('\n', i + 2);
			else if (ch == ':' && next == ':')
				end = i + 1;
			else if (ch == ':' && isNameChar(next)) {
				int j = i + 1;
				while (j < n && isNameChar(sql.charAt(j)))
					j++;
				names.add(sql.substring(i + 1, j).toLowerCase());
				out.append('?');
				i = j - 1;
				continue;
			}
			else {
				out.append(ch);
				continue;
			}
			if (end < i + 1)		// 닫히지 않으면 끝까지
				end = n - 1;
			out.append(sql, i, end + 1);
			i = end;
		}
		return out.toString();
	}
	
	private static boolean isNameChar(char ch)
	{
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#';
	}
}
