package GarveTec.Base.DBAPI.Util;

import java.util.HashMap;

/* DAS2.select 의 :NAME 바인드 값. 키는 대소문자를 가리지 않는다 (소문자로 저장). */
public class IHashMap extends HashMap<String, Object>
{
	public Object put(String key, Object value)
	{
		return super.put(key.toLowerCase(), value);
	}
	
	public Object get(Object key)
	{
		return super.get(key.toString().toLowerCase());
	}
	
	public boolean containsKey(Object key)
	{
		return super.containsKey(key.toString().toLowerCase());
	}
}
