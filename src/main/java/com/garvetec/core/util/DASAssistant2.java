package com.garvetec.core.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

/* DAS3.select 의 모든 행을 T 의 목록으로 옮긴다 (옮기는 규칙은 DASAssistant 와 같다). */
public class DASAssistant2<T>
{
	private LinkedList rowset;
	private Class<T> cls;
	
	public DASAssistant2(LinkedList rowset, Class<T> cls)
	{
		this.rowset = rowset;
		this.cls = cls;
	}
	
	public ArrayList<T> getList() throws Exception
	{
		ArrayList<T> list = new ArrayList<T>();
		for (Object row : rowset)
			list.add(DASAssistant.toBean((Map) row, cls));
		return list;
	}
}
