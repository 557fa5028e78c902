/*
 * Builds a map block as a FrameLayout holding a MapView and a hidden popup panel, centers and
 * zooms the map from the block's settings, and in refreshView rebuilds the overlays from the
 * marker and the point-of-interest rows. The panel is shared by the points overlay and the
 * location overlay, which fill it before showing it. The controller registers with the activity
 * for onResume and onPause, which turn device location on and off. refreshView needs mMapView, so
 * it must follow getViewLayout.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.managers.CurrentLocationOverlay;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.MapBlock;
import com.veltavo.health.util.Util;

import java.util.ArrayList;

/**
 * Shows a map block: the map centered on the block's center with at least its minimum visible
 * miles, its marker, the points of interest of its data source's rows (at most the maximum
 * visible), and with showGpsLocation the device location. A tapped point opens the popup panel
 * with its label and detail.
 */
public class ESMapController extends BlockViewController {

	private MapView mMapView;
	private PoiPopupPanel mPanel;
	private CurrentLocationOverlay mLocationOverlay;

	/** Miles per degree of latitude. */
	private static final float MILES_PER_DEGREE = 69f;

	public ESMapController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return MapBlock.class;
	}

	/**
	 * Takes its coordinates in millionths of a degree, the unit GeoPoint uses.
	 */
	public static GeoPoint getGeopoint(int latitudeE6, int longitudeE6) {
		return new GeoPoint(latitudeE6, longitudeE6);
	}

	/**
	 * Gives the map the height left over by the view's other segments.
	 */
	public void setMapHeight(int height) {
		if (mMapView != null) {
			mMapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
		}
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		MapBlock mapBlock = (MapBlock) block;
		// Marks both the activity and the app's history as holding a map block.
		context.setContainsMap(true);
		AppResource.getInstance().setIsMapBlockInHistory(true);
		context.addCallbackController(this);

		FrameLayout layout = new FrameLayout(context);
		setLayoutBackground(context, layout, block);
		mMapView = new MapView(context, null);
		layout.addView(mMapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mPanel = new PoiPopupPanel(layout);
		// A center of exactly 0, 0 counts as unset and leaves the map's default center.
		if (mapBlock.getCenterLatitude() != 0 || mapBlock.getCenterLongitude() != 0) {
			mMapView.getController().setCenter(getGeopoint(Util.getMicroDegree(mapBlock.getCenterLatitude()),
					Util.getMicroDegree(mapBlock.getCenterLongitude())));
		}
		if (mapBlock.getMinimumVisibleMiles() > 0) {
			// Miles become degrees first: 6.9 miles gives 0.1 degree, which goes through
			// Util.getMicroDegree; the same span serves for latitude and longitude.
			int span = Util.getMicroDegree(mapBlock.getMinimumVisibleMiles() / MILES_PER_DEGREE);
			mMapView.getController().zoomToSpan(span, span);
		}

		if (mapBlock.getShowsGpsLocation()) {
			mLocationOverlay = new CurrentLocationOverlay(context, mMapView, mPanel);
			mLocationOverlay.setTitle(mapBlock.getGpsLabel());
			mLocationOverlay.setSubtitle(mapBlock.getGpsDetail());
		}
		return layout;
	}

	/**
	 * Lays the marker and the points of interest on the map, each point's label and detail
	 * expanded with the cursor on its row.
	 */
	@Override
	public void refreshView() {
		MapBlock mapBlock = (MapBlock) block;
		ArrayList<OverlayItem> points = new ArrayList<OverlayItem>();
		if (mapBlock.getShowsMarker()) {
			points.add(new OverlayItem(getGeopoint(Util.getMicroDegree(mapBlock.getMarkerLatitude()),
					Util.getMicroDegree(mapBlock.getMarkerLongitude())), mapBlock.getMarkerLabel(), mapBlock.getMarkerDetail()));
		}
		// No POI flag, or no query manager for the path, leaves only the marker.
		QueryMgr queryMgr = mapBlock.getShowsPOIs() ? AppResource.getQueryMgrWithDataSourcePath(mapBlock.getPoiDataSource()) : null;
		QueryResults results = queryMgr != null ? queryMgr.getCurrentQueryResults() : null;
		if (results != null) {
			int cursor = results.getCursorIndex();
			int count = results.getCount();
			// A maximum of 0 or less means no limit; 40 rows with a maximum of 25 give rows 0 to
			// 24.
			if (mapBlock.getMaximumVisiblePOIs() > 0) {
				count = Math.min(count, mapBlock.getMaximumVisiblePOIs());
			}
			for (int i = 0; i < count; i++) {
				// getPoiLabel and getPoiDetail read the current row, so the cursor has to be on
				// row i when they are called.
				results.setCursorIndex(i);
				points.add(new OverlayItem((GeoPoint) queryMgr.getGeoPoint(results, i), mapBlock.getPoiLabel(),
						mapBlock.getPoiDetail()));
			}
			// Puts back the cursor the results had before, so other readers see it unchanged.
			results.setCursorIndex(cursor);
		}
		// Clearing first keeps repeated refreshes from stacking overlays; the location overlay is
		// added after the points, so it is drawn above them.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(new PointsOverlay(points));
		if (mLocationOverlay != null) {
			mMapView.getOverlays().add(mLocationOverlay);
		}
	}

	/**
	 * The marker and the points of interest; a tap opens the panel over the tapped one.
	 */
	private class PointsOverlay extends ItemizedOverlay<OverlayItem> {
		private final ArrayList<OverlayItem> mItems;

		PointsOverlay(ArrayList<OverlayItem> items) {
			super(null);
			mItems = items;
			// populate has to run after mItems is set, because it reads the items through size and
			// createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mItems.get(i);
		}

		@Override
		public int size() {
			return mItems.size();
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mPanel.setTitleText(item.getTitle());
			mPanel.setSubTitleText(item.getSnippet());
			mPanel.show(item.getPoint());
			// Returning true consumes the tap.
			return true;
		}
	}

	@Override
	public void onResume() {
		if (mLocationOverlay != null) {
			// Location updates run only between onResume and onPause.
			mLocationOverlay.enableMyLocation();
		}
	}

	@Override
	public void onPause() {
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
		}
	}

	/**
	 * A title and subtitle shown over the map for a tapped point.
	 */
	public class PoiPopupPanel {
		private final LinearLayout mView;
		private final TextView mTitle;
		private final TextView mSubTitle;

		PoiPopupPanel(FrameLayout parent) {
			mView = new LinearLayout(parent.getContext());
			mView.setOrientation(LinearLayout.VERTICAL);
			mView.setBackgroundColor(Color.WHITE);
			mView.setPadding(10, 5, 10, 5);
			// Hidden until a point is tapped; nothing in this class hides it again.
			mView.setVisibility(View.GONE);
			mTitle = new TextView(parent.getContext());
			mTitle.setTextColor(Color.BLACK);
			mSubTitle = new TextView(parent.getContext());
			mSubTitle.setTextColor(Color.DKGRAY);
			mView.addView(mTitle);
			mView.addView(mSubTitle);
			parent.addView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		public void setTitleText(String text) {
			mTitle.setText(text);
		}

		public void setSubTitleText(String text) {
			mSubTitle.setText(text);
		}

		/**
		 * The stand-in map draws no points, so the panel opens over the middle of the map.
		 */
		public void show(GeoPoint point) {
			// Posted so that the change runs on the UI thread; bringToFront keeps the panel above
			// the MapView in the FrameLayout.
			mView.post(new Runnable() {
				public void run() {
					mView.setVisibility(View.VISIBLE);
					mView.bringToFront();
				}
			});
		}
	}
}
