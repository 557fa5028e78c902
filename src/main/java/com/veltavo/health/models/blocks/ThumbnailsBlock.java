/*
 * Describes a thumbnail grid block. The data source, margin, aspect ratio and images-across count
 * come straight from the attribute map, while the image source and loading-image options go
 * through expandKey. The data source is also appended in getDataSourcePaths.
 */
package com.veltavo.health.models.blocks;

import com.veltavo.health.AppResource;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

public class ThumbnailsBlock extends Block
{
	@Override
	public String getType()
	{
		return Block.THUMBNAILS;
	}

	@Override
	public Class getSettingClass()
	{
		return null;
	}

	public DataSourcePath getDataSource()
	{
		// Reads the raw map entry rather than expandKey, the same value that getDataSourcePaths
		// adds.
		return new DataSourcePath(this.mAttributesMap.get("dataSource"));
	}

	public String getImageSource()
	{
		return this.expandKey("imageSource");
	}

	public String getLoadingImageSource()
	{
		return this.expandKey("loadingImage");
	}

	public String getLoadingImageCrop()
	{
		return this.expandKey("loadingImageCrop");
	}

	public String getLoadingImageGravity()
	{
		return this.expandKey("loadingImageGravity");
	}

	public String getAspectRatio()
	{
		return this.mAttributesMap.get("aspectRatio");
	}

	public int getMargin()
	{
		int margin = Util.zeroIfNotValid(this.mAttributesMap.get("margin"));

		// The value is converted first and then scaled by AppResource, so the margin is returned
		// in scaled units.
		return AppResource.getInstance().getScaledDimension(margin);
	}

	public int getImageAcross()
	{
		int imagesAcross = Util.zeroIfNotValid(this.mAttributesMap.get("imagesAcross"));

		// Keeps at least one image per row: 0 or a missing value gives 1, while 4 stays 4.
		return Math.max(imagesAcross, 1);
	}

	@Override
	public ArrayList<String> getDataSourcePaths()
	{
		ArrayList<String> result = super.getDataSourcePaths();
		result.add(this.mAttributesMap.get("dataSource"));

		return result;
	}
}
