/*
 * Test helpers that send a request through the same CommandFactory the program uses. The last
 * response is kept in a static field for the test to read. Other helpers seed or query rows on the
 * configured database via DAS.getConnection, read a column from DAS2 results an action left on the
 * request, and run many jobs concurrently.
 */
package com.torbefen;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.IntFunction;

import javax.servlet.http.HttpServletRequest;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.garvetec.core.config.AppConfig;
import com.torbefen.control.ActionForward;
import com.torbefen.control.CommandFactory;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import kr.co.garvetec.das.sql.DAS;

/* 테스트 도우미: 프로그램과 같은 CommandFactory 로 요청을 보내고, 테스트용 행을 넣는다. */
public class Jobs
{
	/**
	 * This holds only the response of the latest run, so read it right after that run call.
	 */
	public static MockHttpServletResponse response;

	/* 세션 값은 "key=value" 로, 요청 파라미터는 그 뒤에 "name=value" 로 준다. */
	public static MockHttpServletRequest request(MockHttpSession session, String... params)
	{
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/");
		if (session != null) req.setSession(session);
		for (String p : params) {
			// Each parameter is split at its first '='. For example, "users=a<1>" gives the name
			// users and the value a<1>. A parameter with no '=' throws
			// StringIndexOutOfBoundsException.
			int i = p.indexOf('=');
			req.addParameter(p.substring(0, i), p.substring(i + 1));
		}
		return req;
	}

	public static MockHttpSession session(Object... keyValues)
	{
		MockHttpSession session = new MockHttpSession();
		// Arguments alternate key and value, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) session.setAttribute((String) keyValues[i], keyValues[i + 1]);
		return session;
	}

	public static ActionForward run(String path, MockHttpServletRequest req)
	{
		// The request URI is set to the path before the command runs, so the action sees the same
		// path it was looked up by.
		req.setRequestURI(path);
		response = new MockHttpServletResponse();
		return CommandFactory.getInstance().getCommand(path).execute(req, response);
	}

	public static int sql(String sql, Object... args) throws Exception
	{
		// The connection is closed after each statement in auto commit. Seeded rows are therefore
		// committed before any action opens its own connection.
		try (Connection conn = DAS.getConnection(AppConfig.getInstance().getDBName());
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		}
	}

	/* 첫 행 첫 열 (행이 없으면 null) */
	public static String value(String sql, Object... args) throws Exception
	{
		try (Connection conn = DAS.getConnection(AppConfig.getInstance().getDBName());
				PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// DAS.getString returns numbers in plain form, so a COUNT(*) comes back as a
				// string such as "15".
				return rs.next() ? DAS.getString(rs, 1) : null;
			}
		}
	}

	/* das 에 job 이름으로 남은 행들의 한 열 */
	public static List<String> column(Object das, String job, String col)
	{
		List<String> values = new ArrayList<String>();
		while (((DAS2) das).next(job)) values.add(((DAS2) das).getRecord(job).getValue(col));
		return values;
	}

	/* action 이 request 에 담은 DAS2 결과(dasAttr)의 한 열: job 이름은 nameAttr 에 있다 */
	public static List<String> column(HttpServletRequest req, String dasAttr, String nameAttr, String col)
	{
		return column(req.getAttribute(dasAttr), (String) req.getAttribute(nameAttr), col);
	}

	public static List<String> column(HttpServletRequest req, String col)
	{
		return column(req, "record", "record_name", col);
	}

	/* 여러 사용자가 한꺼번에: n 개의 일을 8 개 스레드로 돌리고, 결과를 일의 순서대로 */
	public static <T> List<T> atOnce(int n, IntFunction<Callable<T>> job) throws Exception
	{
		// The pool always has 8 threads, whatever n is. Each callable is built on the caller's
		// thread, in order i = 0 to n-1.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<T>> futures = new ArrayList<Future<T>>();
		for (int i = 0; i < n; i++) futures.add(pool.submit(job.apply(i)));
		List<T> results = new ArrayList<T>();
		// Results are collected in submission order, so index i holds the result of job i. A
		// failing job surfaces here as an ExecutionException.
		for (Future<T> f : futures) results.add(f.get());
		pool.shutdown();
		return results;
	}
}
