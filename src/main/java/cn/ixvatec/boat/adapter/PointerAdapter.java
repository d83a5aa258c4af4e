/*
 * Shows saved PointerInfo records as rows with date, name, coordinates, depth and a numbered check
 * box, and tracks each record's checked state in a map keyed by the record. Delete and modify
 * requests open dialogs through DialogBulider, which reports back through the ButtonEvent methods
 * at the end. Those methods remove records from the list, the map and the database helper, then
 * refresh the rows. The list passed in is changed in place, so the caller sees the removals. The
 * map relies on PointerInfo's equals and hashCode to match a check to its record.
 */
package cn.ixvatec.boat.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.app.MyApplication;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.helper.PointerInfoDatabaseHelper;
import cn.ixvatec.boat.util.DateUtil;
import cn.ixvatec.boat.view.DialogBulider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PointerAdapter extends BaseAdapter implements DialogBulider.ButtonEvent {
    /**
     * Holds one entry per item in list; getCheckedLen counts the checked ones.
     */
    private Map<PointerInfo, Boolean> mapChecked = null;
    /**
     * Same list object the caller passed in; removals here change it for the caller too.
     */
    private List<PointerInfo> list;
    private Context context;

    public PointerAdapter(Context context, List<PointerInfo> list) {
        super();
        this.context = context;
        this.list = list;
        // dpHelper and dialogBulider are declared near the end of the class. They are set before
        // initChecked runs, and the constructor passes itself to the dialog builder to receive
        // button callbacks.
        dpHelper = ((MyApplication) context.getApplicationContext()).dbHelper;
        dialogBulider = new DialogBulider(context, this);
        initChecked();
    }

    /**
     * Rebuilds the map with false for every current item. Items added to the list later have no
     * entry until this runs again, and getView unboxes the stored value, so each shown item needs
     * one.
     */
    public void initChecked() {
        mapChecked = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            mapChecked.put(list.get(i), false);
        }
    }

    public PointerInfo getPointerInfo(int i) {
        return list.get(i);
    }

    public void deletePosition(int i) {
        dialogBulider.bulidDeletePointer(list.get(i));
    }

    public void updatePositon(int i) {
        dialogBulider.bulidModifyPointer(list.get(i));
    }

    public void deleteMore() {
        dialogBulider.bulidDeletePointer();
    }

    /**
     * Replaces the map rather than editing it; with 3 items, getCheckedLen then returns 3.
     */
    public void allChecked() {
        mapChecked = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            mapChecked.put(list.get(i), true);
        }
        notifyDataSetChanged();
    }

    public void cancelChecked() {
        initChecked();
        notifyDataSetChanged();
    }

    public int getCheckedLen() {
        // Counts the true values. For example, {a:true, b:false, c:true} gives 2.
        return Collections.frequency(mapChecked.values(), true);
    }

    public void deleteCheckedValues() {
        Set<PointerInfo> sets = mapChecked.keySet();
        if (sets.size() != 0) {

            Log.i("长度", String.valueOf(sets.size()));
            // Checked items are gathered first and removed in a second loop, because removing from
            // the map while iterating its keySet would throw ConcurrentModificationException.
            List<PointerInfo> lists = new ArrayList<>();
            for (PointerInfo pointerInfo : sets) {
                if (mapChecked.get(pointerInfo)) {
                    Log.i("选中了", "...");
                    lists.add(pointerInfo);
                }
            }
            for (PointerInfo pointer : lists) {
                list.remove(pointer);
                mapChecked.remove(pointer);
                dpHelper.deletePointer(pointer);
            }

            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView textDate;
        TextView textName;
        TextView textLat;
        TextView textLon;
        CheckBox checkBox;
        TextView textDepth;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // All rows report id 0; callers address items by position.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder = null;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.list_pointer_adapter, null);
            holder = new ViewHolder();
            holder.textDate = (TextView) view.findViewById(R.id.pointer_date);
            holder.textName = (TextView) view.findViewById(R.id.pointer_name);
            holder.textLat = (TextView) view
                    .findViewById(R.id.pointer_latitude);
            holder.textLon = (TextView) view
                    .findViewById(R.id.pointer_longitude);
            holder.checkBox = (CheckBox) view.findViewById(R.id.is_checked);

            holder.textDepth = (TextView) view.findViewById(R.id.pointer_depth);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Final so the check listener below can capture the record it belongs to.
        final PointerInfo pointerInfo = list.get(position);

        holder.textDate.setText(DateUtil.dateToString(pointerInfo.getDate()));
        holder.textName.setText(pointerInfo.getPointerName());
        holder.textLat.setText(pointerInfo.getLatitudeStr());
        holder.textLon.setText(pointerInfo.getLongitudeStr());

        holder.textDepth.setText(String.valueOf(pointerInfo.getDepth()));

        // Detach the recycled row's listener so it does not update the previous item
        holder.checkBox.setOnCheckedChangeListener(null);
        // State is read from the map, keyed by the record, so a recycled row shows its new item's
        // state, not the old one's.
        holder.checkBox.setChecked(mapChecked.get(pointerInfo));
        // Shows a 1-based row number; position 0 is labelled "1".
        holder.checkBox.setText(String.valueOf(position + 1));
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Stores by record, not position, so the state stays with the item when
                        // rows are recycled or removed.
                        if (isChecked)
                            mapChecked.put(pointerInfo, true);
                        else
                            mapChecked.put(pointerInfo, false);
                    }
                });
        return view;
    }

    DialogBulider dialogBulider = null;
    PointerInfoDatabaseHelper dpHelper = null;

    @Override
    public void doModifyButtonEvent(PointerInfo pointerInfo) {
        // Saves the edited record through the database helper, then redraws the rows.
        dpHelper.fixPointer(pointerInfo);
        notifyDataSetChanged();
    }

    @Override
    public void doDeleteButtonEvent() {
        deleteCheckedValues();
    }

    @Override
    public void doLongDeleteButtonEvent(PointerInfo pointer) {
        // Single-item delete: the record is removed from the list, the map and the database, in
        // the same way deleteCheckedValues does for each checked record.
        list.remove(pointer);
        mapChecked.remove(pointer);
        dpHelper.deletePointer(pointer);
        notifyDataSetChanged();
    }
}
