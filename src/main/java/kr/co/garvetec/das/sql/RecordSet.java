package kr.co.garvetec.das.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/* DAS.select 의 결과 커서. 컬럼 이름은 대소문자를 가리지 않는다. */
public class RecordSet
{
	private Statement stmt;
	private ResultSet rs;
	
	RecordSet(Statement stmt, ResultSet rs)
	{
		this.stmt = stmt;
		this.rs = rs;
	}
	
	public boolean next() throws SQLException
	{
		return rs.next();
	}
	
	/* NULL 이면 null */
	public String getString(String name) throws SQLException
	{
		return DAS.getString(rs, rs.findColumn(name));
	}
	
	public void close() throws SQLException
	{
		rs.close();
		stmt.close();
	}
}
