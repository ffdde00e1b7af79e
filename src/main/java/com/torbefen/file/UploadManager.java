/*
 * Saves a multipart request's uploaded files into a server directory under a size cap, then prints
 * each form parameter name. The constructor only stores the request, path and limit, so
 * uploadStart does all the work.
 */
package com.torbefen.file;

import com.oreilly.servlet.MultipartRequest;
import com.oreilly.servlet.multipart.DefaultFileRenamePolicy;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class UploadManager extends HttpServlet {
	private HttpServletRequest req = null;
	private String srvPath;
	int maxSize;
	
	public UploadManager(HttpServletRequest req, String srvPath, int maxSize) {
		this.req = req;
		System.out.println(req.getContextPath());
		this.srvPath = srvPath;
		// The limit arrives in kilobytes, so a value of 500 becomes 512000 bytes for
		// MultipartRequest.
		this.maxSize = 1024 * maxSize;
	}
	
	public void uploadStart() {
		try {
			// Constructing MultipartRequest parses the body and writes the files at once.
			// DefaultFileRenamePolicy gives a file a new name instead of overwriting one that
			// already has its name.
			MultipartRequest multiReq = new MultipartRequest(req, srvPath, maxSize, "utf-8", new DefaultFileRenamePolicy());
			Enumeration params = multiReq.getParameterNames();
			while (params.hasMoreElements()) {
				System.out.println(params.nextElement());
			}
		}
		catch (IOException e) {
			System.out.println(e);
			throw new RuntimeException(e);
		}
	}
}
