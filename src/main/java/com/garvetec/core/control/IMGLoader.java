/*
 * Streams a file from inside the configured image.path directory as the response body. The file
 * parameter is resolved under that directory, and the request gets a 404 when the parameter is
 * missing or empty, contains "..", or does not name a regular file. The content type comes from
 * the extension. Any exception is only logged, and the returned ActionForward has nothing set.
 */
package com.garvetec.core.control;

import com.garvetec.core.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/*
 * /IMGLoader.sme?file=경로 : 이미지 폴더(image.path) 안의 파일을 그대로 내려 보낸다.
 * ".." 이 든 경로나 없는 파일은 404. 응답을 직접 쓰므로 URL 없는 forward 를 돌려준다.
 */
public class IMGLoader implements Command
{
	private Logger logger = Logger.getLogger(this.getClass());
	
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		ActionForward forward = new ActionForward();
		String name = req.getParameter("file");
		
		try {
			File file = new File(AppConfig.getInstance().getProperty("image.path"), name == null ? "" : name);
			if(name == null || name.equals("") || name.contains("..") || !file.isFile()) {
				res.sendError(HttpServletResponse.SC_NOT_FOUND);
				return forward;
			}
			
			// Takes the text after the last dot, lowercased: "dir/Pic.PNG" gives "png". A name
			// with no dot yields the whole name, which matches no branch and keeps
			// application/octet-stream.
			String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
			String type = "application/octet-stream";
			if(ext.equals("jpg") || ext.equals("jpeg")) type = "image/jpeg";
			else if(ext.equals("gif")) type = "image/gif";
			else if(ext.equals("png")) type = "image/png";
			else if(ext.equals("bmp")) type = "image/bmp";
			res.setContentType(type);
			res.setContentLength((int) file.length());
			
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = res.getOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while((n = in.read(buf)) > 0) out.write(buf, 0, n);
				out.flush();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return forward;
	}
}
