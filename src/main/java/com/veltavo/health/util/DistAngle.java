/*
 * Gives a quick distance between latitude and longitude pairs, measured in degrees, for telling
 * which point is nearer.
 */
package com.veltavo.health.util;

/**
 * Distances between points given in degrees of latitude and longitude.
 */
public final class DistAngle
{
	private DistAngle()
	{
	}

	/**
	 * Approximate angular distance in degrees between two points, from a flat (equirectangular)
	 * projection: good enough to order nearby points, not for exact lengths.
	 */
	public static float impreciseDistangleFunc(float lat1, float lon1, float lat2, float lon2)
	{
		double dLat = lat2 - lat1;
		// A degree of longitude shrinks toward the poles, so the difference is scaled by the
		// cosine of the mean latitude: at 60 degrees, a 1-degree step in longitude counts as 0.5.
		double dLon = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2.0));
		return (float) Math.sqrt(dLat * dLat + dLon * dLon);
	}
}
