package com.veltavo.health.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.controllers.blocks.BlockViewController;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.ListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.settings.ListSetting;
import com.veltavo.health.models.other.settings.Setting;
import com.veltavo.health.util.AppImage;
import com.veltavo.health.util.ScalingBackgroundBitmapDrawable;
import com.veltavo.health.util.Util;

/**
 * Rows of a list block: an optional top item row, one ListCell per result row, an optional
 * bottom item row and an optional pagination row, in that order.
 */
public class ESListAdapter extends ImageCacheBaseAdapter {

    private final AppViewControllerActivity mActivity;
    private final ListBlock mListBlock;
    private final boolean mTapHandled;
    private QueryResults mResults;
    private boolean mUpdateImages = true;
    private View mTopItemView;
    private View mBottomItemView;
    private View mPaginationView;
    /** Rows besides the result rows: top, bottom and pagination. */
    protected int mCountAdd;

    public ESListAdapter(AppViewControllerActivity context, ListBlock block, QueryResults results, boolean tapHandled) {
        mActivity = context;
        mListBlock = block;
        mResults = results;
        mTapHandled = tapHandled;
    }

    @Override
    protected AppViewControllerActivity getActivityContext() {
        return mActivity;
    }

    public void refresh(QueryResults results) {
        mResults = results;
    }

    /**
     * While false (the list is scrolling), cells show their loading images and start no downloads.
     */
    public void setUpdateImages(boolean updateImages) {
        mUpdateImages = updateImages;
    }

    public void setTopItemController(BlockViewController controller) {
        mTopItemView = getItemView(controller, mListBlock.getTopItemBlockHeight());
        updateCountAdd();
    }

    public void setBottomItemController(BlockViewController controller) {
        mBottomItemView = getItemView(controller, mListBlock.getBottomItemBlockHeight());
        updateCountAdd();
    }

    /**
     * The pagination row is the last row; null removes it.
     */
    public void setPaginationLoadingView(View view) {
        if (view != mPaginationView) {
            mPaginationView = view;
            updateCountAdd();
            notifyDataSetChanged();
        }
    }

    public void setImageDownload(ESImageView image, String url, String crop, String gravity) {
        if (!setImage(image, url, crop, gravity)) {
            image.setImagePath(url, crop, gravity, true);
        }
    }

    private View getItemView(BlockViewController controller, int height) {
        View view = null;
        if (controller != null) {
            view = controller.getView(mActivity);
            if (view != null) {
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                        height > 0 ? height : AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }
        return view;
    }

    private void updateCountAdd() {
        mCountAdd = (mTopItemView != null ? 1 : 0) + (mBottomItemView != null ? 1 : 0) + (mPaginationView != null ? 1 : 0);
    }

    private int getTopCount() {
        return mTopItemView != null ? 1 : 0;
    }

    public int getCount() {
        return (mResults == null ? 0 : mResults.getCount()) + mCountAdd;
    }

    public Object getItem(int position) {
        int row = position - getTopCount();
        return (mResults != null && row >= 0 && row < mResults.getCount()) ? mResults.getRowAtIndex(row) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        View extra = getExtraView(position);
        return extra != null ? extra == mPaginationView : mTapHandled;
    }

    /**
     * Returns the top, bottom or pagination view at position, or null for a result row.
     */
    private View getExtraView(int position) {
        int dataCount = getCount() - mCountAdd;
        int top = getTopCount();
        if (position < top) {
            return mTopItemView;
        }
        int after = position - top - dataCount;
        if (after < 0) {
            return null;
        }
        if (mBottomItemView != null && after == 0) {
            return mBottomItemView;
        }
        return mPaginationView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View extra = getExtraView(position);
        if (extra != null) {
            return extra;
        }
        ListCell cell = (convertView != null && convertView.getClass().equals(ListCell.class))
                ? (ListCell) convertView : new ListCell(mActivity);
        int row = position - getTopCount();
        int prevPos = -1;
        if (mResults != null) {
            prevPos = mResults.getCursorIndex();
            mResults.setCursorIndex(row);
        }
        cell.update();
        if (mResults != null) {
            mResults.setCursorIndex(prevPos);
        }
        return cell;
    }

    /**
     * One result row: left image, the ListSetting items stacked, right image and disclosure
     * indicator. Its content is read from the block at the current row.
     */
    public class ListCell extends LinearLayout {
        private ESImageView mLeftImage;
        private String mLeftImageUrl;
        private ESImageView mRightImage;
        private String mRightImageUrl;
        private final LinearLayout mTextLayout;

        public ListCell(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            ListBlock block = mListBlock;
            int rowHeight = block.getRowHeight();
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    rowHeight > 0 ? rowHeight : AbsListView.LayoutParams.WRAP_CONTENT));
            if (block.getRowBackgroundColor() != 0) {
                setBackgroundColor(block.getRowBackgroundColor());
            }
            if (block.hasLeftImages()) {
                mLeftImage = addImage(block.getLeftImageWidth(), block.getLeftLoadingImage(),
                        block.getLeftLoadingImageCrop(), block.getLeftLoadingImageGravity(), block.hasLeftOverlayImage());
            }
            mTextLayout = new LinearLayout(context);
            mTextLayout.setOrientation(LinearLayout.VERTICAL);
            mTextLayout.setPadding(5, 0, 5, 0);
            addView(mTextLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            if (block.hasRightImages()) {
                mRightImage = addImage(block.getRightImageWidth(), block.getRightLoadingImage(),
                        block.getRightLoadingImageCrop(), block.getRightLoadingImageGravity(), false);
            }
            if (block.hasDisclosureIndicators()) {
                String image = block.getDisclosureIndicatorImage();
                if (image.length() > 0) {
                    ImageView indicator = new ImageView(context);
                    AppImage.setCropGravity(indicator, image, block.getDisclosureIndicatorImageCrop(), block.getDisclosureIndicatorImageGravity());
                    addView(indicator);
                } else {
                    Util.setDisclosureIndicator(context, this);
                }
            }
        }

        private ESImageView addImage(int width, String loadingImage, String crop, String gravity, boolean overlay) {
            ListBlock block = mListBlock;
            int height = block.getImageHeight();
            ESImageView image = new ESImageView(getContext());
            if (loadingImage.length() > 0) {
                image.setLoadingImagePath(loadingImage, crop, gravity);
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            if (overlay) {
                ImageView overlayView = new ImageView(getContext());
                frame.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                overlayView.setTag(Boolean.TRUE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width > 0 ? width : height,
                    height > 0 ? height : LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = block.getImageMargin();
            params.setMargins(margin, margin, margin, margin);
            addView(frame, params);
            return image;
        }

        void update() {
            ListBlock block = mListBlock;
            String background = block.getRowBackgroundImage();
            if (!TextUtils.isEmpty(background)) {
                Bitmap bitmap = AppImage.getImageWithPath(background);
                if (bitmap != null) {
                    setBackgroundDrawable(new ScalingBackgroundBitmapDrawable(this, bitmap,
                            block.getRowBackgroundImageCrop(), block.getRowBackgroundImageGravity(), false));
                }
            }
            mTextLayout.removeAllViews();
            for (Setting setting : block.getSettings()) {
                ListSetting item = (ListSetting) setting;
                TextView text = new TextView(getContext());
                FontSpec font = item.getFontSpec();
                text.setTextSize(font.getPointSize());
                text.setTypeface(font.getTypeface(), font.getStyle());
                if (font.getColor() != 0) {
                    text.setTextColor(font.getColor());
                }
                text.setMaxLines(item.getMaxLines());
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setText(item.getItem());
                if (item.createLinks()) {
                    Linkify.addLinks(text, Linkify.ALL);
                }
                mTextLayout.addView(text);
            }
            if (mLeftImage != null) {
                mLeftImageUrl = setCellImage(mLeftImage, block.getLeftImage(), block.getLeftPlaceHolderImage(),
                        block.getLeftPlaceholderImageCrop(), block.getLeftPlaceholderImageGravity());
                View overlay = ((ViewGroup) mLeftImage.getParent()).findViewWithTag(Boolean.TRUE);
                if (overlay != null) {
                    AppImage.setCropGravity((ImageView) overlay, block.getLeftOverlayImage(),
                            block.getLeftOverlayImageCrop(), block.getLeftOverlayImageGravity());
                }
            }
            if (mRightImage != null) {
                mRightImageUrl = setCellImage(mRightImage, block.getRightImage(), null, null, null);
            }
        }

        /**
         * Shows the placeholder when the row names no image; otherwise loads the image unless the
         * list is scrolling. Returns the row's image path, or null.
         */
        private String setCellImage(ESImageView image, String url, String placeholder, String crop, String gravity) {
            if (url.length() == 0) {
                if (!TextUtils.isEmpty(placeholder)) {
                    image.setImagePath(placeholder, crop, gravity, true);
                } else {
                    image.setLevel(ESImageView.LEVEL_NONE);
                }
                return null;
            }
            if (mUpdateImages) {
                setImageDownload(image, url, "scale", null);
            } else if (!url.equals(image.getImagePath()) || !image.hasImage()) {
                image.setLevel(ESImageView.LEVEL_LOADING);
            }
            return url;
        }

        public ESImageView getLeftImage() {
            return mLeftImage;
        }

        public String getLeftImageUrl() {
            return mLeftImageUrl;
        }

        public ESImageView getRightImage() {
            return mRightImage;
        }

        public String getRightImageUrl() {
            return mRightImageUrl;
        }
    }
}
