/*
 * Places adapter views in a metro-style grid inside a FrameLayout by giving each child its own
 * margins. Columns are bands of cellSize plus gap across the layout. With HORIZONTAL they are
 * stacked rows and items grow to the right; otherwise they are side-by-side columns and items grow
 * downward. setAdapter walks the items in order. For each one it picks the cursor column and
 * starts the item after the furthest edge of the columns it spans. It then measures the item and
 * moves those edges forward, sharing columnBottoms and cursor between steps.
 */
package com.alnolia.pad.business.homepage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyvolio.kankan.pad.R;

/**
 * 金属风格的容器(metro style container)
 */
public class MetroContainer extends FrameLayout {

	/** item的水平排列方向 */
	private final int orientation;
	/** 两列之间的间隙 */
	private final int gap;
	/** 同一列图片之间的间隙 */
	private final int itemSpacing;
	/** 单个格子的边长 */
	private final int cellSize;
	/** 多出来的可滚动的空间大小 */
	private final int extraScrollSpace; 
	/**
	 * The four side margins all equal spacing when that is set; otherwise each is read separately,
	 * with a default of 15.
	 */
	private int topMargin;
	private int bottomMargin;
	private int rightMargin;
	private int leftMargin;
	/** 有几列 */
	private final int columnCount;
	/** 游标位置 */
	private int cursor;
	/**
	 * 每一列下边缘的位置
	 */
	private int[] columnBottoms;

	private MetroContainerAdapter adapter;
	/** 所有View间的间距(水平／垂直方向上), 在对单独的top,left,right,bottom四边设置的间距被覆盖*/
	private final int spacing ;
	
	
	public MetroContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MetroContainer, 0, 0);

		try {
			// Defaults to 2 columns; columnBottoms is sized to this count.
			columnCount = t.getInt(1, 2);
			columnBottoms = new int[columnCount];
			orientation = t.getInt(R.styleable.MetroContainer_layoutOrientation, LinearLayout.HORIZONTAL);
			gap = (int) t.getDimension(R.styleable.MetroContainer_rowSpace, 10);
			itemSpacing = (int) t.getDimension(R.styleable.MetroContainer_columnSpace, 10);
			cellSize = (int) t.getDimension(R.styleable.MetroContainer_rowHeight, 50);
			extraScrollSpace = (int) t.getDimension(R.styleable.MetroContainer_extraScrollSpace, 166);
			// Integer.MIN_VALUE marks "not set", so any surroundingMargin given overrides the four
			// side margins.
			spacing = (int) t.getDimension(R.styleable.MetroContainer_surroundingMargin, Integer.MIN_VALUE);
			if(spacing != Integer.MIN_VALUE) {
				leftMargin = rightMargin = topMargin = bottomMargin = spacing;
			} else {
				leftMargin = (int)t.getDimension(R.styleable.MetroContainer_surroundingMarginLeft, 15);
				rightMargin = (int)t.getDimension(R.styleable.MetroContainer_surroundingMarginRight, 15);
				topMargin = (int)t.getDimension(R.styleable.MetroContainer_surroundingMarginTop, 15);
				bottomMargin = (int)t.getDimension(R.styleable.MetroContainer_surroundingMarginBottom, 15);
			}
			
		} finally {
			t.recycle();
		}
	}

	public void setAdapter(MetroContainerAdapter adapter) {
		resetColumns();
		this.adapter = adapter;
		// Right and bottom margins are the same for every child; each item copies these params and
		// then sets its own left and top.
		LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		int totalCount = this.adapter.getCount();
		for (int i = 0; i < totalCount; i++) {
			int span = this.adapter.getSpan(i);
			View view = this.adapter.getView(i);
			// 剩余列数放不下时，cursor重新指向0
			cursor = cursor + span <= columnCount ? cursor : 0;
			// 找出所占span列中最大的下边缘
			int sublistMaxY = maxColumnBottom(cursor, span);
			params = new LayoutParams((MarginLayoutParams) params);
			if (orientation == LinearLayout.HORIZONTAL) {
				// 根据当前游标计算偏移量，每列占格子边长+ 间隙
				params.topMargin = cursor * (cellSize + gap) + topMargin;
				params.leftMargin = leftMargin + sublistMaxY;
			} else {
				params.leftMargin = cursor * (cellSize + gap) + leftMargin;
				params.topMargin = leftMargin + sublistMaxY;
			}
			addView(view, params);
			// Because measurement is unspecified, the size is the view's natural size. The width
			// advances the column bottoms horizontally, the height vertically.
			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			// 更新所占各列的下边缘
			for (int j = cursor; j < cursor + span; j++) {
				// Every spanned column gets the same new edge: start plus the item's size along
				// the growth axis plus itemSpacing, e.g. 120 + 200 + 10 = 330.
				columnBottoms[j] = (orientation == LinearLayout.HORIZONTAL ? view.getMeasuredWidth() : view.getMeasuredHeight()) + sublistMaxY + itemSpacing;
			}
			// 下一次的游标位置
			if (cursor == 0 || columnBottoms[cursor] + 1 >= columnBottoms[cursor - 1]) {
				// The cursor advances by span, wrapping by modulo, only at column 0 or when the
				// column just filled reaches within one pixel of the previous column. Otherwise it
				// stays, so the shorter column is filled again. Example: 2 columns, cursor 1,
				// edges [330, 200]; 201 < 330, so the cursor stays at 1.
				cursor = (cursor + span) % columnCount;
			}
		}
	}

	private void resetColumns() {
		// A fresh zeroed array, so the first item in each column starts right at the margin.
		columnBottoms = new int[columnCount];
		cursor = 0;
	}

	/**
	 * 找到 y轴最大值
	 */
	private int maxColumnBottom(int cursor, int span) {
		// Requires cursor + span <= columnCount, so span must not exceed columnCount.
		int v = columnBottoms[cursor];
		for (int i = 1; i < span; i++) {
			if (columnBottoms[cursor + i] > v) {
				v = columnBottoms[cursor + i];
			}
		}
		return v;
	}

	/**
	 * @return 多出来的可滚动的高度
	 */
	public int getExtraScrollSpace() {
		return extraScrollSpace;
	}

	/**
	 * Contract used by setAdapter: getCount items, and for each position the span in columns is
	 * asked before the view.
	 */
	public static abstract class MetroContainerAdapter {

		public abstract int getSpan(int position);

		public abstract View getView(int position);

		public abstract int getCount();

	}
}
