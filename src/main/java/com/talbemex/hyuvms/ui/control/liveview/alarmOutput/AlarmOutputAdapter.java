/*
 * Feeds a ListView with one row per alarm output, each showing a name and an on/off switch image.
 * Rows are recycled through a ViewHolder kept in the row view's tag. A tap on the switch flips the
 * option's enabled flag in place, then reports the option to the OnSwitchClickListener, which
 * decides whether to keep the change and refresh the list. The list passed in is held by
 * reference, so the owner can refill it and call notifyDataSetChanged.
 */
package com.talbemex.hyuvms.ui.control.liveview.alarmOutput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;

import java.util.List;

public class AlarmOutputAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<DeviceSession.ChannelOption> alarmOutputs;
    private OnSwitchClickListener switchListener;

    /**
     * Called after the flag has already been flipped, so an implementation that does not accept
     * the change has to flip it back itself.
     */
    public interface OnSwitchClickListener {
        void onSwitchToggled(DeviceSession.ChannelOption alarmOutput);
    }

    /**
     * switchListener is stored as given and is called on every switch tap without a null check.
     */
    public AlarmOutputAdapter(Context context, List<DeviceSession.ChannelOption> alarmOutputs ,OnSwitchClickListener switchListener)
    {
        this.switchListener=switchListener;
        this.alarmOutputs=alarmOutputs;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    private void bindItem(final ViewHolder holder, final DeviceSession.ChannelOption alarmOutput)
    {
        StringBuffer strBookName = new StringBuffer();
        String label = alarmOutput.getLabel();
        // Without a label, the name is the kAlarmOutput string, a space, and a 1-based number
        // padded to two digits. Index 0 gives "01", index 9 gives "10", and index 120 gives "121".
        if (label==null || "".equals(label)) {
            strBookName.append(CustomApplication.getInstance().getString(R.string.kAlarmOutput)).append(" ");
            int index = alarmOutput.getIndex() + 1;
            if (index < 10) {
                strBookName.append("0" + index);
            } else {
                strBookName.append(index);
            }
        } else {
            strBookName.append(label);
        }
        holder.nameView.setText(strBookName.toString());

        if (alarmOutput.isEnabled()) {
            holder.switchView.setImageResource(R.mipmap.switch_on_btn);
        } else {
            holder.switchView.setImageResource(R.mipmap.switch_off_btn);
        }

        // A fresh click listener is attached on each bind, so a recycled row always acts on the
        // option it currently shows.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmOutput.setEnabled(!alarmOutput.isEnabled());
                switchListener.onSwitchToggled(alarmOutput);
            }
        });

    }

    public DeviceSession.ChannelOption getAlarmOutput(int pos) {
        return alarmOutputs.get(pos);
    }

    @Override
    public int getCount() {
        return alarmOutputs.size();
    }

    @Override
    public Object getItem(int i) {
        return getAlarmOutput(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.alarm_output_item, null);
            holder.nameView = (AlwaysMarqueeTextView) view.findViewById(R.id.alarm_output_textview);
            holder.switchView = (ImageView) view.findViewById(R.id.alarm_output_switch);
            holder.dividerView = (TextView) view.findViewById(R.id.alarm_output_list_group_divider);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DeviceSession.ChannelOption output = getAlarmOutput(i);
        bindItem(holder, output);

        // The divider is hidden only on the last row. The else branch is needed because a recycled
        // view keeps whatever visibility it had last.
        int size = alarmOutputs.size();
        if (i == size - 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private class ViewHolder
    {
        AlwaysMarqueeTextView nameView;
        ImageView switchView;
        TextView dividerView;
    }
}
