/*
 * Runs scripts described by key/value maps and turns the articles feed into HTML for display.
 * runScript builds a Script from a map, runs it, and logs any failure instead of passing it on.
 * TemplateFormatter reads the current results of the "DH Page/articles" data source and wraps rows
 * in section markup. It then rewrites each anchor into an external link, inline quiz text or a
 * hook link to Health.articleRedirect, and strips inline style, width and height attributes. The
 * formatter methods are static and keep no state between calls.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.datasource.DataObject;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.DataSourcePath;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ESCustomHooks {
	/**
	 * Any exception from building or running the script is caught and logged here. A bad map
	 * therefore does not stop the caller's later steps, such as the following scripts in
	 * Health.articleRedirect.
	 */
	public static void runScript(Activity activity, HashMap<String, String> scriptDict) {
		try {
			Script s = Script.getScriptWithDict(scriptDict);
			s.exec(activity);
		} catch (Exception e) {
			LogMgr.error(ESCustomHooks.class.getSimpleName(), Log.getStackTraceString(e));
		}
	}

	public static final class TemplateFormatter  {
		private static final String HREF_PREFIX = "<a href=\"";
		private static final String ARTICLE_REDIRECT = "articleRedirect";
		private static final String HREF = "<a href=";
		private static final String DOMAIN = "http://articles.example";
		/**
		 * Used as the class part of generated hook links; it matches the Health class in this
		 * package, whose articleRedirect(Activity, String) is the ARTICLE_REDIRECT action.
		 */
		private static final String CLASS_NAME = "Health";

		public static String stripProtocol(String url) {
			int idx = url.indexOf("://");
			return idx < 0 ? url : url.substring(idx + 3);
		}

		/**
		 * Returns scriptValue only when value is non-empty and has no "article" in any letter
		 * case, so "Main Article" yields an empty string.
		 */
		public static String displayTitle(String value, String scriptValue) {
			if (TextUtils.isEmpty(value)) {
				return "";
			} else if (value.toLowerCase().contains("article")) {
				return "";
			} else {
				return scriptValue;
			}
		}

		public static String topListBlock(String value, String scriptValue) {
			return "";
		}

		public static String bottomListBlock(String value, String scriptValue) {
			return ("");
		}

		/**
		 * Each pass removes a whole attribute whose value is in double quotes and at least one
		 * character long. Single-quoted values and empty ones such as style="" stay in place.
		 */
		public static String parseArticleHTMLAttributes(String articleHTMLStr) {
			if (LogMgr.isLoggable(Log.DEBUG)) {
				System.out.println("original HTML---------------------------------------------------");
				System.out.println(articleHTMLStr);
			}

			Pattern stylePattern = Pattern.compile("style\\s*=\\s*\"[^\"]+\"");
			Matcher m = stylePattern.matcher(articleHTMLStr);
			articleHTMLStr = m.replaceAll("");

			Pattern widthPattern = Pattern.compile("width\\s*=\\s*\"[^\"]+\"");
			m = widthPattern.matcher(articleHTMLStr);
			articleHTMLStr = m.replaceAll("");

			Pattern heightPattern = Pattern.compile("height\\s*=\\s*\"[^\"]+\"");
			m = heightPattern.matcher(articleHTMLStr);
			articleHTMLStr = m.replaceAll("");

			if (LogMgr.isLoggable(Log.DEBUG)) {
				System.out.println("returning HTML ---------------------------------------------------");
				System.out.println(articleHTMLStr);
			}
			return articleHTMLStr;
		}

		/**
		 * Splitting on the anchor opener makes the first piece the text before any link, copied
		 * unchanged; every later piece starts with a quoted href. For the piece "/a/b">Hi</a>, the
		 * '>' is at index 6, so substring(1, 5) gives /a/b. That becomes a hook link to the
		 * DOMAIN-prefixed path, followed by >Hi</a>. Each later piece needs a '>' after its quoted
		 * value, or substring throws.
		 */
		public static final String parseGalleryDescription(String content) {
			String[] href_array = content.split(HREF);
			StringBuilder articleBuilder = new StringBuilder();
			boolean firstAppended = false;
			for (String href : href_array) {
				if (!firstAppended) {
					articleBuilder.append(href);
					firstAppended = true;
				} else {
					int aClosure = href.indexOf(">");
					String splitString = href.substring(1, aClosure - 1);

					// A url= parameter becomes an external: link to the text after the first url=,
					// so go?url=abc gives href "external:abc".
					if (splitString.contains("url=")) {
						articleBuilder.append(HREF_PREFIX).append("external:");
						splitString = splitString.substring(splitString.indexOf("url=") + 4, splitString.length());

					} else if (splitString.contains("-quiz")) {
						// Quiz links lose their anchor: only the text after '>' is kept, with
						// every closing anchor tag in the piece removed. The null stops the tail
						// below from being appended.
						splitString = null;
						String quizString = href.substring(aClosure + 1);
						quizString = quizString.replace("</a>", "");
						articleBuilder.append(quizString);
					} else {
						setUpBuilderAppends(articleBuilder, ARTICLE_REDIRECT, splitString);
					}
					if (splitString != null) {
						articleBuilder.append(splitString).append("\"").append(href.substring(aClosure));
					}
				}
			}
			return parseArticleHTMLAttributes(articleBuilder.toString());
		}

		/**
		 * Returns an empty string when the feed has no rows. A current row of type "list" produces
		 * a section for that row only. Any other type first emits a script call that sets the page
		 * from the current row, then one section per row in index order. Field values go in
		 * unescaped, and a null value appears as the text null.
		 */
		public static final String combineArticles() {
			String articles_content = "";
			QueryResults results = AppResource.getQueryMgrWithDataSourcePath(new DataSourcePath("DH Page/articles")).getCurrentQueryResults();
			int numRows = results.getCount();

			if (numRows > 0) {
				DataObject obj = results.getCurrentRow();
				String articleType = obj.getObjectForKey("type");
				if ("list".equalsIgnoreCase(articleType)) {
					articles_content = articles_content + "<div class=\"index_section\">";
					articles_content = articles_content + "<div class=\"index_section_title\"><span class=\"toc_title\">" + results.getCurrentRow().getObjectForKey("title") + "</span><a name=\"page_" + results.getCurrentRow().getObjectForKey("page") + "\"></a></div>";
					articles_content = articles_content + "<div class=\"index_section_content\">" + results.getCurrentRow().getObjectForKey("body") + "</div>";
					articles_content = articles_content + "</div>";
				} else {
					String page_current = results.getCurrentRow().getObjectForKey("page");
					articles_content = articles_content + "<script> myApp.setPage(" + page_current + ");</script>";
					for (int i = 0; i < numRows; i++) {
						articles_content = articles_content + "<div class=\"index_section\">";
						articles_content = articles_content + "<div class=\"index_section_title\"><span class=\"toc_title\">" + results.getRowAtIndex(i).getObjectForKey("title") + "</span><a name=\"page_" + results.getRowAtIndex(i).getObjectForKey("page") + "\"></a></div>";
						articles_content = articles_content + "<div class=\"index_section_content\">" + results.getRowAtIndex(i).getObjectForKey("body") + "</div>";
						articles_content = articles_content + "</div>";
					}
					if (LogMgr.isLoggable(Log.DEBUG)) {
						System.out.println("Combined ---------------------------------------------------");
						System.out.println(articles_content);
						System.out.println("Combined End ---------------------------------------------------");
					}

				}
			}
			return articles_content;
		}

		/**
		 * An "imagegallery" current row uses its body directly as the image source. Every other
		 * type, including null, goes through combineArticles, the same anchor rewriting as
		 * parseGalleryDescription, and attribute stripping.
		 */
		public static final String parseArticleHtml(String dataReceived) {
			DataSourcePath dataSourcePath = new DataSourcePath("DH Page/articles");
			QueryResults results = AppResource.getQueryMgrWithDataSourcePath(dataSourcePath).getCurrentQueryResults();
			DataObject articlePageDataObj = results.getCurrentRow();
			String articleType = articlePageDataObj.getObjectForKey("type");
			String articleHtml = "";
			if(LogMgr.isLoggable(Log.DEBUG)){
				System.out.println("articleType=" + articleType);
			}
			if (articleType != null && articleType.equalsIgnoreCase("imagegallery")) {
				String imageURLStr = articlePageDataObj.getObjectForKey("body");
				articleHtml = "<div id=\"galleryImage\"><img src=\"" + imageURLStr + "\"  /></div>";
				if (LogMgr.isLoggable(Log.DEBUG)) {
					System.out.println("returning HTML ---------------------------------------------------");
					System.out.println(articleHtml);
				}
			} else {

				String content = combineArticles();

				String[] href_array = content.split(HREF);
				StringBuilder articleBuilder = new StringBuilder();
				boolean firstAppended = false;
				for (String href : href_array) {
					if (!firstAppended) {
						articleBuilder.append(href);
						firstAppended = true;
					} else {
						int aClosure = href.indexOf(">");
						String splitString = href.substring(1, aClosure - 1);

						if (splitString.contains("url=")) {
							articleBuilder.append(HREF_PREFIX).append("external:");
							splitString = splitString.substring(splitString.indexOf("url=") + 4, splitString.length());

						} else if (splitString.contains("-quiz")) {
							splitString = null;
							String quizString = href.substring(aClosure + 1);
							quizString = quizString.replace("</a>", "");
							articleBuilder.append(quizString);
						} else {
							setUpBuilderAppends(articleBuilder, ARTICLE_REDIRECT, splitString);
						}
						if (splitString != null) {
							articleBuilder.append(splitString).append("\"").append(href.substring(aClosure));
						}
					}
				}
				articleHtml = articleBuilder.toString();
				articleHtml = parseArticleHTMLAttributes(articleHtml);

			}
			return articleHtml;
		}

		/**
		 * Writes the opening <a href="hook:Health|action| and leaves the href open for the caller
		 * to append the path and closing quote. A root-relative path such as /a/b gets DOMAIN in
		 * front first.
		 */
		private static final void setUpBuilderAppends(StringBuilder articleBuilder, String action, String splitString) {
			articleBuilder.append(HREF_PREFIX).
					append("hook:").
					append(CLASS_NAME).
					append("|").
					append(action).
					append("|");
			if ((splitString.startsWith("/"))) {
				articleBuilder.append(DOMAIN);
			}
		}
	}


	public static final class TemplateExpander {
	}
}
