/*
 * Shows a live chat stream for an event by polling a remote comment feed every five seconds while
 * the screen is active. onResume creates the polling task and fetches at once if query results are
 * ready. Each tick starts a request only when none is in flight, and every request callback clears
 * mRequest so a later tick can run. Parsed comments are appended on the UI thread to an adapter
 * that shares the mComments list and drops the oldest entry once the block's maximum is passed.
 * Later requests ask for comments after the last one held.
 */
package com.veltavo.health.controllers.blocks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.AppViewControllerActivity;
import com.veltavo.health.R;
import com.veltavo.health.managers.LogMgr;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ChatDisplayBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.parsers.XmlDocument;
import com.veltavo.health.util.ChatComment;
import com.veltavo.health.util.URLRequest;
import com.veltavo.health.util.URLRequestDelegate;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ESImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatDisplayController extends BlockViewController implements URLRequestDelegate {

	private static final String CLASS_TAG = ChatDisplayController.class.getSimpleName();
	private Activity mContext;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private ArrayList<ChatComment> mComments = new ArrayList<ChatComment>();
	private ListView mListView;
	private URLRequest mRequest;
	/**
	 * Cap on displayed comments, read from the block once at construction. It is sent to the
	 * server as max and enforced again by the adapter.
	 */
	private int mMaxComments;
	
	public ChatDisplayController(Block block) {
		super(block);
		mMaxComments = getBlock().getMaximumComments();
	}

	public Class getBlockClass() {
		return ChatDisplayBlock.class;
	}
	
	public ChatDisplayBlock getBlock() {
		return (ChatDisplayBlock)block;
	}
	
	@Override
	public void onResume() {
		if (mTimer == null) mTimer = new Timer();
		// The task is created only when none exists, so repeated resumes do not stack polling
		// schedules. Its first run comes five seconds after resume.
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					refreshTimerFired();
				}
			};
			mTimer.schedule(mTimerTask, 5000, 5000);
			if (hasAllQueryResults()) requestComments();
		}
	}
	
	@Override
	public void onPause() {
		// Cancelling and nulling the task lets the next onResume schedule a fresh one on the same
		// Timer, and purge drops the cancelled task from the queue. Any request in flight is
		// cancelled and forgotten so a later poll can start a new one.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.purge();
		}
		
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	@Override
	public View getViewLayout(AppViewControllerActivity context) {
		context.addCallbackController(this);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.chat_display, null);
		setLayoutBackground(context, layout, block);
		mListView = (ListView)layout.findViewById(R.id.chatDisplayList);
		// The adapter is built on mComments itself, so adds through the adapter also grow the list
		// that getChatUrl reads.
		mListView.setAdapter(new ChatDisplayAdapter(context, R.layout.chat_display_row, mComments));
		if (block.getBackgroundImage() == null) {
			mListView.setCacheColorHint(block.getFillColor());
		}
		return layout;
	}

	public void refreshView() {}
	
	private String getChatUrl() {
		final String prodAPIServerURL = "chat.app.example";
		String apiServerURL = prodAPIServerURL;
		if (AppResource.getInstance().isAdHocBuild()) {
			final String adhocAPIServerURI = "chat.staging.app.example";
			apiServerURL = adhocAPIServerURI;
		}
		ChatDisplayBlock block = getBlock();
		String apiURLFormat = "https://%s/comments/show/%s/%s/%s.xml?max=%d";
		String url = String.format(apiURLFormat, apiServerURL, AppResource.getInstance().getAppID(),
				block.getEventCode(), block.getChatType().toLowerCase(), Integer.valueOf(mMaxComments));
		
		// Worked example: if the last held comment has id 42, "&after=42" is appended after the
		// max parameter. With no comments, the URL asks only for up to max.
		if (mComments.size() > 0) {
			ChatComment lastComment = mComments.get(mComments.size() - 1);
			url = url.concat(String.format("&after=%s", lastComment.getItemID()));
		}
		
		if (LogMgr.isLoggable(Log.INFO)) LogMgr.info(CLASS_TAG, "URL = " + url);
		return url;
	}


	protected void refreshTimerFired() {
		// Skipped while mRequest is set, so the next tick never overlaps a slow request.
		if (mRequest == null) requestComments();
	}

	private void requestComments() {
		mRequest = new URLRequest(getChatUrl());
		mRequest.start(this);
	}

	public void failedWithError(URLRequest request, String errorText) {
		// Each outcome clears mRequest, which lets polling resume on the next tick. A failure is
		// otherwise ignored.
		mRequest = null;
	}

	public void finishWithData(URLRequest request, StringBuilder data) {
		mRequest = null;
		   
		XmlDocument doc = new XmlDocument(data.toString());
		if ((doc != null))
		{
			final int count = doc.getIntForXPath("count(/event_stream/comment)");
			// A response with no comment elements changes nothing, not even the times of the
			// existing comments.
			if (count != 0) 
			{
				final long refInterval = Util.zeroLongIfNotValid(doc.getStringForXPath("/event_stream/@now"));
				final XmlDocument document = doc;
				mContext.runOnUiThread(new Runnable() {
					public void run() {
						//update the time intervals for the existing comments
						for (ChatComment comment :mComments)
						{
							// Worked example: a comment stored with reference 1000 gets an
							// interval of 5 when the server time is 1005, and its reference
							// becomes 1005 for the next response.
							comment.setTimeIntervalInSeconds(refInterval - comment.getReferenceTimeIntervalInSeconds());
							comment.setReferenceTimeIntervalInSeconds(refInterval);
						}
						ChatDisplayAdapter adapter = (ChatDisplayAdapter)mListView.getAdapter();
						// XPath positions start at 1, so the loop runs from 1 to count inclusive.
						for (int i = 1; i <= count; i++)
						{
							String path = String.format("/event_stream/comment[%d]", i);
							final ChatComment chatComment = new ChatComment(document, path, refInterval);
							adapter.add(chatComment);
						}
						
						adapter.notifyDataSetChanged();
						mListView.setSelection(mListView.getCount());
					}
				});
			}
		}
	}

	public void finishWithFile(String fileName) {
		mRequest = null;
	}

	protected class ChatDisplayAdapter extends ArrayAdapter<ChatComment> {
		private LayoutInflater mInflater;
		private int mImageWidth;
		private FontSpec mTitleFontSpec;
		private FontSpec mCommentFontSpec;
		
		public ChatDisplayAdapter(Context context, int textViewResourceId, ArrayList<ChatComment> comments) {
			super(context, textViewResourceId, comments);
			mInflater = LayoutInflater.from(context);
			ChatDisplayBlock block = getBlock();
			mImageWidth = block.getImageWidth();
			mTitleFontSpec = block.getTitleFontSpec();
			mCommentFontSpec = block.getCommentFontSpec();
		}
		
		@Override
		public void add(ChatComment object) {
			super.add(object);
			if (getCount() > mMaxComments) {
				this.remove(getItem(0));
			} 
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
		    // Rows are recycled. Sizing and fonts are applied only when a row is inflated, and a
		    // reused row only gets new text and a new avatar through its ViewHolder.
		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.chat_display_row, null);
		        holder = new ViewHolder();
		        holder.imageView = (ESImageView)convertView.findViewById(R.id.chat_display_row_imageview);
		        holder.titleText = (TextView)convertView.findViewById(R.id.chat_display_row_title);
		        holder.commentText = (TextView)convertView.findViewById(R.id.chat_display_row_comment);
		        
				// The avatar is a square whose side is the block's image width, set on both the
				// layout params and the image view.
				ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
				params.width = mImageWidth;
				params.height = mImageWidth;
				holder.imageView.setCustomWidth(mImageWidth);
				holder.imageView.setCustomHeight(mImageWidth);
		        
				setFontSpec(mTitleFontSpec, holder.titleText);
				setFontSpec(mCommentFontSpec, holder.commentText);
				
		        convertView.setTag(holder);
		        
		    } else {
		        holder = (ViewHolder)convertView.getTag();
		    }
			
			ChatComment comment = getItem(position);
			holder.titleText.setText(comment.getAuthor());
			holder.commentText.setText(comment.getText());
			String avatarImage = comment.getAvatar();
			// An empty avatar path sets the image view to LEVEL_NONE rather than loading an image.
			if (avatarImage.length() > 0) {
				holder.imageView.setImagePathAndDisplay(avatarImage, "scale", null);
			} else {
				holder.imageView.setLevel(ESImageView.LEVEL_NONE);
			}
			
			return convertView;
		}
		
		/**
		 * Every row reports itself as disabled, so rows are for display only and cannot be
		 * selected or clicked.
		 */
		public boolean areAllItemsEnabled() {
			return false;
		}

		public boolean isEnabled(int position) {
			return false;
		}
		
		private void setFontSpec(FontSpec spec, TextView label) {
			if (spec != null) {
				label.setTextSize(spec.getPointSize());
				label.setTypeface(spec.getTypeface(), spec.getStyle());
				// A zero colour is treated as unset and falls back to white. A null spec falls
				// back to the list block's default text style.
				label.setTextColor(spec.getColor() == 0 ? Color.WHITE : spec.getColor());
			} else {
				label.setTextAppearance(mContext, R.style.Theme_ListBlockDefault);
			}
		}

		protected class ViewHolder {
			ESImageView imageView;
			TextView titleText;
			TextView commentText;
		}

	}

}
