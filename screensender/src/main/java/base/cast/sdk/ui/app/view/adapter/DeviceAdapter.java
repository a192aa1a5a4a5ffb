/*
 * Lists the receivers SinkManager knows as rows of name and code, from a copy taken at each
 * refresh, and getView marks as selected the row whose sink is SinkManager's current one.
 */
package base.cast.sdk.ui.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.device.SinkInfo;
import app.device.SinkManager;

import com.talrelia.screensender.R;

import java.util.ArrayList;
import java.util.List;

/** The receivers found on the LAN, one row each (name, code); the current one is marked. */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds a copy of SinkManager's sinks, so it stays empty until refresh is first called.
     */
    private final List<SinkInfo> items = new ArrayList<>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /** Reloads the rows from SinkManager. */
    public void refresh() {
        // Clearing first keeps each sink once per refresh, instead of appending the same sinks
        // again.
        items.clear();
        items.addAll(SinkManager.getInstance().getSinks());
    }

    public List<SinkInfo> getItems() {
        return items;
    }

    public SinkInfo getSink(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSink(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so a refresh that reorders the sinks gives the same id to a
        // different receiver.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; inflating against the parent without
        // attaching gives the row the parent's layout params.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bq_ss_item_device, parent, false);
        SinkInfo sink = getSink(position);
        ((TextView) view.findViewById(R.id.tv_device_name)).setText(sink.getName());
        ((TextView) view.findViewById(R.id.tv_device_code)).setText(sink.getCode());
        // Compares by identity, so only the very SinkInfo object held as current is marked, not an
        // equal copy of it.
        view.setSelected(sink == SinkManager.getInstance().getCurrent());
        return view;
    }
}
