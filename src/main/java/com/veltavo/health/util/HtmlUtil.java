/*
 * Converts text to HTML and back. forHTML replaces the five special characters one at a time.
 * unescapeHTML finds every entity with one pattern and swaps in its character. Both return null
 * for null and pass all other text through unchanged.
 */
package com.veltavo.health.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Escaping and unescaping of HTML text.
 */
public final class HtmlUtil
{
	/**
	 * Captures the text between '&' and ';' as a hex number, a decimal number or a name. Text such
	 * as "& x;" or "&;" does not match and is kept as it is.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);");
	private static final HashMap<String, String> NAMED_ENTITIES = new HashMap<String, String>();
	static
	{
		NAMED_ENTITIES.put("amp", "&");
		NAMED_ENTITIES.put("lt", "<");
		NAMED_ENTITIES.put("gt", ">");
		NAMED_ENTITIES.put("quot", "\"");
		NAMED_ENTITIES.put("apos", "'");
		NAMED_ENTITIES.put("nbsp", "\u00a0");
	}

	private HtmlUtil()
	{
	}

	/**
	 * Escapes the characters that are special in HTML: & < > " '.
	 */
	public static String forHTML(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			// Written as a numeric entity, which unescapeHTML also turns back into the quote.
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces numeric entities and the named ones &amp; &lt; &gt; &quot; &apos; &nbsp; by their
	 * characters; unknown entities are left as they are.
	 */
	public static String unescapeHTML(String text)
	{
		if (text == null)
		{
			return null;
		}
		Matcher m = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer(text.length());
		while (m.find())
		{
			String name = m.group(1);
			String replacement = null;
			if (name.charAt(0) == '#')
			{
				try
				{
					// "&#x41;" parses 41 in base 16 to 65, and "&#65;" parses 65; both give "A". A
					// number too big for an int throws NumberFormatException, and toChars rejects
					// one past the Unicode range. Both are caught, so the entity is kept.
					int codePoint = (name.charAt(1) == 'x' || name.charAt(1) == 'X')
							? Integer.parseInt(name.substring(2), 16)
							: Integer.parseInt(name.substring(1));
					replacement = new String(Character.toChars(codePoint));
				}
				catch (IllegalArgumentException e)
				{
					replacement = null;
				}
			}
			else
			{
				// The lookup is case-sensitive, so "&AMP;" is not found and stays in the text.
				replacement = NAMED_ENTITIES.get(name);
			}
			// quoteReplacement stops a '$' or '\' in the text from being read as a group reference
			// by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement == null ? m.group() : replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
