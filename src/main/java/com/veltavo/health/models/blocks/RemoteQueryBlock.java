/*
 * Reads a remote query block's configuration: request URL and method, response handling keys,
 * image and loading-image options, margins and scroll flags. Each getter reads its attribute
 * through expandKey on every call. Most string getters pass the value through Util.blankIfNull,
 * but the loading image crop and gravity return the lookup as is. The settings are
 * RemoteQuerySetting entries split into two views: those with a name form the inputs and those
 * with a key form the outputs.
 */
package com.veltavo.health.models.blocks;

import android.text.TextUtils;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.settings.RemoteQuerySetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.Util;

import java.util.ArrayList;
import java.util.List;

public class RemoteQueryBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.REMOTE_QUERY;
	}

	@Override
	public Class getSettingClass()
	{
		return RemoteQuerySetting.class;
	}

	@Override
	public boolean showsDataLoadingIndicator()
	{
		return Util.getBool(this.expandKey("showBusyIndicator"));
	}

	public String getUrl()
	{
		return Util.blankIfNull(this.expandKey("url"));
	}

	public String getRequestMethod()
	{
		return Util.blankIfNull(this.expandKey("method"));
	}

	public String getImageBlockID()
	{
		return Util.blankIfNull(this.expandKey("image"));
	}

	public String getImageName()
	{
		return Util.blankIfNull(this.expandKey("imageName"));
	}

	public String getImageFilename()
	{
		return Util.blankIfNull(this.expandKey("imageFilename"));
	}

	public String getResponseType()
	{
		return Util.blankIfNull(this.expandKey("responseType"));
	}

	public String getResponseParser()
	{
		return Util.blankIfNull(this.expandKey("responseParser"));
	}

	public String getStatusCodeKey()
	{
		return Util.blankIfNull(this.expandKey("statusCodeKey"));
	}

	public String getStatusCodeReasonKey()
	{
		return Util.blankIfNull(this.expandKey("statusCodeReasonKey"));
	}

	public List<RemoteQuerySetting> getInputSettings()
	{
		List<RemoteQuerySetting> result = new ArrayList<>();
		for (Setting setting : this.getSettings())
		{
			// The cast relies on every setting being a RemoteQuerySetting, as getSettingClass
			// declares; an entry of any other type throws ClassCastException.
			RemoteQuerySetting rqSetting = (RemoteQuerySetting)setting;
			// TextUtils.isEmpty treats both null and an empty name as absent. A setting with both
			// a name and a key appears here and in getOutputSettings; one with neither appears in
			// neither list.
			if (!TextUtils.isEmpty(rqSetting.getName()))
			{
				result.add(rqSetting);
			}
		}

		return result;
	}

	public List<RemoteQuerySetting> getOutputSettings()
	{
		List<RemoteQuerySetting> result = new ArrayList<>();
		for (Setting setting : this.getSettings())
		{
			RemoteQuerySetting rqSetting = (RemoteQuerySetting)setting;
			// Same filter as getInputSettings, but it tests the key instead of the name.
			if (!TextUtils.isEmpty(rqSetting.getKey()))
			{
				result.add(rqSetting);
			}
		}

		return result;
	}

	public DataSourcePath getDataSource()
	{
		return new DataSourcePath(this.expandKey("dataSource"));
	}

	public String getImageSource()
	{
		return Util.blankIfNull(this.expandKey("imageSource"));
	}

	public String getLoadingImage()
	{
		return Util.blankIfNull(this.expandKey("loadingImage"));
	}

	public String getLoadingImageCrop()
	{
		// Returned without blankIfNull, so this getter and getLoadingImageGravity can return null.
		return this.expandKey("loadingImageCrop");
	}

	public String getLoadingImageGravity()
	{
		return this.expandKey("loadingImageGravity");
	}

	public int getImageWidth()
	{
		// The width is converted first and then scaled through AppResource; the margins and
		// spacing below are returned unscaled.
		int width = Util.zeroIfNotValid(this.expandKey("imageWidth"));
		return AppResource.getInstance().getScaledDimension(width);
	}

	public int getTopMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("topMargin"));
	}

	public int getBottomMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("bottomMargin"));
	}

	public int getLeftMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("leftMargin"));
	}

	public int getRightMargin()
	{
		return Util.zeroIfNotValid(this.expandKey("rightMargin"));
	}

	public int getImageSpacing()
	{
		return Util.zeroIfNotValid(this.expandKey("imageSpacing"));
	}

	public boolean getAutoScroll()
	{
		return Util.getBool(this.expandKey("autoscroll"));
	}
}
