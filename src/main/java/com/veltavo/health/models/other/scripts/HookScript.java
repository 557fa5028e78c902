/*
 * Calls a method chosen at run time by the script's class, method and paramValue keys. The class
 * name is resolved relative to this package and the method is found by name and parameter types.
 * It is then called on a new instance with the activity and, when present, the parameter value.
 * Subclasses only supply the script type.
 */
package com.veltavo.health.models.other.scripts;

import android.app.Activity;
import android.view.View;

import com.veltavo.health.managers.LogMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class HookScript extends Script {
	/** the name of the java class the hook invokes */
	public static final String CLASS = "class";
	/** the name of the method in the java class to invoke */
	public static final String METHOD = "method";
	/** a single String value to be passed as a method parameter */
	public static final String PARAM_VALUE = "paramValue";
	private static final String CLASS_TAG = "HookScript";

	public String getClassName() {
		return expandKey(CLASS);
	}

	public String getMethodName() {
		return expandKey(METHOD);
	}

	public String getParamValue() {
		return expandKey(PARAM_VALUE);
	}

	@Override
	public boolean exec(Activity activity, View view) {
		try {
			// For class Health, method articleRedirect and a paramValue, this calls new
			// Health().articleRedirect(activity, paramValue). Class.forName and getDeclaredMethod
			// throw rather than return null, so a missing class or method lands in the general
			// catch. Only methods declared on that class itself are found, not inherited ones.
			Class<?> cls = Class.forName("com.veltavo.health.models.other.scripts." + getClassName());
			Method method = null;
			String paramValue = getParamValue();
			if (cls != null) {
				if (paramValue != null) {
					method = cls.getDeclaredMethod(getMethodName(), new Class[]{Activity.class, String.class});
				} else {
					method = cls.getDeclaredMethod(getMethodName(), new Class[]{Activity.class});
				}
				if (method != null) {
					if (paramValue != null) {
						method.invoke(cls.newInstance(), new Object[]{activity, paramValue});
					} else {
						method.invoke(cls.newInstance(), new Object[]{activity});
					}
				}
			}
		} catch (InvocationTargetException ite) {
			LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + ite.toString());
		} catch (IllegalAccessException iae) {
			LogMgr.error(CLASS_TAG, getClassName() + ":" + getMethodName() + " - " + iae.toString());
		} catch (Exception e) {
			LogMgr.error(CLASS_TAG, e);
		}
		// True whether the hook ran or threw.
		return true;
	}
}
