/*
 * Keeps the process-wide list of known sinks and the one currently connected. Entries are added,
 * refreshed and removed by code, host and location. Each method that changes the list through its
 * own loops broadcasts "update.sink" through the context given to init, so init must run before
 * the first such change. The list is a CopyOnWriteArrayList, so each loop iterates a snapshot and
 * can remove from the live list while it runs.
 */
package app.device;

import android.content.Context;
import android.util.Log;

import app.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinkManager {


    private static final String TAG = "SinkMgr";

    /**
     * Holder idiom: the instance is built on first use, and class initialization makes that
     * creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SinkManager instance = new SinkManager();

        public static SinkManager getInstance() {
            return instance;
        }
    }

    private Context context;
    private final List<SinkInfo> sinks = new CopyOnWriteArrayList<>();
    private SinkInfo current;                           //此设备已连接主机

    public static SinkManager getInstance() {
        return SinkManager.SingletonHolder.getInstance();
    }

    private SinkManager() { }


    public void init(Context context) {
        this.context = context;
    }

    /**
     * Removes every sink with this host, local or remote; addSink relies on it to replace an entry
     * whose host now reports a different code.
     */
    public void removeByHost(String host) {
        boolean changed = false;
        for (SinkInfo sink : sinks) {
            if (sink.getHost().equals(host)) {
                sinks.remove(sink);
                changed = true;
            }
        }
        if(changed){
            notifyChanged();
        }
    }


    /**
     * Returns the live list rather than a copy; changes made through it send no broadcast.
     */
    public List<SinkInfo> getSinks() {
        return sinks;
    }

    public void notifyChanged() {
        BroadcastHelper.broadcast(context, "update.sink");
    }



    public boolean removeLocal() {
        boolean changed = false;
        for (SinkInfo sink : sinks) {
            if (sink.isLocal()) {
                sinks.remove(sink);
                changed = true;
            }
        }
        if(changed){
            notifyChanged();
        }
        return changed;
    }

    /**
     * Drops remote sinks not refreshed for more than 14 seconds (1000 × 7 × 2 ms); for example, a
     * sink last seen at 10000 ms is removed by a call at 24001 ms. Local sinks never expire here.
     */
    public boolean removeExpired() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (SinkInfo sink : sinks) {
            if(!sink.isLocal() && now - sink.getUpdateTime() > 1000 * 7 * 2){
                sinks.remove(sink);
                changed = true;
            }
        }
        if(changed){
            notifyChanged();
        }
        return changed;
    }



    /**
     * Prefers a remote match over a local one with the same code; among several in one location,
     * the last in list order wins. A null code finds nothing.
     */
    public SinkInfo findByCode(String code) {
        SinkInfo sinkL = null;
        SinkInfo sinkR = null;
        for (SinkInfo sink : sinks) {
            if (code != null && code.equals(sink.getCode())) {
                if(sink.getLocation() == SinkInfo.LOCATION_REMOTE){
                    sinkR = sink;
                }else {
                    sinkL = sink;
                }
            }
        }
        if(sinkR != null){
            return sinkR;
        }
        return sinkL;
    }

    public SinkInfo findByHost(String host) {
        for (SinkInfo sink : sinks) {
            if (sink.getHost().equals(host)) {
                return sink;
            }
        }
        return null;
    }

    public void setCurrent(SinkInfo sink) {
        Log.d(TAG, "setCurrent()   [" + sink + "]");
        current = sink;
    }

    /**
     * Empties the list without broadcasting.
     */
    public void clear() {
        sinks.clear();
    }

    /**
     * Keeps local sinks whose code is in the given list and removes the other local ones; remote
     * sinks are untouched.
     */
    public void removeLocalExcept(ArrayList<String> network) {
        boolean changed = false;
        for (SinkInfo sink : sinks) {
            if (sink.isLocal() && !network.contains(sink.getCode())) {
                sinks.remove(sink);
                changed = true;
            }
        }
        if(changed){
            notifyChanged();
        }
    }


    public SinkInfo getCurrent() {
        return current;
    }

    /**
     * Updates every sink with this code, local or remote, and broadcasts once if any matched.
     */
    public boolean updateSink(String code, String name, int type, String systemName) {
        boolean changed = false;
        for (SinkInfo sink : sinks) {
            if(sink.getCode().equals(code)){
                sink.setName(name);
                sink.setType(type);
                sink.setNetwork(systemName);
                changed = true;
            }
        }
        if(changed){
            notifyChanged();
        }
        return changed;
    }

    /**
     * Only the first sink matching both code and location is stamped. A null code returns false,
     * which makes callers treat the sink as new.
     */
    public boolean refreshSink(String code, int location) {
        for (SinkInfo sink : sinks) {
            if(code != null && code.equals(sink.getCode()) && sink.getLocation() == location){
                sink.setUpdateTime(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }



    /**
     * An existing code and location pair is only refreshed, and the method returns false.
     * Otherwise all sinks on the same host are removed first, leaving one entry for that host, and
     * the new sink is stamped and added; two broadcasts can follow.
     */
    public boolean addSink(SinkInfo sink) {
        if(!refreshSink(sink.getCode(), sink.getLocation())){
            removeByHost(sink.getHost());
            sink.setUpdateTime(System.currentTimeMillis());
            sinks.add(sink);
            Log.d(TAG, "addSink = [" + sink.toString() + "]");
            notifyChanged();
            return true;
        }
        return false;
    }

}
