package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.managers.CurrentLocationOverlay;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.MapBlock;

/**
 * Shows a map block: the map view, and with showGpsLocation the device location, whose tap opens
 * the popup panel with the GPS label and detail.
 */
public class ESMapController extends BlockViewController {

	private MapView mMapView;
	private PoiPopupPanel mPanel;
	private CurrentLocationOverlay mLocationOverlay;

	public ESMapController(Block block) {
		super(block);
	}

	@Override
	public Class getBlockClass() {
		return MapBlock.class;
	}

	public static GeoPoint getGeopoint(int latitudeE6, int longitudeE6) {
		return new GeoPoint(latitudeE6, longitudeE6);
	}

	/**
	 * Gives the map the height left over by the view's other segments.
	 */
	public void setStaticMapImage(int height) {
		if (mMapView != null) {
			mMapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height));
		}
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		MapBlock mapBlock = (MapBlock) block;
		context.setContainsMap(true);
		AppResource.getInstance().setIsMapBlockInHistory(true);
		context.addCallbackController(this);

		FrameLayout layout = new FrameLayout(context);
		setLayoutBackground(context, layout, block);
		mMapView = new MapView(context, null);
		layout.addView(mMapView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		mPanel = new PoiPopupPanel(layout);

		if (mapBlock.getShowsGpsLocation()) {
			mLocationOverlay = new CurrentLocationOverlay(context, mMapView, mPanel);
			mLocationOverlay.setTitle(mapBlock.getGpsLabel());
			mLocationOverlay.setSubtitle(mapBlock.getGpsDetail());
		}
		return layout;
	}

	@Override
	public void refreshView() {
	}

	@Override
	public void onResume() {
		if (mLocationOverlay != null) {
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
			mView.post(new Runnable() {
				public void run() {
					mView.setVisibility(View.VISIBLE);
					mView.bringToFront();
				}
			});
		}
	}
}
