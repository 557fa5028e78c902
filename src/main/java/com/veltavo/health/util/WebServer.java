package com.veltavo.health.util;

import com.veltavo.health.managers.LogMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * The ad hoc build's file server: answers HTTP GET requests on the loopback interface with the
 * files under the app's documents directory (tracking log, databases, ...); a directory gives the
 * list of its entries, one a line.
 */
public class WebServer implements Runnable
{
	private static final String CLASS_TAG = WebServer.class.getSimpleName();
	public static final int PORT = 8080;

	private static WebServer sharedServer;
	private ServerSocket mServerSocket;

	private WebServer()
	{
	}

	public static synchronized WebServer getInstance()
	{
		if (sharedServer == null)
			sharedServer = new WebServer();
		return sharedServer;
	}

	public synchronized void start()
	{
		if (mServerSocket != null)
			return;
		try
		{
			mServerSocket = new ServerSocket(PORT, 8, InetAddress.getLoopbackAddress());
			Thread thread = new Thread(this, CLASS_TAG);
			thread.setDaemon(true);
			thread.start();
		}
		catch (IOException e)
		{
			LogMgr.warn(CLASS_TAG, e);
			mServerSocket = null;
		}
	}

	public synchronized void stop()
	{
		if (mServerSocket == null)
			return;
		try
		{
			mServerSocket.close();
		}
		catch (IOException e)
		{
			LogMgr.warn(CLASS_TAG, e);
		}
		mServerSocket = null;
	}

	@Override
	public void run()
	{
		ServerSocket serverSocket = mServerSocket;
		while (serverSocket != null && !serverSocket.isClosed())
		{
			try
			{
				Socket socket = serverSocket.accept();
				try
				{
					serve(socket);
				}
				finally
				{
					socket.close();
				}
			}
			catch (IOException e)
			{
				// a closed server socket ends the loop
			}
		}
	}

	private void serve(Socket socket) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String requestLine = reader.readLine();
		OutputStream out = socket.getOutputStream();
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		if (parts.length < 2 || !"GET".equals(parts[0]))
		{
			respond(out, "405 Method Not Allowed", "text/plain", "GET only\n".getBytes("UTF-8"));
			return;
		}
		String path = URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8");
		File root = new File(Constants.DOCUMENTS_PATH).getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		if (!(file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator)) || !file.exists())
		{
			respond(out, "404 Not Found", "text/plain", "Not found\n".getBytes("UTF-8"));
		}
		else if (file.isDirectory())
		{
			StringBuilder sb = new StringBuilder();
			String[] names = file.list();
			for (int i = 0; names != null && i < names.length; i++)
				sb.append(names[i]).append('\n');
			respond(out, "200 OK", "text/plain; charset=utf-8", sb.toString().getBytes("UTF-8"));
		}
		else
		{
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
					+ file.length() + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			finally
			{
				in.close();
			}
			out.flush();
		}
	}

	private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException
	{
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: "
				+ body.length + "\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}
}
