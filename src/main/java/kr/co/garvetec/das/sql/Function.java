package kr.co.garvetec.das.sql;

import java.util.LinkedList;

/* insert/update 맵의 키로 쓰면 columnName = sentence (SQL 식) 가 되고, sentence 의 ? 에는 funcList 가 차례로 바인드된다. */
public class Function
{
	public String columnName;
	public String sentence;
	public LinkedList<Object> funcList;
}
