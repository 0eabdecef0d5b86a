/*
 * Shows the channel filter panel as a drop-down popup, with one row of radio buttons per filter.
 * addFilterLine is called once per filter, in order. Each row's view id is its position starting
 * at 0, and each button's id is its value index. A click therefore writes the button's index into
 * selectedIndexes at the row's id and then calls the choose listener. The list passed to the
 * constructor is stored as given, so the caller sees the choices.
 */
package com.alnolia.pad.business.channel.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvolio.kankan.pad.R;

import java.util.List;

public class ChannelPopupWindow {
    private Context context;

    private PopupWindow popupWindow;

    private View contentView;

    private int[] pendingIndexes = null;

    /**
     * The id for the next row. It also indexes selectedIndexes, so rows must be added in the same
     * order as the list's entries.
     */
    private int nextViewId = 0;

    /**
     * One remembered index per row; it must hold an entry for a row before that row is added.
     */
    List<Integer> selectedIndexes;

    ChannelPopupWindow.OnChooseNavigateListener chooseListener;

    /**
     * 构造函数,获取Popup布局并实例化PopupWindow
     * 
     * @param context
     * @param indexList
     *                Popup筛选面板记忆的索引列表
     */
    public ChannelPopupWindow(Context context, List<Integer> indexList) {
        this.context = context;
        this.selectedIndexes = indexList;
        initPopup();
    }

    /**
     * Inflates the panel and sizes it to the dimen width, with a wrap-content height.
     */
    public void initPopup() {
        contentView = View.inflate(context, R.layout.channel_pop, null);
        int panelWidth = (int) context.getResources().getDimension(R.dimen.channel_frgament_pop_window_width);
        popupWindow = new PopupWindow(contentView, panelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The transparent background and focus let the popup take input and close when touched
        // outside.
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                android.R.color.transparent));
        popupWindow.setFocusable(true);
        popupWindow.update();

    }

    public List<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    public void showAsDropDown(View v, int width, int height) {
        popupWindow.showAsDropDown(v, width, height);
    }

    /**
     * 添加一行筛选条件到contentView的额外布局中
     * @param filterValueList
     * @param filterName
     */
    public void addFilterLine(List<String> filterValueList, String filterName) {
        if (filterValueList != null && filterValueList.size() != 0) {
            // 要添加组件的线性布局
            final LinearLayout extraLayout = (LinearLayout) contentView.findViewById(
                    R.id.navigation);

            final ChannelFilterLineView filterLine = new ChannelFilterLineView(context);
            filterLine.setId(nextViewId++);
            // A row with a single value is hidden but still takes an id, which keeps the row ids
            // in step with selectedIndexes.
            if (filterValueList.size() == 1) {
                filterLine.setVisibility(View.GONE);
            }
            filterLine.setTitle(filterName);
            for (int i = 0; i < filterValueList.size(); i++) {
                RadioButton filterButton = (RadioButton) View.inflate(context,
                        R.layout.channel_pop_item_rb, null);
                filterLine.addView(filterButton);
                int minWidth = (int) context.getResources().getDimension(
                        R.dimen.channel_fragment_filter_radio_btn_width);
                int minHeight = (int) context.getResources().getDimension(
                        R.dimen.channel_fragment_filter_radio_btn_height);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        minHeight);
                filterButton.setMinWidth(minWidth);
                filterButton.setLayoutParams(params);
                // The button's id is its index in the row, and the click handler reads it back as
                // the chosen value.
                filterButton.setId(i);
                filterButton.setText(filterValueList.get(i));
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int lineId = filterLine.getId();
                        int value = view.getId();
                        selectedIndexes.set(lineId, value);
                        // chooseListener must be set before any button is clicked.
                        chooseListener.onNavigateChosen();
                    }
                });
                // Checks the button whose index matches the remembered choice for this row.
                if (i == selectedIndexes.get(filterLine.getId())) {
                    filterButton.setChecked(true);
                }
            }
            // Called once all buttons are in the row.
            filterLine.updateArrowVisibility();
            extraLayout.addView(filterLine);
        }
    }

    /**
     * 监听过滤策略选择事件
     * @param chooseListener
     */
    public void setChooseListener(ChannelPopupWindow.OnChooseNavigateListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * 选择导航时的回调接口。
     */
    public interface OnChooseNavigateListener {
        public void onNavigateChosen();
    }

}
