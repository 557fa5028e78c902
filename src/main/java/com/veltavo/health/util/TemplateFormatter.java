package com.veltavo.health.util;

import android.text.TextUtils;

import com.veltavo.health.managers.LogMgr;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Formatters for Template tags. The first parameter is the current value; the second is the text
 * after the formatter name's first space.
 */
public final class TemplateFormatter
{
    private static final String CLASS_TAG = TemplateFormatter.class.getSimpleName();

    private static final String ELLIPSIS = "...";

    public static String capitalize(String data)
    {
        // Delimiters come back as tokens, so runs of spaces are kept and upper-casing a lone space
        // leaves it unchanged: "hello  world" gives "Hello  World".
        StringTokenizer st = new StringTokenizer(data," ",true);
        StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens())
        {
            String x = st.nextToken();
            sb.append(String.format("%s%s", Character.toUpperCase(x.charAt(0)), x.substring(1)));
        }

        String result = sb.toString();

        return result;
    }

    public static String nolinks(String data)
    {
        // Removes opening and closing anchor tags but keeps the link text.
        return data.replaceAll("<[/]?a(\\s[^>]*)?>", "");
    }

    public static String html(String data)
    {
        return TextUtils.htmlEncode(data);
    }

    public static String decodeHtml(String data)
    {
        // Percent-decoding through URLDecoder; "+" becomes a space.
        return URLDecoder.decode(data);
    }

    public static String url(String data)
    {
        // Form encoding: spaces become "+".
        return URLEncoder.encode(data);
    }

    public static String upper(String data)
    {
        return data.toUpperCase();
    }

    public static String lower(String data)
    {
        return data.toLowerCase();
    }
    
    public static String first(String data)
    {
        return (TextUtils.isEmpty(data)) ? "" : data.substring(0, 1);
    }

    public static String last(String data)
    {
        return (TextUtils.isEmpty(data)) ? "" : data.substring(data.length() - 1, data.length());
    }

    public static final String left(String orig, String sLength)
    {
        // An empty length gives "". A length past the end takes the whole string.
        // left("abcdef","3") is "abc"; right gives "def".
        int length = (TextUtils.isEmpty(sLength)) ? 0 : Integer.parseInt(sLength);
        length = (length > orig.length()) ? orig.length() : length;

        return orig.substring(0, length);
    }

    public static final String right(String orig, String sLength)
    {
        int length = (TextUtils.isEmpty(sLength)) ? 0 : Integer.parseInt(sLength);
        length = (length > orig.length()) ? orig.length() : length;

        return orig.substring(orig.length() - length);
    }

    public static String truncate(String data, String sLength)
    {
        if (!TextUtils.isEmpty(data))
        {
            data = data.trim();
        }

        String result;
        // Shorter strings come back trimmed but uncut. Otherwise the cut backs up to the last
        // space and "..." is appended: "the quick brown fox" with 12 gives "the quick...". A
        // string exactly this long is still cut, so "the quick" with 9 gives "the...".
        int length = Integer.parseInt(sLength);
        int stringLength = data == null ? 0 : data.length();
        if (TextUtils.isEmpty(data) || stringLength < length)
        {
            result = data;
        }
        else
        {
            if (stringLength == 0)
            {
                result = ELLIPSIS;
            }
            else
            {
                // truncate the string
                String temp = data.substring(0, length);

                if (temp.charAt(length - 1) != ' ')
                {
                    // the cut fell inside a word, so clip back to the last space
                    int lastIndex = temp.lastIndexOf(' ');
                    // With no space in the cut part the word is split, e.g. "abcdefgh" with 4
                    // gives "abcd...".
                    if (lastIndex != -1)
                    {
                        // if a space was found, then let's remove it and onward
                        temp = temp.substring(0, lastIndex);
                    }
                }

                // trim the beginning and end
                temp = temp.trim();

                // append the ellipsis
                temp += ELLIPSIS;

                result = temp;
            }
        }

        return result;
    }

    /** Returns trueValue as long as the input data is not nil or empty */
    public static String ifNotEmpty(String data, String trueValue)
    {
        String result = TextUtils.isEmpty(data) ? data : trueValue;
        return result;
    }

    /** Returns "display:inline" unless the input data is empty */
    public static String cssinline(String data)
    {
        String result = (TextUtils.isEmpty(data)) ? "display:none" : "display:inline";
        return result;
    }

    /** Returns "display:block" unless the input data is empty */
    public static String cssblock(String data)
    {
        String result = (TextUtils.isEmpty(data)) ? "display:none" : "display:block";
        return result;
    }


    /** Returns the epoch time of the formatted date */
    public static String parseDate(String data, String format)
    {
        // Returns epoch seconds, or null when data does not match format.
        String epochTime;
        try
        {
            Date date = DateUtils.parseDate(data, new String[] {format});
            epochTime = String.valueOf(date.getTime() / 1000);
        }
        catch (DateParseException e)
        {
            LogMgr.warn(CLASS_TAG, e);
            epochTime = null;
        }
        return epochTime;
    }

    /**
     * Data is epoch seconds, scaled to milliseconds. DateUtils formats in GMT, so "86400" with
     * "yyyy-MM-dd" gives "1970-01-02".
     */
    public static String formatDate(String data, String format)
    {
        //Data coming in is epoch time
        return DateUtils.formatDate(new Date((Long.parseLong(data) * 1000)), format);
    }

    public static String add(String data, String add)
    {
        // Assume both are numeric values.  This needs work.
        String result = String.valueOf(Util.zeroIfNotValid(data) + Util.zeroIfNotValid(add));
        return result;
    }

    public static String sub(String data, String sub)
    {
        // Assume both are numeric values.  This needs work.
        String result = String.valueOf(Util.zeroIfNotValid(data) - Util.zeroIfNotValid(sub));
        return result;
    }

    public static String mul(String data, String mul)
    {
        // Assume both are numeric values.  This needs work.
        String result = String.valueOf(Util.zeroIfNotValid(data) * Util.zeroIfNotValid(mul));
        return result;
    }

    public static String div(String data, String div)
    {
        // Assume both are numeric values.  This needs work.
        // Dividing by zero returns "0" instead of crashing.
        int divisor = Util.zeroIfNotValid(div);
        if (divisor == 0)
        {
            return "0";
        }

        String result = String.valueOf(Util.zeroIfNotValid(data) / divisor);
        return result;
    }

    /** Returns the input with all HTML  tags  removed. */
    public static String stripHtml(String data) {
        // Each tag becomes a space so the words on either side stay apart: "a<br>b" gives "a b".
        // The lazy match removes tags one by one rather than everything between the first "<" and
        // the last ">".
        data= data.replaceAll("\\<.*?\\>", " ");
        data = data.trim();

        // Unescaping runs after stripping, so any markup it produces is not removed.
        data = HtmlUtil.unescapeHTML(data);
        return data;
    }
}
