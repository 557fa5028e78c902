package com.veltavo.health.controllers.blocks;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.health.AppResource;
import com.veltavo.health.R;
import com.veltavo.health.models.blocks.Block;
import com.veltavo.health.models.blocks.ToDoListBlock;
import com.veltavo.health.models.other.FontSpec;
import com.veltavo.health.models.other.ToDoItem;
import com.veltavo.health.util.Util;
import com.veltavo.health.views.ToDoItemEditView;

import java.util.ArrayList;

public class ToDoListController extends AbstractListController {

	/**
	 * Id given to the shared add row, so getView can tell a recycled add row apart from a recycled
	 * item cell.
	 */
	private static final int ADD_VIEW_ID = 1000000;
	private TextView textView;

	private ToDoItemEditView toDoItemEditView;
	private Dialog addItemDialog;
	private Dialog optionDialog;

	/**
	 * Set by each list tap and read later by the option buttons and saveItem, so they act on the
	 * row that was tapped last.
	 */
	private boolean isAddItemRow = false;
	private int currentPosition;

	private static final int DIALOG_ADD = 100;
	private static final int DIALOG_OPTION = 101;

	private ArrayList<ToDoItem> mItems;
	private ToDoListBlock mBlock;

	private FontSpec tagFontSpec;
	private FontSpec itemFontSpec;

	public ToDoListController(Block block) {
		super(block);
		mBlock = (ToDoListBlock) block;
		this.itemFontSpec = mBlock.getItemFontSpec();
		this.tagFontSpec = mBlock.getTagFontSpec();
	}

	@Override
	public Class getBlockClass() {
		return ToDoListBlock.class;
	}

	@Override
	protected ListView getListView() {
		// The add row and both dialogs are rebuilt here, and getView hands out textView directly,
		// so this must run before the adapter draws its last row.
		ListView listView = super.getListView();
		listView.setOnItemClickListener(onItemClickListener);
		initializeDialogBoxes();
		initializeAddItemTextBox();
		return listView;
	}

	@Override
	protected ListAdapter getListAdapter() {
		return new ToDoListAdapter();
	}

	@Override
	protected void refreshAdapter(ListAdapter adapter) {
		((ToDoListAdapter) adapter).notifyDataSetChanged();
	}

	@Override
	protected FontSpec getEmptyResultFontSpec() {
		return new FontSpec(null);
	}

	@Override
	protected String getEmptyResultText() {
		return "";
	}

	@Override
	protected boolean isEmptyList() {
		// mItems is null until refreshResults has run once.
		return (mItems == null || mItems.size() == 0);
	}

	@Override
	protected void refreshResults() {
		mItems = (new ToDoItem()).allItemsInOrder();
	}

	private void initializeAddItemTextBox() {
		textView = createTextView(null, R.style.Theme_DefaultTextAppearance);

		textView.setPadding(5, 0, 0, 0);
		// -12345 marks "no colour chosen yet", so only a real font colour is applied and the
		// style's colour is otherwise kept.
		int textViewHeight = 0, textColor = -12345;

		// default item-tag padding
		int padding = AppResource.getInstance().getScaledDimension(12);

		// item font height + padding
		if (itemFontSpec == null) {
			// With no item font the item part counts as two paddings, 24 scaled units at the
			// default of 12.
			textViewHeight += padding;
			textViewHeight += padding;
		} else {
			textViewHeight += Util.calculateFontHeight(itemFontSpec) + padding;
			// A font without a colour (0) chooses none.
			if (itemFontSpec.getColor() != 0) {
				textColor = itemFontSpec.getColor();
			}
		}

		if (tagFontSpec == null) {
			// With no tag font the height so far is doubled: an item font 20 high plus padding 12
			// gives 32, then 64.
			textViewHeight += textViewHeight;
		} else {
			textViewHeight += Util.calculateFontHeight(tagFontSpec);

			// determine text color
			if (textColor == -12345 && tagFontSpec.getColor() != 0) {
				textColor = tagFontSpec.getColor();
			}
		}
		
		if (textColor != -12345) {
			textView.setTextColor(textColor);
		}

		textView.setHeight(textViewHeight);
		textView.setText("Add Item...");
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setId(ADD_VIEW_ID);
	}

	private void initializeDialogBoxes() {
		toDoItemEditView = new ToDoItemEditView(mContext);
		// Both fields share one listener, so Done in either field saves the name and tag together.
		toDoItemEditView.getItemNameEditText().setOnEditorActionListener(
				onEditorActionListener);
		toDoItemEditView.getItemTagEditText().setOnEditorActionListener(
				onEditorActionListener);

		addItemDialog = new Dialog(mContext);
		addItemDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		addItemDialog.setContentView(toDoItemEditView);
		addItemDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		addItemDialog.getWindow().setLayout(getMaxButtonWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT);

		LinearLayout optionLayout = new LinearLayout(mContext);
		optionLayout.setPadding(10, 10, 10, 5);
		optionLayout.setGravity(Gravity.CENTER);
		optionLayout.setOrientation(LinearLayout.VERTICAL);
		// Each button's id is routed by optionDialogButtonListener.
		optionLayout.addView(getDefaultDialogButton(CHECK, CHECK_ID));
		optionLayout.addView(getDefaultDialogButton(EDIT, EDIT_ID));
		optionLayout.addView(getDefaultDialogButton(DELETE, DELETE_ID));
		optionLayout.addView(getDefaultDialogButton(CANCEL, CANCEL_ID));

		optionDialog = new Dialog(mContext);
		optionDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		optionDialog.setContentView(optionLayout);
		optionDialog.getWindow().setLayout(getMaxButtonWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			if (v.getClass().equals(TextView.class)) {
				isAddItemRow = true;

				showDialog(mContext, DIALOG_ADD, addItemDialog);
				toDoItemEditView.getItemNameEditText().requestFocus();
				toDoItemEditView.showKeyboard();

				// The fields are cleared so an add does not start from the last item that was
				// tapped.
				toDoItemEditView.setItemName("");
				toDoItemEditView.setItemTag("");
			} else {
				isAddItemRow = false;

				currentPosition = position;
				showDialog(mContext, DIALOG_OPTION, optionDialog);

				// Relies on createDisplay's order: the first child is the text column, holding the
				// name view and then the tag view.
				LinearLayout textLayout = (LinearLayout) ((LinearLayout) v)
						.getChildAt(0);
				toDoItemEditView.setItemName(((TextView) textLayout
						.getChildAt(0)).getText().toString());
				toDoItemEditView.setItemTag(((TextView) textLayout.getChildAt(1))
						.getText().toString());
			}
		}
	};

	private View.OnClickListener optionDialogButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case CHECK_ID:
				// Passing -1 keeps the currentPosition from the tap, and false skips the reload
				// because refreshView follows.
				toggleItemCheck(false, -1);

				optionDialog.cancel();
				refreshView();
				break;
			// The edit view already holds the tapped item's text and isAddItemRow is false, so
			// Done updates the item at currentPosition.
			case EDIT_ID:
				optionDialog.cancel();
				showDialog(mContext, DIALOG_ADD, addItemDialog);
				toDoItemEditView.getItemNameEditText().requestFocus();
				toDoItemEditView.showKeyboard();

				refreshView();
				break;
			case DELETE_ID:
				// The item is deleted from storage and removed at the same index in mItems, so the
				// list matches without a reload.
				ToDoItem item = mItems.get(currentPosition);
				item.delete();
				mItems.remove(currentPosition);

				optionDialog.cancel();
				refreshView();
				break;
			case CANCEL_ID:
				optionDialog.cancel();
				break;
			}
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textBox, int actionId,
				KeyEvent event) {
			boolean handled = false;
			// Only the Done action is handled; any other action returns false so the field's
			// default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				Util.dismissKeyboard(textBox);
				addItemDialog.dismiss();

				saveItem();
				handled = true;
			}
			return handled;
		}
	};

	private class ToDoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra row for the add row, which is always the last position.
			return mItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == getCount() - 1) {
				return textView;
			} else {
				ToDoListItemCell tile;

				// A recycled add row cannot be cast to a cell, so a new cell is made for it just
				// as for a null convertView.
				if (convertView == null
						|| convertView.getId() == ADD_VIEW_ID) {
					tile = new ToDoListItemCell();
				} else {
					tile = (ToDoListItemCell) convertView;
				}
				tile.updateDisplay(position);

				return tile;
			}
		}
	}

	/**
	 * A horizontal row: the text column has weight 1 and takes the width the check box leaves.
	 */
	private class ToDoListItemCell extends LinearLayout {
		private TextView itemView;
		private TextView tagView;
		private CheckBox ckBox;

		public ToDoListItemCell() {
			super(ToDoListController.this.mContext);

			setOrientation(LinearLayout.HORIZONTAL);
			setPadding(5, 0, 3, 0);

			createDisplay();
		}

		private void createDisplay() {
			itemView = createTextView(itemFontSpec,
					R.style.Theme_ToDoList_ItemTextAppearance);

			tagView = createTextView(tagFontSpec,
					R.style.Theme_ToDoList_TagTextAppearance);

			LinearLayout textContainerLayout = new LinearLayout(mContext);
			textContainerLayout.setOrientation(LinearLayout.VERTICAL);
			textContainerLayout.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.LEFT);
			textContainerLayout.addView(itemView);
			textContainerLayout.addView(tagView);

			addView(textContainerLayout, new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1));

			ckBox = new CheckBox(mContext);
			addView(ckBox);
		}

		public void updateDisplay(int position) {
			ToDoItem item = mItems.get(position);

			itemView.setText(item.getName());
			tagView.setText(item.getTag());

			ckBox.setChecked(item.isChecked());
			// The check box id carries the row position for its click handler, and making the box
			// unfocusable keeps the row itself clickable.
			ckBox.setId(position);
			ckBox.setFocusable(false);
			ckBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View ckBox) {
					// A direct tick reloads at once, since no dialog closes afterwards to trigger
					// a refresh.
					toggleItemCheck(true, ckBox.getId());
				}
			});
		}
	}

	private void toggleItemCheck(boolean reload, int position) {
		// A position of zero or more replaces currentPosition; -1 uses the one set by the last
		// tap.
		if (position > -1) {
			currentPosition = position;
		}
		ToDoItem item = mItems.get(currentPosition);
		item.setChecked(!item.isChecked());
		item.save();

		if (reload) {
			refreshView();
		}
	}

	private boolean saveItem() {
		boolean saved = false;
		// Saves if either the name or the tag has text after trimming, but stores the untrimmed
		// values; a name of only spaces with an empty tag saves nothing.
		if (!TextUtils.isEmpty(toDoItemEditView.getItemName().trim())
				|| !TextUtils.isEmpty(toDoItemEditView.getItemTag().trim())) {
			ToDoItem itemToSave;
			if (isAddItemRow) {
				itemToSave = new ToDoItem();
			} else {
				itemToSave = mItems.get(currentPosition);
			}
			itemToSave.setName(toDoItemEditView.getItemName());
			itemToSave.setTag(toDoItemEditView.getItemTag());
			itemToSave.save();

			if (isAddItemRow) {
				// A new item is appended to the end of mItems rather than placed by reloading the
				// ordered list.
				mItems.add(itemToSave);
			}

			// Reports success only when a list view exists to refresh, even though the item was
			// already stored.
			if (mListView != null) {
				refresh();
				saved = true;
			}
		}

		return saved;
	}

	private TextView createTextView(FontSpec fontSpec, int styleId) {
		TextView textView = new TextView(mContext);
		// A font spec overrides the style completely, and a colour of 0 becomes black.
		if (fontSpec != null) {
			textView.setTypeface(fontSpec.getTypeface(), fontSpec.getStyle());

			int color = fontSpec.getColor();
			if (color == 0) {
				color = Color.BLACK;
			}
			textView.setTextColor(color);
			textView.setTextSize(fontSpec.getPointSize());
		} else {
			textView.setTextAppearance(mContext, styleId);
		}
		return textView;
	}

	private Button getDefaultDialogButton(String text, int id) {
		Button button = new Button(mContext);
		button.setTextAppearance(mContext, R.style.Theme_DialogButtons);
		button.setText(text);
		button.setId(id);
		// All four buttons share one listener, which tells them apart by id.
		button.setOnClickListener(optionDialogButtonListener);

		return button;
	}

	private static final String CHECK = "Check";
	private static final String EDIT = "Edit";
	private static final String DELETE = "Delete";
	private static final String CANCEL = "Cancel";
	private static final int CHECK_ID = 1;
	private static final int EDIT_ID = 2;
	private static final int DELETE_ID = 3;
	private static final int CANCEL_ID = 4;
}
