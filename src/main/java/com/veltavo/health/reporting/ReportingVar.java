/*
 * Holds one configured reporting variable: a name, a template expression, an optional event it
 * belongs to, and a dynamic flag. Missing entries become blank strings.
 */
package com.veltavo.health.reporting;

import com.veltavo.health.util.Template;
import com.veltavo.health.util.Util;

import java.util.HashMap;

public class ReportingVar
{
	private static final String EVENT = "event";
	private static final String EXPR = "expression";
	private static final String NAME = "name";
	private static final String DYNAMIC = "dynamic";
	
	private String mName;
	private String mExpr;
	private String mEvent;
	private String mValue;
	private boolean mIsDynamic;
	
	public ReportingVar( HashMap<String, String> dict )
	{
		mName = Util.blankIfNull( dict.get( NAME ) );
		mExpr = Util.blankIfNull( dict.get( EXPR ) );
		mEvent = Util.blankIfNull( dict.get( EVENT ) );
		mIsDynamic = Util.getBool( dict.get( DYNAMIC ) );
	}
	
	public String getValue()
	{
		String val;
		
		// Dynamic values are expanded again on every call. Others are expanded once and cached,
		// though a null expansion is retried on the next call.
		if( mIsDynamic )
		{
			val = Template.expand( mExpr );
		}
		else
		{
			if( mValue == null )
			{
				mValue = Template.expand( mExpr );
			}
			val = mValue;
		}
		
		return val;
	}
	
	public String getName()
	{
		return mName;
	}
	
	public String getEvent()
	{
		return mEvent;
	}
}
