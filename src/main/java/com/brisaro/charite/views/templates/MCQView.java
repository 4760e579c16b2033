/*
 * Builds a multiple-choice table from a list of MCQItem entries. The constructor copies each item
 * into an MCQDataCell, then builds one row per cell: the inflated layout's head row gets the first
 * cell, its footer row the last, and rows inflated in between get the rest, in order. Each row's
 * state lives in a ViewHolder kept as that row's tag. Optional child panels under rows are
 * attached on the first measure pass. Clicks toggle rows, keep "unique" options exclusive, slide
 * child panels open or shut and then call onValueChanged; getValues turns the checkbox states into
 * answer id to value pairs.
 */
package com.brisaro.charite.views.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovel.charite.R;
import com.brisaro.charite.views.animations.SlideDownAnimation;
import com.brisaro.charite.views.templates.interfaces.IAnswerView;
import com.brisaro.charite.views.templates.interfaces.IClosable;
import com.brisaro.charite.views.templates.interfaces.IFocusable;
import com.brisaro.charite.views.templates.interfaces.IValidatable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint hint to use a SparseArray for the Integer-keyed childViews map.
 */
@SuppressLint("UseSparseArrays")
public class MCQView extends LinearLayout implements OnClickListener,IAnswerView,IValidatable
{
    /**
     * Makes sure child panels are attached by onMeasure only on the first pass.
     */
    private boolean childViewsAttached = false;
    /**
     * Starts true; only open() clears it and only close() sets it again.
     */
    private boolean bClosed = true;
	private LinearLayout mHead, mFoot;
	private MCQDataCell[] mDataCells;
	private LayoutInflater mInflate;
	private ViewHolder[] mViewHolders;
	/**
	 * Maps a cell index to that item's child view; filled in processData only for items whose
	 * child is non-null.
	 */
	private Map<Integer,View> childViews = new HashMap<>();
	/**
	 * Overwritten for each item in processData, so it ends up holding the postfix of the last
	 * item.
	 */
	String postfix;

    private String TAG=getClass().getSimpleName();

     /**
      * The order matters: init inflates the layout whose head and footer views buildTable looks
      * up, and processData fills mDataCells, which buildTable reads.
      */
     public MCQView(Context c, List<MCQItem> items) {
		super(c);
		init();
		processData(items);
		buildTable();
	}
	
	private void init()
	{
		this.setBackgroundResource(R.drawable.table_border);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		this.setOrientation(VERTICAL);


		mInflate = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the shared layout into this view; it supplies the head and footer rows that
		// buildTable fills.
		mInflate.inflate(R.layout.q_mcq, this, true);
	
		mHead = (LinearLayout) findViewById(R.id.thead);
		// Head and footer are click targets like the body rows; buildTable sets their ViewHolder
		// tags.
		mHead.setOnClickListener(this);
		mFoot = (LinearLayout) findViewById(R.id.tfooter);
		mFoot.setOnClickListener(this);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Child panels are attached after super.onMeasure because measureHeight needs this view's
        // measured width.
        if(!childViewsAttached) {
            attachChildViews();
            childViewsAttached = true;
        }
    }

    private void attachChildViews() {
        // Each cell with a child gets it added to its row's slide-out container, and targetHeight
        // is the child's height plus the container's padding, e.g. 120 plus 8 top plus 8 bottom
        // gives 136.
        for(int i=0; i<mDataCells.length; i++) {
            if(childViews.containsKey(i)) {
                ViewHolder vh = mViewHolders[i];
                View child = childViews.get(i);
                vh.hasChild = true;
                vh.slideOut.addView(child);
                vh.targetHeight = measureHeight(child)
                        + vh.slideOut.getPaddingTop()
                        + vh.slideOut.getPaddingBottom();

                // A row that does not start selected is collapsed: a bottom margin of
                // -targetHeight cancels its height so the rows below take its space, and it is
                // also GONE. A row that starts selected opens at once. initialValue is never null
                // here because MCQDataCell maps null to "".
                if(!mDataCells[i].initialValue.equals(mDataCells[i].valueSelected)) {
                    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, vh.targetHeight);
                    lp.setMargins(0, 0, 0, -vh.targetHeight);
                    vh.slideOut.setLayoutParams(lp);
                    vh.slideOut.setVisibility(View.GONE);
                } else {
                    instaOpenChild(vh);
                }
            }
        }
    }

    private int measureHeight(View v) {
        // The width is AT_MOST this view's width and the height is UNSPECIFIED, so the child
        // reports its natural height at the width it will have.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, heightMeasureSpec);
        return v.getMeasuredHeight();
    }

    private void processData(List<MCQItem> items) {
        mDataCells = new MCQDataCell[items.size()];
        for(int i=0; i<items.size(); i++) {
            MCQItem item = items.get(i);
            postfix = item.postfix;
            mDataCells[i]=new MCQDataCell(
                    item.id,
                    item.label,
                    item.valueSelected,
                    item.valueUnselected,
                    item.unique,
                    item.wished,
                    item.initialValue);

            // mWished becomes true only when an item that has a child is wished; wished items
            // without a child leave it false.
            if (item.child != null) {
                if (item.wished) {
                    mWished = true;
                }
                childViews.put(i, item.child);
            }
        }
    }
	
	private void buildTable()
	{	
		buildTable(null);
	}

    private boolean mWished=false;
	
	private void buildTable(HashMap<String, String> childViews)
	{
		// The table needs distinct head and footer rows, so with fewer than two cells no rows are
		// built.
		if (mDataCells.length < 2)
			return;

		LinearLayout lin;

		mViewHolders = new ViewHolder[mDataCells.length];

		ViewHolder holder = new ViewHolder(0,
            (TextView)findViewById(R.id.head_content_tv),
            (TextView)findViewById(R.id.head_hint_tv),
			(CheckBox) findViewById(R.id.head_cb),
            (LinearLayout) findViewById(R.id.head_slideout));

		holder.title_tv.setText(mDataCells[0].caption);
		mHead.setTag(holder);
		mViewHolders[0] = holder;

        // Tracks where the next body row goes, so body rows land after the head in cell order.
        // With 4 cells, row 1 is added right after the head and row 2 right after row 1, both
        // before the footer.
        LinearLayout lastAddedView = mHead;

        // A row starts checked when its initialValue equals its valueSelected; the same rule is
        // used for the body rows and the footer.
        if(mDataCells[0].initialValue.equals(mDataCells[0].valueSelected)) {
            selectItem(holder);
        }

		if (mDataCells.length > 2)
			for (int i = 1; i < mDataCells.length - 1 ; i++) {

				// Inflated without a parent, then added at an explicit index so it sits before the
				// footer row.
				lin = (LinearLayout) mInflate.inflate(R.layout.q_mcq_item, null,
						false);

                holder = new ViewHolder(i,
                        (TextView) lin.findViewById(R.id.body_content_tv),
                        (TextView) lin.findViewById(R.id.body_hint_tv),
					(CheckBox) lin.findViewById(R.id.body_cb),
                        (LinearLayout) lin.findViewById(R.id.body_slideout));

				holder.title_tv.setText(mDataCells[i].caption);
                int indexOfLast = indexOfChild(lastAddedView);
				addView(lin, indexOfLast+1);
                lastAddedView = lin;
				lin.setOnClickListener(this);
				lin.setTag(holder);
				mViewHolders[i] = holder;
				if(mDataCells[i].initialValue.equals(mDataCells[i].valueSelected)) {
					selectItem(holder);
				}
			}

		// The footer row always takes the last cell index.
		holder = new ViewHolder(mDataCells.length-1,
            (TextView)findViewById(R.id.footer_content_tv),
            (TextView)findViewById(R.id.footer_hint_tv),
			(CheckBox) findViewById(R.id.footer_cb),
            (LinearLayout) findViewById(R.id.footer_slideout));

		holder.title_tv.setText(mDataCells[mDataCells.length - 1].caption);
		mFoot.setTag(holder);
		mViewHolders[mDataCells.length - 1] = holder;
		if(mDataCells[mDataCells.length-1].initialValue.equals(mDataCells[mDataCells.length-1].valueSelected)) {
			selectItem(holder);
		}
	}


    /**
     * i is a cell index. mViewHolders is only built by the constructor, so this must be called
     * afterwards. The dialog gets the row's title TextView to write into.
     */
    public void setEditableCell(int i, MCQEditableDialog dlg) {
        ViewHolder vh = mViewHolders[i];
        vh.editableCellDialog=dlg;
        vh.isEditable=true;
        vh.editableCellDialog.assignParentTitleTextView(vh.title_tv);
    }

	@Override
	public void onClick(View v) {
		// Every clickable row has its ViewHolder as its tag, set in buildTable.
		ViewHolder holder = (ViewHolder) v.getTag();

        // Only open the EditableDialog if the cell is not yet selected.
        // This prevents reopening the dialog if it was already opened
        if(holder.isEditable) {
            if (!holder.cb.isChecked()) {
                holder.editableCellDialog.setTitle(mDataCells[holder.position].caption);
                holder.editableCellDialog.show();
                holder.editableCellDialog.assignViewHolder(holder);
                View childView = childViews.get(holder.position);
                if(childView instanceof IFocusable) {
                    holder.editableCellDialog.assignEditableChild((IFocusable) childView);
                }
            }
        }

		// Clicking a checked row deselects it, which also collapses its child panel and restores
		// an editable caption.
		if (holder.cb.isChecked())
		{
			deselectItem(holder);
		}
		else
		{
			// A unique option clears every row, including itself, and closes all children. A
			// non-unique option clears only the unique rows. With rows A and B non-unique and C
			// unique, picking C clears A and B, and then picking A clears C but keeps B.
			if(mDataCells[holder.position].unique)
			{
				for(ViewHolder el:mViewHolders) {
                    deselectItem(el);
                    if(el.hasChild)
                        instaCloseChild(el);
                }
			}
			else
			{
                for(ViewHolder el:mViewHolders)
                    if(mDataCells[el.position].unique) {
                        deselectItem(el);
                        if(el.hasChild)
                            instaCloseChild(el);
                    }

			}	

			// toggleChildSlideout flips isOpen; the clicked row was unchecked, and unchecked rows
			// are kept collapsed, so this opens it. Focus goes to the child only when no editable
			// dialog handles it.
			selectItem(holder);
            if(holder.hasChild) {
                toggleChildSlideout(v);
                if(holder.isOpen && !holder.isEditable) {
                    View childView = childViews.get(holder.position);
                    if(childView instanceof IFocusable) {
                        ((IFocusable) childView).focus();
                    }
                }
            }
		}

        // Runs after every click, whether it selected or deselected.
        onValueChanged();
		
		Log.d(TAG,"Tag: " + holder.position);
	}
	

	/**
	 * Only sets the checkbox and colours; opening a child panel is left to the caller.
	 */
	private void selectItem(ViewHolder h)
	{
		Resources res = getResources();	
		h.cb.setChecked(true);
		h.title_tv.setTextColor(res.getColor(R.color.mcq_label_enabled));
		h.hint_tv.setTextColor(res.getColor(R.color.mcq_label_enabled));
	}
	/**
	 * Besides unchecking and greying the row, it closes an IClosable child, collapses the
	 * slide-out at once, and for editable rows puts back the original caption and clears the
	 * dialog.
	 */
	public void deselectItem(ViewHolder h)
	{
		Resources res = getResources();	
		h.cb.setChecked(false);
		h.title_tv.setTextColor(res.getColor(R.color.mcq_label_disabled));
		h.hint_tv.setTextColor(res.getColor(R.color.mcq_label_disabled));

        View child = childViews.get(h.position);
        if (child instanceof IClosable) {
            ((IClosable) child).close();
        }

        if(h.hasChild) {
            instaCloseChild(h);
        }
		
		if(h.isEditable)
		{
			h.title_tv.setText(mDataCells[h.position].caption);
			h.editableCellDialog.clear();
		}
		
	}
    /**
     * Zero margins and the stored height undo the collapsed state set up in attachChildViews.
     */
    private void instaOpenChild(ViewHolder h) {
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h.targetHeight);
        lp.setMargins(0, 0, 0, 0);
        h.slideOut.setLayoutParams(lp);
        h.slideOut.setVisibility(View.VISIBLE);
        h.slideOut.requestLayout();
        h.isOpen = true;
    }
    /**
     * Reuses the slide-out's current LayoutParams and sets the negative bottom margin again, so
     * the row takes no height.
     */
    private void instaCloseChild(ViewHolder h) {
        LinearLayout.LayoutParams lp = (LayoutParams) h.slideOut.getLayoutParams();
        lp.setMargins(0, 0, 0, -h.targetHeight);
        h.slideOut.setLayoutParams(lp);
        h.slideOut.setVisibility(View.GONE);
        h.slideOut.requestLayout();
        h.isOpen = false;
    }

    private void toggleChildSlideout(View v) {
        ViewHolder h = (ViewHolder) v.getTag();
        // The animation length is 500; isOpen is flipped as soon as the animation starts, not when
        // it ends.
        Animation anim = new SlideDownAnimation(h.slideOut, 500);
        h.slideOut.startAnimation(anim);
        h.isOpen = !h.isOpen;
    }
	

	/**
	 * When every cell shares one answerID, the table is a single-answer question. The first
	 * checked cell's valueSelected is returned under that id, or the first cell's valueUnselected
	 * if none is checked. With ids q,q,q and the second row checked, the result is {q: second
	 * cell's valueSelected}. Otherwise each cell adds its own id with valueSelected or
	 * valueUnselected.
	 */
	@Override
	public HashMap<String,String> getValues()
	{
        HashMap<String,String> ret = new HashMap<String,String>();
		// Check if this MCQ is not part of some sort of array
		// like How often, how long, etc.
		String referenceId=mDataCells[0].answerID;
				
		boolean differs=false;
		for(int i=0;i<mDataCells.length;i++)
		{
			if(!referenceId.equals(mDataCells[i].answerID))
			{
				differs=true;
				break;
			}
		}
		if(!differs)
		{
			MCQDataCell finalret=null;
			for(int i=0;i<mDataCells.length;i++)
			{
				MCQDataCell c=mDataCells[i];
				ViewHolder vh=mViewHolders[i];
				if(vh.cb.isChecked())
				{
					finalret=c;	
					break;
				}			
			}
			if(finalret!=null)
			{
				ret.put(finalret.answerID, finalret.valueSelected);
				return ret;
			}
			else
			{
				ret.put(mDataCells[0].answerID, mDataCells[0].valueUnselected);
				return ret;			
			}
		}
						
		for(int i=0;i<mDataCells.length;i++)
		{
			MCQDataCell c=mDataCells[i];
			ViewHolder vh=mViewHolders[i];
			String value=c.valueUnselected;			
			if(vh.cb.isChecked())
			{
				value=c.valueSelected;
			}
			ret.put(c.answerID, value);
		}

		return ret;
	}

	@Override
	public boolean isEmpty()
	{
        // For checked rows, a child that is IValidatable and empty makes the result true at once.
        // In wished mode any unchecked row also returns true, and a checked row counts only if its
        // validatable child is filled. checked is reassigned for each checked row, so the last
        // checked row decides. For example, without wished and with rows [checked, unchecked] and
        // no children, the result is false.
        boolean result = true;
        boolean checked=false;
        for (ViewHolder holder : mViewHolders) {
            if (holder.cb.isChecked()) {
                if(isWished()) {
                    checked=false;
                } else {
                    checked=true;
                }
                View child = childViews.get(holder.position);
                if (child != null && (child instanceof IValidatable)) {
                    IValidatable vali = (IValidatable) child;
                    if (isWished()) {
                        if(vali.isEmpty()) {
                            return result;
                        } else {
                            checked = true;
                        }
                    } else {
                        if(vali.isEmpty()) {
                            return result;
                        }
                    }
                }
            } else {
                if (isWished()) {
                    return result;
                }
            }
        }

        if(checked) {
            result=false;
        }
        return result;
	}
	
	@Override
	public boolean isRequired()
	{
		return false;	
	}
	
	public boolean isWished() {
        return mWished;
    }

	@Override
	public void onValueChanged()
	{
        // The tag is an AnswerViewHolder when one was set; this only hides the divider's marker
        // once the answer is non-empty and never shows it.
        AnswerViewHolder holder = (AnswerViewHolder)getTag();
        if(holder!=null)
        {
            if(!isEmpty())
                holder.getDivider().hideMarker();
        }
	}
	
	//================= subclass that implements an MCQ Item ============================
	
	class MCQDataCell
	{
		String answerID;
		String caption;
		String valueSelected;
		String valueUnselected;
		boolean unique;
		boolean wished;
		/**
		 * A null initial value becomes "", so the equals checks in buildTable and attachChildViews
		 * have a string to compare.
		 */
		String initialValue;
	
		public MCQDataCell(String _answerID, String _caption, String valueSelected, String valueUnselected, boolean unique, boolean wished, String val)
		{
			this.answerID = _answerID;
			this.caption = _caption;
			this.valueSelected=valueSelected;
			this.valueUnselected=valueUnselected;
			this.unique=unique;
			this.wished=wished;
			this.initialValue = (val == null) ? "" : val;
		}
	}

    public void close() {
        // deselectItem already collapses children, so the open check that follows only collapses
        // rows still marked open.
        for(int i = 0; i< mViewHolders.length; i++ ) {
            ViewHolder vh = mViewHolders[i];
            deselectItem(vh);
            if(vh.hasChild) {
                if(vh.isOpen)
                    instaCloseChild(vh);
            }
        }
        this.bClosed = true;
    }

    public void open() {
        // Only clears the flag; no rows are changed.
        this.bClosed = false;
    }
    public boolean isClosed() {
        return bClosed;
    }
    @Override
    public boolean isOptional() {
        return false;
    }

    public void setValues(List<String> vals) {
        for (MCQDataCell cell : mDataCells) {
            for (String s : vals) {
                if(cell.answerID.equals(s)) {

                }
            }
        }

    }

    @Override
    public void clearValues() {
        // Unchecks every row but leaves bClosed as it is.
        for(ViewHolder holder : mViewHolders) {
            deselectItem(holder);
        }
    }


    /**
     * Per-row state: position indexes mDataCells and childViews, and slideOut is the container
     * that holds that row's child.
     */
    class ViewHolder {
        boolean hasChild = false;
        boolean isOpen = false;
        boolean isEditable=false;
        TextView title_tv;
        TextView hint_tv;
        CheckBox cb;
        LinearLayout slideOut;
        int position;
        /**
         * Zero until attachChildViews measures the child; the collapse margin and the open height
         * both use it.
         */
        int targetHeight;
        MCQEditableDialog editableCellDialog;

        ViewHolder(int _position, TextView _title_tv,TextView _hint_tv, CheckBox _cb, LinearLayout _slideOut) {
            position = _position;
            title_tv = _title_tv;
            hint_tv = _hint_tv;
            cb = _cb;
            slideOut = _slideOut;
        }
    }

    /**
     * Input for one option. child is optional, and only items with a child affect mWished.
     */
    public static class MCQItem {
        public String id;
        public String label;
        public String valueSelected;
        public String valueUnselected;
        public boolean unique;
        public boolean wished;
        public String initialValue;
        public View child;
        public String postfix;
    }
}
