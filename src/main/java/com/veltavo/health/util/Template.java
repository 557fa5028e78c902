package com.veltavo.health.util;

import android.text.TextUtils;
import android.util.Log;

import com.veltavo.health.AppResource;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.other.scripts.ESCustomHooks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands "[[template:data:formatters]]" tags in a string by calling static methods found by name
 * through reflection. Method lookups are cached in mReflectionMap by class name plus method name.
 */
public class Template
{
    private static final HashMap<String, Integer> mReflectionMap = new HashMap<>();

    private static final String CLASS_TAG = Template.class.getSimpleName();

    /**
     * Matches "[[" up to the next "]]" with no "]" in between, so tags cannot nest.
     */
    private static final String TEMPLATE_PATTERN = "\\[\\[[^\\]]*\\]\\]";

    private static final String COLON = ":";
    /**
     * A doubled colon inside a tag stands for a literal colon. It is swapped for COLON_TAG before
     * splitting so it is not read as a separator.
     */
    private static final String COLON_DOUBLE = COLON + COLON;
    private static final String COLON_TAG = "[[colon]]";

    private static final String BAR = "|";
    /**
     * Likewise, a doubled bar in the formatter section stands for a literal bar.
     */
    private static final String BAR_DOUBLE = "||";
    private static final String BAR_TAG = "[[bar]]";
    private static final String BAR_ESCAPED = "\\|"; // for regex strings

    private static final String TEMPLATE_EXPANDER_CLASS = "com.veltavo.health.util.TemplateExpander";
    private static final String TEMPLATE_FORMATTER_CLASS = "com.veltavo.health.util.TemplateFormatter";
    private static final String CUSTOM_HOOKS_CLASS_PATH = "com.veltavo.health.models.other.scripts.ESCustomHooks";

    // find the next template
    public static String expand(String origString)
    {
        // Returns null for null or empty input, and the input itself when it holds no tag.
        // Example: "Hi [[text:Bob:upper]]!" gives "Hi BOB!".
        String newString = null;

        // if the string is nil, we assume that it should've been blank
        if (TextUtils.isEmpty(origString))
        {
            newString = null;
        }
        else
        {
            // find the "[[ * ]]" pattern
            Pattern pattern = Pattern.compile(TEMPLATE_PATTERN);
            Matcher matcher = pattern.matcher(origString);

            // if it matches, process it
            if (matcher.find())
            {
                // local string that can be modified
                StringBuilder tempString = new StringBuilder(origString);

                // alternate string that will be used to build the replacement string
                StringBuilder finalString = new StringBuilder();

                // keep track of prev index
                int prevIndex = 0;

                // traverse through the matches and handle each one
                String expandedString = null;
                do
                {
                    // Traverse to find a match
                    CharSequence tagString = tempString.substring(matcher.start() + 2, matcher.end() - 2);
                    boolean foundEscaped = false;
                    // Example: "text:a::b:upper" becomes "text:a[[colon]]b:upper". The first and
                    // last colons then split it into "text", "a:b" and "upper".
                    if (tagString.toString().contains(COLON_DOUBLE))
                    {
                        tagString = tagString.toString().replace(COLON_DOUBLE, COLON_TAG);
                        foundEscaped = true;
                    }

                    //Verify the current TagString matches the template format  "initial_template:middle_data:ending_formatting"
                    int index1 = tagString.toString().indexOf(COLON);
                    if (index1 != -1)
                    {
                        String template = tagString.toString().substring(0, index1);
                        String formatter = null;
                        String data;
                        // The first colon ends the template name and the last colon starts the
                        // formatter list. With a single colon there is no formatter, and
                        // everything after it is data.
                        int index2 = tagString.toString().lastIndexOf(COLON);
                        if (index2 != index1)
                        {
                            data = tagString.toString().substring(index1 + 1, index2);
                            formatter = tagString.toString().substring(index2 + 1);
                        }
                        else
                        {
                            data = tagString.toString().substring(index1 + 1);
                        }

                        // replace the escaped colons
                        if (foundEscaped)
                        {
                            if (data != null)
                            {
                                data = data.replace(COLON_TAG, COLON);
                            }

                            if (formatter != null)
                            {
                                formatter = formatter.replace(COLON_TAG, COLON);
                            }
                        }

                        // Calls TemplateExpander.<template>(data). An unknown template name
                        // returns the data unchanged, so "[[nope:x]]" gives "x".
                        expandedString = expandText(data, template);

                        // Formatters are skipped when expansion gives null. Otherwise each runs in
                        // order on the previous result, e.g. "upper|left 3" on "hello" gives
                        // "HEL".
                        if (!TextUtils.isEmpty(formatter) && expandedString != null)
                        {
                            String[] formatters = splitFormatter(formatter);

                            for (String line : formatters)
                            {
                                expandedString = formatText(expandedString, line.trim());
                            }
                        }
                    }
                    else
                    {
                        // empty string the input was not valid
                        expandedString = "";
                    }

                    // append the previous string up to the start of the tag
                    finalString.append(tempString.substring(prevIndex, matcher.start()));
                    // append the tag after it's been processed
                    if (expandedString != null)
                    {
                        // A null result drops the tag from the output.
                        finalString.append(expandedString);
                    }
                    prevIndex = matcher.end();
                }
                while (matcher.find());

                // append the anything else in the string if there is anything
                finalString.append(tempString.substring(prevIndex, tempString.length()));
                // Only the last tag's result is checked here. If it was null, the original string
                // is returned and the expansions of earlier tags are not used.
                if (expandedString == null)
                {
                    newString = origString;
                }
                else
                {
                    newString = finalString.toString();
                }

                // Debug output is capped at the first 1000 characters of the result.
                if (LogMgr.isLoggable(Log.DEBUG))
                {
                    if (finalString.length() > 1000)
                    {
                        LogMgr.debug(CLASS_TAG, String.format("expand: %s = %s...", origString, finalString.substring(0, 1000)));
                    }
                    else
                    {
                        LogMgr.debug(CLASS_TAG, String.format("expand: %s = %s", origString, newString));
                    }
                }
            }
            else
            {
                newString = origString;
            }
        }
        return newString;
    }

    private static String expandText(String initialData, String template)
    {
        template = template.trim();

        // Template names are trimmed but data is passed as is, so "[[ dict : k]]" looks up " k".
        return runReflection(TEMPLATE_EXPANDER_CLASS, TemplateExpander.class, template, initialData, null);
    }

    private static String formatText(String data, String formatters)
    {
        // The formatter name ends at the first space, and everything after it is passed as the
        // second argument, e.g. "truncate 20" calls truncate(data, "20"). A formatter with no
        // space uses the one-argument signature.
        int idx = formatters.indexOf(" ");

        String newString;
        if (idx != -1)
        {
            newString = runReflection(TEMPLATE_FORMATTER_CLASS, TemplateFormatter.class, formatters.substring(0, idx), data, formatters.substring(idx + 1));
        }
        else
        {
            newString = runReflection(TEMPLATE_FORMATTER_CLASS, TemplateFormatter.class, formatters, data, null);
        }

        return newString;
    }

    private static String[] splitFormatter(String formatter)
    {
        // Splits on "|". Each "||" is first hidden as BAR_TAG so it survives as a literal bar:
        // "ifNotEmpty a||b|upper" gives "ifNotEmpty a|b" and "upper". String.split drops trailing
        // empty pieces.
        String[] formatters;

        //Check if we need to escape any and ||
        if (formatter.contains(BAR_DOUBLE))
        {
            formatter = formatter.replace(BAR_DOUBLE, BAR_TAG);
            ArrayList<String> fTemp = new ArrayList<>();

            String[] tempFix = formatter.split(BAR_ESCAPED);
            for (String line : tempFix)
            {
                fTemp.add(line.replace(BAR_TAG, BAR));
            }
            formatters = fTemp.toArray(new String[0]);
        }
        else if (formatter.contains(BAR))
        {
            formatters = formatter.split(BAR_ESCAPED);
        }
        else
        {
            formatters = new String[] {formatter};
        }

        return formatters;
    }

    /**
     * Calls a static method named by method, taking one String, or two when args is non-null, and
     * returns its String result. Lookup order is the named class, then the ESCustomHooks nested
     * class with customHook's simple name, then ESCustomHooks itself. Any failure returns data
     * unchanged.
     */
    private static String runReflection(String className, Class customHook, String method, String data, String args)
    {
        final int CURRENT_PACKAGE = 0;
        final int CUSTOMHOOK_NESTED = 1;
        final int CUSTOMHOOK_DEPRECATED = 2;
        final int DOES_NOT_EXIST = 3;

        try
        {
            // Use the className + method string as the key to retrieve if a reflection has been crafted or not 
            Integer location = mReflectionMap.get(className + method);

            // The map is static, so once a method is marked missing it is skipped for the rest of
            // the process.
            if (location != null && location == DOES_NOT_EXIST)
            {
                // if the reflection does not exist, we do the following:
                // 1. if class and method have not been checked before, check if they exist and update hashmap
                // 2. if both class and method have been check previously and we know they do not exist, skip reflection
                return data;
            }

            final Class<?> reflectionClass = Class.forName(className);

            // if reflection class does not exist, then this method call will immediately be returned
            if (reflectionClass != null)
            {
                Method reflectionMethod = null;

                Class<?>[] parameters = new Class[] {String.class};
                if (args != null)
                {
                    parameters = new Class[] {String.class, String.class}; // this is the signature of the method we'll be calling
                }

                // method may not exist, let's catch it and check the CustomHooks class
                if (location == null || location == CURRENT_PACKAGE)
                {
                    try
                    {
                        // 1. attempt to find method in current package
                        reflectionMethod = reflectionClass.getDeclaredMethod(method, parameters);

                        mReflectionMap.put(className + method, CURRENT_PACKAGE);
                    }
                    catch (NoSuchMethodException e)
                    {
                        // gobble the error because we'll soon be checking the other class
                    }
                }

                // method may not exist, let's catch it and check the CustomHooks class
                if (reflectionMethod == null)
                {
                    // find the class in CustomHooks
                    Class[] classes = ESCustomHooks.class.getDeclaredClasses();
                    if (location == null || location == CUSTOMHOOK_NESTED || location == CUSTOMHOOK_DEPRECATED)
                    {
                        for (int i=0; i< classes.length; i++)
                        {

                            // The hook lookups run only when a nested class with a matching name
                            // exists. If none matches, the method stays null and is marked
                            // missing.
                            if (customHook.getSimpleName().equals(classes[i].getSimpleName()))
                            {
                                Class subClass = classes[i];

                                try
                                {
                                    // 2. attempt to load the method from the CustomHooks whose class matches the reflection class
                                    reflectionMethod = subClass.getDeclaredMethod(method, parameters);

                                    mReflectionMap.put(className + method, CUSTOMHOOK_NESTED);
                                }
                                catch (NoSuchMethodException nsme)
                                {
                                    // 3. attempting to load the method from the ESCustomHooks
                                    Class customHooksClass = Class.forName(CUSTOM_HOOKS_CLASS_PATH);
                                    // A miss here throws to the outer catch, which marks the
                                    // method missing.
                                    reflectionMethod = customHooksClass.getDeclaredMethod(method, parameters);

                                    mReflectionMap.put(className + method, CUSTOMHOOK_DEPRECATED);
                                }
                                break;
                            }
                        }
                    }
                }

                // if methods were found in either package, then execute it, otherwise just return the original string
                if (reflectionMethod != null)
                {
                    // The receiver is null, so target methods must be static.
                    if (args == null)
                    {
                        return (String) reflectionMethod.invoke(null, data);
                    }
                    else
                    {
                        return (String) reflectionMethod.invoke(null, data, args);
                    }
                }
                else
                {
                    mReflectionMap.put(className + method, DOES_NOT_EXIST);
                }
            }
        }
        catch (NoSuchMethodException nsme)
        {
            // Ad hoc builds never cache failures, so every call retries the lookup. Other builds
            // stop after the first failure.
            if (!AppResource.getInstance().isAdHocBuild())
            {
                mReflectionMap.put(className + method, DOES_NOT_EXIST);
            }

            // This is not considered an error and is thrown for any method we do not have mapped explicitly
            LogMgr.warn(CLASS_TAG, String.format("NoSuchMethodException: %s: %s: %s", className, method, nsme.toString()));
        }
        catch (InvocationTargetException ite)
        {
            // An exception thrown inside the called method is one bad input: it is logged, and
            // the method stays in use for later calls.
            LogMgr.error(CLASS_TAG, String.format("InvocationTargetException: %s: %s: %s: %s : %s", className, method, data, args, Log.getStackTraceString(ite)));
        }
        catch (IllegalAccessException iae)
        {
            if (!AppResource.getInstance().isAdHocBuild())
            {
                mReflectionMap.put(className + method, DOES_NOT_EXIST);
            }

            LogMgr.error(CLASS_TAG, "IllegalAccessException:" + method + " - " + iae.toString());
        }
        catch (Exception e)
        {
            if (!AppResource.getInstance().isAdHocBuild())
            {
                mReflectionMap.put(className + method, DOES_NOT_EXIST);
            }

            LogMgr.error(CLASS_TAG, e);
        }
        return data;
    }
}
