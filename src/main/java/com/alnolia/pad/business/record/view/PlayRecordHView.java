/*
 * Renders one play-history row: the title with an optional version, a progress tip, the device the
 * record came from, and the multi-choice check state. bindData builds every text from PlayRecordPo
 * fields. formatDuration turns the watched position, divided by 1000, into hour, minute and second
 * text through the three suffix helpers. onCheckModeChange swaps the check image for the divider,
 * and onSelectChange recolors all three text views.
 */
package com.alnolia.pad.business.record.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnolia.pad.business.record.po.PlayRecordPo;
import com.alnolia.pad.framework.data.SelectableItem;
import com.alnolia.pad.framework.view.BaseMultiChoiceHolderView;
import com.cyvolio.kankan.pad.R;

public class PlayRecordHView extends BaseMultiChoiceHolderView {

    protected View dividerView;
    protected ImageView checkView;
    protected TextView nameView;
    protected TextView tipsView;
    protected ImageView deviceIconView;
    protected TextView deviceNameView;

    public PlayRecordHView(Context context) {
        super(context, R.layout.record_play_item);
    }

    @Override
    public void initChildView(View layout) {
        dividerView = layout.findViewById(R.id.record_play_list_item_line);
        checkView = (ImageView) layout.findViewById(R.id.record_play_list_item_img_check);
        nameView = (TextView) layout.findViewById(R.id.record_play_list_item_txt_name);
        tipsView = (TextView) layout.findViewById(R.id.record_play_list_item_txt_tips);
        deviceIconView = (ImageView) layout.findViewById(R.id.record_play_list_item_img_device);
        deviceNameView = (TextView) layout.findViewById(R.id.record_play_list_item_txt_device);
    }

    @Override
    protected void bindData(SelectableItem data, int position) {
        if (data == null)
            return;

        // The cast is unchecked, so any non-null item that is not a PlayRecordPo throws
        // ClassCastException here.
        PlayRecordPo po = (PlayRecordPo) data;

        // HTML is parsed and flattened to plain text before the version is appended. For example,
        // title "Movie" with version "HD" gives "Movie(HD)", and an empty version adds nothing.
        String name = Html.fromHtml(po.movietitle).toString();
        if (!TextUtils.isEmpty(po.version)) {
            name += "(";
            name += po.version;
            name += ")";
        }
        nameView.setText(name);

        // 观看至
        if (po.movietiming == po.movielength) {
            // A position exactly equal to the length counts as finished. When a chapter name is
            // present, it prefixes the tip.
            if (TextUtils.isEmpty(po.chaptername)) {
                tipsView.setText("已观看完成");
            } else {
                tipsView.setText(po.chaptername + " 已观看完成");
            }
        } else {
            if (TextUtils.isEmpty(po.chaptername)) {
                // The position is divided by 1000 and formatted as seconds. For example, 95000
                // becomes 95, which gives formatMinutes(1) plus formatSeconds(35), or "1分钟35秒".
                tipsView.setText("观看至  " + this.formatDuration(po.movietiming / 1000l));
            } else {
                tipsView.setText("观看至  " + po.chaptername + " "
                        + this.formatDuration(po.movietiming / 1000l));
            }
        }

        String deviceType = po.devicetype;
        // A null or empty device type hides both the icon and the name.
        if (TextUtils.isEmpty(deviceType)) {
            deviceIconView.setVisibility(View.GONE);
            deviceNameView.setVisibility(View.GONE);
        } else {
            // Matching is exact and case-sensitive. "phone" and "iPhone" share the phone icon, and
            // "pad" and "iPad" share the pad icon.
            if (deviceType.equals("tv")) {
                deviceIconView.setImageResource(R.drawable.icon_history_tv);
                deviceNameView.setText(R.string.record_device_tv);
            } else if (deviceType.equals("phone")
                    || deviceType.equals("iPhone")) {
                deviceIconView.setImageResource(R.drawable.icon_history_phone);
                deviceNameView.setText(R.string.record_device_phone);
            } else if (deviceType.equals("pad") || deviceType.equals("iPad")) {
                deviceIconView.setImageResource(R.drawable.icon_history_pad);
                deviceNameView.setText(R.string.record_device_pad);
            } else if (deviceType.equals("pc")) {
                deviceIconView.setImageResource(R.drawable.icon_history_computer);
                deviceNameView.setText(R.string.record_device_pc);
            } else {
                // Unrecognized types hide both views and return early, so the VISIBLE calls below
                // run only for a matched type.
                deviceIconView.setVisibility(View.GONE);
                deviceNameView.setVisibility(View.GONE);
                return;
            }
            // Visibility is set back explicitly because the same holder may have hidden these
            // views while bound to an earlier record.
            deviceIconView.setVisibility(View.VISIBLE);
            deviceNameView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSelectChange(boolean selected) {
        checkView.setImageResource(selected ? R.drawable.record_check_selected
                : R.drawable.record_check_normal);
        // Selected rows turn all three texts blue. Unselected rows show the name in black and the
        // tips and device in gray.
        nameView.setTextColor(selected ? getResources().getColorStateList(
                R.color.record_play_color_blue) : getResources().getColorStateList(
                R.color.record_play_color_black));
        tipsView.setTextColor(selected ? getResources().getColorStateList(
                R.color.record_play_color_blue) : getResources().getColorStateList(
                R.color.record_play_color_gray));
        deviceNameView.setTextColor(selected ? getResources().getColorStateList(
                R.color.record_play_color_blue) : getResources().getColorStateList(
                R.color.record_play_color_gray));
    }

    @Override
    protected void onCheckModeChange(boolean checked) {
        // The check image and the divider always take opposite visibility: the checkbox replaces
        // the divider in check mode.
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    /**
     * Input is in seconds. Under a minute, only seconds are shown. Under an hour, minutes are
     * shown, plus seconds when non-zero. Otherwise hours, then minutes (even zero), then non-zero
     * seconds. For example, 3605 gives "1小时0分钟5秒", and 3600 gives "1小时0分钟".
     */
    private String formatDuration(long duration) {
        StringBuffer sb = new StringBuffer();
        long t = duration;

        if (t < 60) { // 秒
            sb.append(formatSeconds(t));
        } else if (t < 3600) { // 分
            sb.append(formatMinutes(t / 60));
            if (t % 60 != 0)
                sb.append(formatSeconds(t % 60));
        } else { // 时
            sb.append(formatHours(t / 3600));
            // Only the remainder within the hour is left for the minute and second parts.
            t = t % 3600;
            sb.append(formatMinutes(t / 60));
            if (t % 60 != 0)
                sb.append(formatSeconds(t % 60));
        }
        return sb.toString();
    }

    private String formatHours(long hours) {
        return hours + "小时";
    }

    private String formatMinutes(long minutes) {
        return minutes + "分钟";
    }

    private String formatSeconds(long seconds) {
        return seconds + "秒";
    }

}
