/*
 * Supplies the adapter that builds gallery cells for the rows of a QueryResults. Each cell is a
 * RelativeLayout of an image, a caption and optional arrows, built once and then recycled by child
 * index. Subclasses answer the hooks for the image path, loading image, crop, gravity, scaling,
 * arrows and caption background. The image path and caption are read while the shared results
 * cursor is moved to the cell's row, then the cursor is put back. Cell width and height are fixed
 * when the adapter is made.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.AbstractGalleryBlock;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.other.DataSourcePath;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.views.ESImageView;
import com.veltavo.health.views.ImageCacheBaseAdapter;

/**
 * Base for gallery controllers that show one image per query row, with an optional caption and
 * previous and next arrows. Subclasses describe the cells through the hooks below.
 */
public abstract class AbstractGalleryController extends BlockViewController {

	/**
	 * Any other caption position, null included, puts the caption at the top.
	 */
	private static final String CAPTION_POSITION_BOTTOM = "Bottom";

	AbstractGalleryController(Block block) {
		super(block);
	}

	protected abstract DataSourcePath getDataSourcePath();

	/** The image source, read at the cell's row. */
	protected abstract String getBlockImage();

	protected abstract AppViewControllerActivity getContext();

	protected abstract String getLoadingImage();

	/** Whether cells show previous and next arrows. */
	protected abstract boolean getNextPrevImages();

	protected abstract boolean disableAutoScale();

	protected abstract String getImageCrop();

	protected abstract String getImageGravity();

	/** The caption's params are RelativeLayout.LayoutParams. */
	protected void setCaptionViewLayoutParams(TextView captionView) {
	}

	/** A shape drawable, tinted with the block's caption background colour. */
	protected abstract int getCaptionViewBackgroundRes();

	/**
	 * One cell per query row: the row's image and, when the block has captions, its caption at the
	 * top or bottom.
	 */
	protected class ImageGalleryAdapter extends ImageCacheBaseAdapter {

		/**
		 * Its cursor index decides which row getBlockImage and getCaption read.
		 */
		private QueryResults mResults;
		private final int mWidth;
		private final int mHeight;

		public ImageGalleryAdapter(QueryResults results, int width, int height) {
			mResults = results;
			mWidth = width;
			mHeight = height;
		}

		public void refresh(QueryResults results) {
			// Only swaps the results; nothing here tells the gallery to redraw.
			mResults = results;
		}

		@Override
		protected AppViewControllerActivity getActivityContext() {
			return getContext();
		}

		public int getCount() {
			// Null results give an empty gallery.
			return mResults == null ? 0 : mResults.getCount();
		}

		public Object getItem(int position) {
			return mResults.getRowAtIndex(position);
		}

		public long getItemId(int position) {
			// The position serves as the id, so ids follow positions rather than rows across a
			// refresh.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AbstractGalleryBlock galleryBlock = (AbstractGalleryBlock) block;
			RelativeLayout cell;
			ESImageView image;
			TextView caption;
			if (convertView == null) {
				// Children are added in a fixed order (image 0, caption 1, left arrow 2, right
				// arrow 3), which the recycling branch and the arrow code below read by index.
				cell = new RelativeLayout(getContext());
				cell.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
				image = new ESImageView(getContext());
				image.setCustomWidth(mWidth);
				image.setCustomHeight(mHeight);
				String loadingImage = getLoadingImage();
				if (!TextUtils.isEmpty(loadingImage)) {
					image.setLoadingImagePath(loadingImage, null, "c");
				}
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
				imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				cell.addView(image, imageParams);
				caption = new TextView(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(CAPTION_POSITION_BOTTOM.equals(galleryBlock.getCaptionPosition())
						? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
				caption.setLayoutParams(params);
				// The caption is added even when the block has no captions, so the arrows always
				// sit at indexes 2 and 3.
				cell.addView(caption);
				if (galleryBlock.hasCaptions()) {
					initCaption(caption, galleryBlock);
				}
				if (getNextPrevImages()) {
					addArrow(cell, R.drawable.left_arrow_normal, RelativeLayout.ALIGN_PARENT_LEFT);
					addArrow(cell, R.drawable.right_arrow_normal, RelativeLayout.ALIGN_PARENT_RIGHT);
				}
			} else {
				cell = (RelativeLayout) convertView;
				image = (ESImageView) cell.getChildAt(0);
				caption = (TextView) cell.getChildAt(1);
			}

			// The cursor stays on this row only while the image and caption are read, so other
			// readers of the results find it where they left it.
			int prevPos = mResults.getCursorIndex();
			mResults.setCursorIndex(position);
			String path = getBlockImage();
			// setImage is tried first; when it returns false the path is loaded into the view,
			// scaled unless disableAutoScale says otherwise.
			if (!setImage(image, path, getImageCrop(), getImageGravity())) {
				image.setImagePath(path, getImageCrop(), getImageGravity(), !disableAutoScale());
			}
			String text = galleryBlock.getCaption();
			mResults.setCursorIndex(prevPos);

			if (galleryBlock.hasCaptions() && text.length() > 0) {
				// Replaces the two characters backslash and n with a real newline, so Line1\nLine2
				// shows on two lines.
				caption.setText(text.replaceAll("\\\\n", "\n"));
				caption.setVisibility(View.VISIBLE);
			} else {
				caption.setVisibility(View.GONE);
			}
			if (getNextPrevImages()) {
				// The arrows hide at the ends: with 3 rows, position 0 hides the left arrow, 2
				// hides the right and 1 shows both; INVISIBLE keeps their space.
				cell.getChildAt(2).setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
				cell.getChildAt(3).setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
			}
			return cell;
		}

		private void initCaption(TextView caption, AbstractGalleryBlock galleryBlock) {
			FontSpec font = galleryBlock.getCaptionFontSpec();
			if (font != null) {
				// A colour of 0 keeps the TextView's default text colour.
				if (font.getColor() != 0) {
					caption.setTextColor(font.getColor());
				}
				caption.setTextSize(font.getPointSize());
				caption.setTypeface(font.getTypeface(), font.getStyle());
			}
			GradientDrawable background = (GradientDrawable) getContext().getResources()
					.getDrawable(getCaptionViewBackgroundRes()).mutate();
			// 128 of 255 is about half opacity.
			background.setAlpha(128);
			background.setColor(galleryBlock.getCaptionBackgroundColor());
			caption.setBackgroundDrawable(background);
			// Runs last, so a subclass can replace the top or bottom params set in getView.
			setCaptionViewLayoutParams(caption);
		}

		private void addArrow(RelativeLayout cell, int resId, int rule) {
			ImageView arrow = new ImageView(getContext());
			arrow.setImageResource(resId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(rule);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			cell.addView(arrow, params);
		}
	}
}
