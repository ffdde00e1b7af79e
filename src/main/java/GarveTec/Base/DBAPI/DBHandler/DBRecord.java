package GarveTec.Base.DBAPI.DBHandler;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.LinkedHashMap;

/* DAS2 결과의 한 행. 컬럼 이름은 대소문자를 가리지 않는다. */
public class DBRecord
{
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	
	void put(String name, String value)
	{
		values.put(name.toUpperCase(), value);
	}
	
	/* NULL 은 "" */
	public String getValue(String name)
	{
		String value = values.get(name.toUpperCase());
		return value == null ? "" : value;
	}
	
	/* NULL 은 0 */
	public int getInt(String name)
	{
		String value = getValue(name).trim();
		return value.equals("") ? 0 : new BigDecimal(value).intValue();
	}
	
	/* 날짜 부분 (YYYY-MM-DD). NULL 은 null */
	public Date getDate(String name)
	{
		String value = getValue(name).trim();
		return value.equals("") ? null : Date.valueOf(value.substring(0, 10));
	}
	
	/* 화면에 그대로 찍을 때 (컬럼=값, ...) */
	public String toString()
	{
		return values.toString();
	}
}
