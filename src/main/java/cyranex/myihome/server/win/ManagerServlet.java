/*
 * A servlet whose service override does nothing, so every request, whatever its method, gets an
 * empty response with the container's default status.
 */
package cyranex.myihome.server.win;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManagerServlet extends HttpServlet
{
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
	}
}
