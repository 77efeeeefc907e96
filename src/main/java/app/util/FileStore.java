/*
 * Reads and writes UTF-8 text files by name inside the app's private "common" directory, so
 * writeCommonFile and readCommonFile on the same name round-trip a string. Byte-level helpers do
 * the file work and report errors by printing the stack trace instead of throwing.
 */
package app.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class FileStore
{
	/**
	 * A missing file is created empty before reading, so a first read yields zero bytes rather
	 * than an error; IO failures give null.
	 */
	private static byte[] readFileBytes(File parentFile, String fileName)
	{
		try
		{
			File file = new File(parentFile, fileName);
			if (!file.exists())
			{
				file.createNewFile();
			}
			return readAllBytes(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
		}
		return null;
	}

	public static String readCommonFile(Context context, String fileName)
	{
		File parentFile = context.getDir("common", Context.MODE_PRIVATE);
		if (parentFile != null)
		{
			try
			{
				byte[] bytes = readFileBytes(parentFile, fileName);
				return new String(bytes, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Allocates an array of the length available() reports and fills it with a single read; the
	 * stream is closed in finally on both success and failure, and null input or an IOException
	 * gives null.
	 */
	public static byte[] readAllBytes(InputStream input)
	{
		if (input == null)
		{
			return null;
		}
		BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
		try
		{
			byte bytes[] = new byte[bufferedInputStream.available()];
			bufferedInputStream.read(bytes);
			return bytes;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				bufferedInputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	private static void writeFileBytes(File parentFile, String fileName, byte[] body)
	{
		File file = new File(parentFile, fileName);
		BufferedOutputStream out = null;
		try
		{
			if (!file.exists())
			{
				file.createNewFile();
			}
			// FileOutputStream without append replaces any earlier content of the file.
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(body);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
		}

	}


	public static void writeCommonFile(Context context, String content, String fileName)
	{
		// Null content writes nothing and leaves any existing file untouched.
		if (content != null)
		{
			File parentFile = context.getDir("common", Context.MODE_PRIVATE);
			if (parentFile != null)
			{
				try
				{
					writeFileBytes(parentFile, fileName, content.getBytes("utf-8"));
				}
				catch (UnsupportedEncodingException exception)
				{
					exception.printStackTrace();
				}
			}
		}
	}
}
