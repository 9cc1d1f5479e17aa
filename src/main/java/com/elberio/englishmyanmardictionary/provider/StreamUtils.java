/*
 * Static helpers for stream handling: reading a stream as text, opening a zip archive's first
 * entry, splitting on a delimiter while keeping quoted parts whole, and copying one stream into
 * another.
 */
package com.elberio.englishmyanmardictionary.provider;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

class StreamUtils
{
	private static final String logTag = BaseDatabaseHelper.class.getSimpleName();

	public static String readStream(InputStream is)
	{
		// "\\A" only matches at the start of input, so the whole stream is read as one token
		return new Scanner(is).useDelimiter("\\A").next();
	}
	
	@SneakyThrows
	public static ZipInputStream openFirstZipEntry(InputStream is)
	{
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry ze = zis.getNextEntry();
      
		if(ze != null)
		{
			Log.w(logTag, "extracting file: '"+ze.getName()+"'...");
			return zis;
		}

		return null;
	}
	
	/**
	 * Quote characters toggle quoting and stay in the token; empty tokens are dropped and the
	 * others trimmed, so a,"b,c",,d split on ',' gives a, "b,c" and d.
	 */
	public static List<String> splitRespectingQuotes(String s, char delimiter)
	{
		List<String> matchList = new ArrayList<String>();
		StringBuilder b = new StringBuilder();
      
		char[] chars = s.toCharArray();
		boolean quoted = false;
		for (int i=0; i < s.length(); ++i)
		{
			if(chars[i] == '"')
				quoted = !quoted;

			// delimiters inside quotes are kept as part of the current token
			if(chars[i] == delimiter && quoted == false)
			{
				if(b.length() > 0)
				{
					matchList.add(b.toString().trim());
					b = new StringBuilder();
				}

				continue;
			}

			b.append(chars[i]);
		}

		if(b.length() > 0)
		{
			matchList.add(b.toString().trim());
		}

		return matchList;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams, so callers
	 * must not use either stream afterwards.
	 */
	@SneakyThrows
	public static void copyStream(InputStream is, OutputStream os)
	{
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		
		while (true)
		{
			int count = is.read(bytes, 0, buffer_size);
			if(count <= 0)
			{
				break;
			}
					
			os.write(bytes, 0, count);
		}
		
		os.flush();
		os.close();
		
		is.close();
	}
}
