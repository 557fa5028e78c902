/*
 * Shows the rows of a query's results as a 3D cover-flow gallery. Each item is an image with an
 * optional caption and reflection. refreshView looks up the block's query manager and either
 * attaches a new adapter or tells the existing one that the data changed, and appended results
 * trigger the same refresh on the UI thread. The adapter moves the shared result cursor to each
 * position it builds, and a tap moves it to the tapped row before the block's "tap" event fires.
 */
package com.veltavo.health.controllers.blocks;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.datasource.QueryMgr;
import com.veltavo.health.datasource.QueryResults;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.CoverFlowBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.other.coverflow.Gallery3D;
import com.veltavo.health.views.ESImageView;
import com.veltavo.health.views.ImageCacheBaseAdapter;

public class CoverFlowController extends BlockViewController {
    /**
     * Compared case-sensitively with the block's caption position; any other value keeps the
     * default rule.
     */
    private static final String CAPTION_POSITION_BOTTOM = "Bottom";

    protected Gallery3D mCoverFlow;
    protected QueryMgr mQueryMgr;
    protected QueryResults mQueryResults;
    /**
     * Side length of each square item image; 0 is replaced by 280 when the first item view is
     * built.
     */
    protected int mImgWidth;

    public CoverFlowController(Block aBlock) {
        super(aBlock);
    }

    @Override
    public View getViewLayout(AppViewControllerActivity aContext) {
        CoverFlowBlock aBlock = (CoverFlowBlock) block;

        mCoverFlow = new Gallery3D(aContext);
        mCoverFlow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mCoverFlow.setOnItemClickListener(onItemClickListener);

        // Fill in the background characteristics of this block
        setLayoutBackground(aContext, mCoverFlow, aBlock);

        // A solid cache hint colour is used only when the background is an opaque fill with no
        // image. Otherwise a transparent hint is used so nothing opaque is painted over the
        // image or the translucent fill.
        if (aBlock.getBackgroundImage() == null && !aBlock.hasAlphaFillColor()) {
            mCoverFlow.setCacheHintColor(aBlock.getFillColor());
        } else {
            mCoverFlow.setCacheHintColor(Color.TRANSPARENT);
        }

        mImgWidth = aBlock.getImageWidth();

        return mCoverFlow;
    }

    @Override
    public void refreshView() {
        // do query
        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(((CoverFlowBlock)block).getDataSource());
        mQueryResults = mQueryMgr == null ? null : mQueryMgr.getCurrentQueryResults();
        // The adapter is created only on the first refresh that finds a query manager; later
        // refreshes reuse it and only signal that the data changed.
        mQueryMgr = AppResource.getQueryMgrWithDataSourcePath(((CoverFlowBlock)block).getDataSource());
        if (mQueryMgr != null) {
            mQueryResults = mQueryMgr.getCurrentQueryResults();
            if (mCoverFlow != null) {
                SpinnerAdapter adapter = mCoverFlow.getAdapter();
                if (adapter == null) {
                    mCoverFlow.setAdapter(new CoverFlowAdapter());
                } else {
                    ((CoverFlowAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void didFinishAppendWithResults(QueryMgr aQueryMgr, QueryResults aQueryResults) {
        // Only appends from this block's own query manager cause a refresh, and the refresh is
        // posted to the UI thread.
        if (aQueryMgr.equals(mQueryMgr)) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(final AdapterView parent, final View v, int position, final long id) {
            // The cursor is moved to the tapped row first, so whatever handles the "tap" event
            // sees that row selected.
            mQueryResults.setCursorIndex(position);
            block.handleEvent(mContext, "tap", v);
        }
    };

    private class CoverFlowAdapter extends ImageCacheBaseAdapter {

        protected AppViewControllerActivity getActivityContext() {
            return mContext;
        }

        public int getCount() {
            // Before any query results exist the gallery has no items.
            return mQueryResults == null ? 0 : mQueryResults.getCount();
        }

        public Object getItem(int position) {
            return mQueryResults == null ? null : mQueryResults.getRowAtIndex(position);
        }

        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        protected void initCaptionLayout(TextView aTextview) {
            CoverFlowBlock aBlock = (CoverFlowBlock) block;

            int ruleId = RelativeLayout.ALIGN_TOP;
            String captionPosition = aBlock.getCaptionPosition();
            FontSpec captionFont = aBlock.getCaptionFontSpec();

            if (captionPosition.equals(CAPTION_POSITION_BOTTOM)) {
                ruleId = RelativeLayout.ALIGN_PARENT_BOTTOM;
            }

            RelativeLayout.LayoutParams captionLayoutParams = (RelativeLayout.LayoutParams)aTextview.getLayoutParams();
            // Margins of 3 px left and right and 5 px top and bottom.
            captionLayoutParams.setMargins(3, 5, 3, 5);
            captionLayoutParams.addRule(ruleId);

            if (captionFont != null) {
                aTextview.setTextColor(captionFont.getColor());
                aTextview.setTextSize(captionFont.getPointSize());
                aTextview.setTypeface(captionFont.getTypeface(), captionFont.getStyle());
            }

            // A throwaway View inflates the rounded-rectangle resource so it can be taken as a
            // GradientDrawable; it is then given alpha 128 (about half) and the block's caption
            // colour, and used as the caption's background.
            View textviewDrawableHolder = new View(mContext);
            textviewDrawableHolder.setBackgroundResource(R.drawable.rounded_corner_rectangle_carousel);
            GradientDrawable drawable = (GradientDrawable) textviewDrawableHolder.getBackground();
            drawable.setAlpha(128);
            drawable.setColor(aBlock.getCaptionBackgroundColor());
            aTextview.setBackgroundDrawable(drawable);
        }

        protected void setCaption(TextView aTextView) {
            CoverFlowBlock aBlock = (CoverFlowBlock) block;
            String textviewText = aBlock.getCaption();
            int viewVisibility = View.GONE;
            if (textviewText != null) {
                // The pattern matches a literal backslash followed by n, so a caption stored as
                // "Line1\nLine2" with escaped text is shown on two lines.
                aTextView.setText(textviewText.replaceAll("\\\\n", "\n"));
                aTextView.bringToFront();
                viewVisibility = View.VISIBLE;
            }

            // The text view is shown only when captions are enabled and the caption is not null;
            // in every other case it is GONE.
            if (aBlock.hasCaptions()) {
                aTextView.setVisibility(viewVisibility);
            } else {
                aTextView.setVisibility(View.GONE);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout layout;
            ESImageView imgView;
            CoverFlowBlock aBlock = (CoverFlowBlock) block;
            TextView aTextView;

            // One-time setup (size, placeholder and loading images, caption styling, reflection)
            // is done only for newly inflated views; recycled views keep it, so changes to those
            // block settings affect only views created after the change.
            if (convertView == null) {
                layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.coverflow, null);
                imgView = (ESImageView) layout.findViewById(R.id.img);
                aTextView = (TextView) layout.findViewById(R.id.textview);

                if (mImgWidth == 0) {
                    // For example, an image width of 0 gives 280 x 280 images and captions 280
                    // wide.
                    mImgWidth = 280;
                }
                imgView.getLayoutParams().width = mImgWidth;
                imgView.getLayoutParams().height = mImgWidth;
                aTextView.getLayoutParams().width = mImgWidth;

                String placeHolderImage = aBlock.getPlaceHolderImage();
                if (!TextUtils.isEmpty(placeHolderImage)) {
                    imgView.setLoadingImagePath(placeHolderImage, "scale", null);
                }

                String loadingImage = aBlock.getLoadingImage();
                if (!TextUtils.isEmpty(loadingImage)) {
                    imgView.setLoadingImagePath(loadingImage, null, "c");
                }

                // Init captions only when needed
                if (aBlock.hasCaptions()) {
                    initCaptionLayout(aTextView);
                }

                imgView.setReflectionEnabled(aBlock.isReflectionEnabled());
            } else {
                layout = (RelativeLayout)convertView;
                imgView = (ESImageView) layout.findViewById(R.id.img);
                aTextView = (TextView) layout.findViewById(R.id.textview);
            }

            // The shared result cursor is moved to this position before the image source and
            // caption are read, and it stays on the last item built.
            mQueryResults.setCursorIndex(position);

            // Get the image to display
            String imgResource = aBlock.getImageSource();

            // Set the image
            if (imgResource != null) {
                // When the adapter's setImage returns false, the path is stored as the view's tag
                // and passed to setImagePath to load.
                if (!super.setImage(imgView, imgResource, "scale", null)) {
                    imgView.setTag(imgResource);
                    imgView.setImagePath(imgResource, "scale", null, false);
                }
            }

            setCaption(aTextView);

            return layout;
        }
    }
}
