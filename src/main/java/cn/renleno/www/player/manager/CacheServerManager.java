/*
 * Collects cache-server announcements that arrive as JSON over UDP, ranks them, and hands one out
 * to callers. It also keeps blocklists of local and remote servers that failed, and per-resource
 * waiting times before a download may be retried. A background DataReceiver thread parses each
 * datagram, fills in the sender's IP, and merges the entry into the shared list. getCacheServer
 * takes the best entry, or falls back to the last one saved in SharedPreferences. All of this
 * shared state is guarded by one fair single-permit semaphore that public methods try to take with
 * a timeout; private helpers expect the caller to already hold it.
 */
package cn.renleno.www.player.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.DateUtil;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.serialization.GSONHelper;

import com.google.common.reflect.TypeToken;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CacheServerManager extends Manager {

    /**
     * Maximum count that addCacheServer trims the announced list down to, by dropping the
     * lowest-ranked entries.
     */
    private static final int CACHE_ADDRESS_SIZE = 10;

    private ApplicationStateManager am = (ApplicationStateManager) ManagerProvider
            .getManager(ManagerProvider.APPMANAGER);
    private Gson gson = GSONHelper.getInstance();
    /**
     * Servers learned from UDP announcements, kept in rank order by sort(): higher priority first,
     * newer createTime first on ties.
     */
    private LinkedList<CacheServerDataModel> cacheServers = new LinkedList<CacheServerDataModel>();
    /**
     * Local servers marked unusable through addNoLocalCacheServer; getCacheServer skips and
     * removes any matching entry, matched by address ignoring case.
     */
    private LinkedList<CacheServerDataModel> noLocalCacheServers = new LinkedList<CacheServerDataModel>();
    /**
     * Remote addresses with a failure counter; getNoRemoteCacheServer reports only those whose
     * counter has passed THRESHOLD_LOSE_TIMES.
     */
    private LinkedList<RemoteCacheServerDataModel> noRemoteCacheServerList = new LinkedList<RemoteCacheServerDataModel>();
    /**
     * Current listener thread, or null after stopReceiverThread; only touched inside the
     * synchronized start and stop methods.
     */
    private DataReceiver receiver = null;

    /**
     * Last result of getCacheServer, possibly null, which the add and remove methods for the local
     * blocklist act on.
     */
    private CacheServerDataModel usingLocalCacheServer = null;

    /**
     * Holds the single cache address whose per-resource retry times are being tracked.
     */
    private ResourceRecorder recorder = new ResourceRecorder();

    // cacheServers 信号量
    private Semaphore csSemphore = new Semaphore(1, true);

    /**
     * Oldest entries are dropped first once the remote list reaches this size, so it never grows
     * past 100.
     */
    private final int MAXSIZE_NO_REMOTE_CACHE_SERVER = 100;
    /**
     * Counter value a remote address must exceed before it is reported; entries start at 1, so two
     * more failures reported by callbacks are needed.
     */
    private final int THRESHOLD_LOSE_TIMES = 2;

    /**
     * A new thread is started only if none exists or the old one has ended, so repeated calls do
     * not bind the port twice.
     */
    public synchronized void startReceiverThread() {
        if (receiver == null || !receiver.isAlive()) {
            receiver = new DataReceiver();
            receiver.start();
        }
    }

    /**
     * Clearing the reference lets a later startReceiverThread create a fresh thread, since a
     * stopped Thread cannot be restarted.
     */
    public synchronized void stopReceiverThread() {
        if (receiver != null) {
            receiver.stopDataServer();
            receiver = null;
        }
    }

    /**
     * Listens on a fixed UDP port and feeds each parsed announcement into cacheServers until
     * stopDataServer is called.
     */
    private class DataReceiver extends Thread {
        private final static int port = 6105;
        private volatile boolean isRun = true;
        private volatile DatagramSocket serverSocket = null;
        private int datasize = 1024;// 缓冲区大小

        /**
         * Stopping needs three steps: clear the flag, interrupt any sleep, and close the socket so
         * a blocked receive() throws and the loop can reach its isRun check.
         */
        public synchronized void stopDataServer() {
            try {
                isRun = false;
                this.interrupt();
                DatagramSocket s = serverSocket;
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {

            }

        }

        /**
         * Any failure while handling one packet is logged and the loop goes on; only a failure to
         * open the socket ends the thread at once.
         */
        @Override
        public void run() {
            DatagramSocket socket = null;
            DatagramPacket packet = null;
            byte[] data = null;
            System.out.println("Ready to receive.....");
            try {
                // Binding fails if the port is already in use, which lands in the outer catch and
                // ends the thread.
                socket = new DatagramSocket(port);
                serverSocket = socket;
                while (isRun) {
                    try {
                        data = new byte[datasize];// 创建字节数组，指定接收的数据包的大小
                        packet = new DatagramPacket(data, data.length);
                        socket.receive(packet);// 此方法在接收到数据报之前会一直阻塞
                        // The buffer is zero-filled past the payload, and trim() drops those
                        // trailing NUL characters because it strips everything at or below U+0020;
                        // payloads longer than 1024 bytes are cut short.
                        String received = new String(packet.getData(), "UTF-8")
                                .trim();
                        String fromId = packet.getAddress().getHostAddress();
                        System.out.println("I received: " + received
                                + " from: " + fromId);
                        CacheServerDataModel model = gson
                                .fromJson(
                                        received,
                                        new TypeToken<CacheServerDataModel>() {
                                        }.getType());
                        // Packets that fail to parse, or that carry no address, are skipped
                        // without touching the list.
                        String cacheAdress = model != null ? model.getCacheAddress() : null;
                        if (model != null && !TextUtils.isEmpty(cacheAdress)) {
                            cacheAdress = cacheAdress.replace("{ip}", packet
                                    .getAddress().getHostAddress());
                            model.setCacheAddress(cacheAdress);
                            boolean isLock = false;
                            try {
                                // If the semaphore is not free within one second, this
                                // announcement is dropped rather than queued.
                                if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                                    isLock = true;
                                    addCacheServer(model);
                                }
                            } catch (Exception e) {
                                PlayerLogWriter.getLogWriter().log(e);
                            } finally {
                                if (isLock) {
                                    csSemphore.release();
                                }
                            }
                        }
                        // Pauses between 600 and 1599 ms after each packet, as nextInt(1000)
                        // yields 0 to 999; an interrupt from stopDataServer ends the pause by
                        // throwing.
                        Thread.sleep(new Random().nextInt(1000 * 1) + 600);
                        data = null;
                        packet = null;
                    } catch (Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                        data = null;
                        packet = null;
                    } finally {
                        // Checked in finally so the loop exits even when the socket was closed or
                        // the thread interrupted mid-iteration.
                        if (!isRun) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (socket != null) {
                    try {
                        socket.disconnect();
                        socket.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Caller must hold csSemphore. Trimming runs before the new entry is added, so the list may
     * briefly hold CACHE_ADDRESS_SIZE + 1 entries until the next call.
     */
    private void addCacheServer(CacheServerDataModel o) {
        int size = cacheServers.size();
        while (size > CACHE_ADDRESS_SIZE) {
            sort(cacheServers);
            cacheServers.pollLast();
            size = cacheServers.size();
        }
        if (o != null) {
            // An address that is already known, ignoring case, is not duplicated; only its
            // createTime is refreshed, which can raise its rank among equal priorities while its
            // priority stays the same.
            if (cacheServers.contains(o)) {
                for (CacheServerDataModel obj : cacheServers) {
                    if (obj.equals(o)) {
                        obj.setCreateTime(o.getCreateTime());
                    }
                }
            } else {
                cacheServers.add(o);
            }
        }
    }

    /**
     * Blocks whichever server getCacheServer last returned; nothing happens if that was null or is
     * already blocked.
     */
    public void addNoLocalCacheServer() {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                CacheServerDataModel o = usingLocalCacheServer;
                if (o != null && !noLocalCacheServers.contains(o)) {
                    noLocalCacheServers.add(o);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    /**
     * Unblocks the last returned server so it can be chosen again by getCacheServer.
     */
    public void removeNoLocalCacheServer() {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                CacheServerDataModel o = usingLocalCacheServer;
                if (o != null && noLocalCacheServers.contains(o)) {
                    noLocalCacheServers.remove(o);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    /**
     * Caller must hold csSemphore; only called from clear().
     */
    private void clearNoLocalCacheServer() {
        if (noLocalCacheServers != null && !noLocalCacheServers.isEmpty()) {
            noLocalCacheServers.clear();
        }
    }

    /**
     * Resets both blocklists and all resource wait records in one locked step; cacheServers and
     * the saved preference are left as they are.
     */
    public void clear() {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                clearNoLocalCacheServer();
                clearNoRemoteCacheServer();
                clearAllRecord();
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    /**
     * Callback and non-callback calls differ. A non-callback call adds an unknown address with
     * counter 1, or bumps a known one only once it has reached 2. A callback call only bumps
     * addresses already listed. For example: non-callback gives 1, callback gives 2, callback
     * gives 3, which getNoRemoteCacheServer then reports.
     */
    public void addNoRemoteCacheServer(String cacheAddress, boolean isCallback) {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                if (!TextUtils.isEmpty(cacheAddress)) {
                    // Evicts from the head, the oldest insertions, until there is room for one
                    // more.
                    while (noRemoteCacheServerList != null
                            && noRemoteCacheServerList.size() >= MAXSIZE_NO_REMOTE_CACHE_SERVER) {
                        noRemoteCacheServerList.poll();
                    }
                    // Built only as a probe for contains/equals, which compare addresses ignoring
                    // case; the counter of 1 is used only if it gets inserted.
                    RemoteCacheServerDataModel noRemoteCacheServer = new RemoteCacheServerDataModel(
                            cacheAddress, 1);
                    if (noRemoteCacheServerList.contains(noRemoteCacheServer)) {
                        if (isCallback) {
                            for (RemoteCacheServerDataModel o : noRemoteCacheServerList) {
                                if (o.equals(noRemoteCacheServer)) {
                                    o.setLoseTimes(o.getLoseTimes() + 1);
                                    break;
                                }
                            }
                        } else {
                            for (RemoteCacheServerDataModel o : noRemoteCacheServerList) {
                                if (o.equals(noRemoteCacheServer)) {
                                    int times = o.getLoseTimes();
                                    if (times >= THRESHOLD_LOSE_TIMES) {
                                        o.setLoseTimes(times + 1);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // A callback for an address never listed is ignored, so callbacks alone
                        // cannot create entries.
                        if (!isCallback) {
                            noRemoteCacheServerList.add(noRemoteCacheServer);
                        }
                    }
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    /**
     * Removes the address whatever its counter, so it stops being reported at once.
     */
    public void removeNoRemoteCacheServer(String cacheAddress) {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                if (noRemoteCacheServerList != null
                        && !noRemoteCacheServerList.isEmpty()) {
                    RemoteCacheServerDataModel noCacheServer = new RemoteCacheServerDataModel(
                            cacheAddress, 1);
                    if (noRemoteCacheServerList.contains(noCacheServer)) {
                        noRemoteCacheServerList.remove(noCacheServer);
                    }
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    private void clearNoRemoteCacheServer() {
        if (noRemoteCacheServerList != null && !noRemoteCacheServerList.isEmpty()) {
            noRemoteCacheServerList.clear();
        }
    }

    /**
     * Returns the addresses whose counter is above THRESHOLD_LOSE_TIMES joined by ";", or an empty
     * string when none qualify or the lock is not taken within a second.
     */
    public String getNoRemoteCacheServer() {
        boolean isLock = false;
        StringBuilder result = new StringBuilder("");
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                if (noRemoteCacheServerList != null && !noRemoteCacheServerList.isEmpty()) {
                    for (RemoteCacheServerDataModel o : noRemoteCacheServerList) {
                        if (o != null) {
                            String cacheAddress = o.getCacheAddress();
                            int times = o.getLoseTimes();
                            if (!TextUtils.isEmpty(cacheAddress) && times > THRESHOLD_LOSE_TIMES) {
                                result.append(cacheAddress);
                                result.append(";");
                            }
                        }
                    }
                }
                // Drops the trailing separator, e.g. "a;b;" becomes "a;b".
                if (result.length() > 0) {
                    result.setLength(result.length() - 1);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
        return result.toString();
    }

    /**
     * The priority is written into the object itself before it is serialized, so the caller's
     * instance keeps that value until it changes it.
     */
    private void saveCacheServer(CacheServerDataModel data, int priority) {
        if (data != null && !TextUtils.isEmpty(data.getCacheAddress())) {
            if (data != null) {
                data.setPriority(priority);
                String strReviewData = gson.toJson(data,
                        new TypeToken<CacheServerDataModel>() {
                        }.getType());
                CacheServerConfig.saveCacheServerData(am.getContext(),
                        strReviewData);
            }
        }
    }

    /**
     * Returns the best non-blocked announced server, or else the saved one, or else null; it waits
     * up to three seconds for the lock and also records the result in usingLocalCacheServer.
     */
    public CacheServerDataModel getCacheServer() {
        CacheServerDataModel result = null;
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(3, TimeUnit.SECONDS)) {
                isLock = true;
                // 优先从集合中获取一个可用的服务地址
                if (!cacheServers.isEmpty()) {
                    if (noLocalCacheServers != null
                            && !noLocalCacheServers.isEmpty()) {
                        // Blocked servers are dropped from the announced list for good; a later
                        // announcement of the same address brings them back.
                        for (CacheServerDataModel o : noLocalCacheServers) {
                            cacheServers.remove(o);
                        }
                    }
                    if (!cacheServers.isEmpty()) {
                        // After sorting, poll() takes the highest priority, and on ties the newest
                        // createTime.
                        sort(cacheServers);
                        result = cacheServers.poll();
                        // Keeps polling past any entry still matching a blocked server; polled
                        // entries are removed from the list.
                        while (result != null
                                && noLocalCacheServers != null
                                && noLocalCacheServers.contains(result)) {
                            result = cacheServers.poll();
                        }
                        if (result != null) {
                            // The saved copy is stored with priority -100, so the preference
                            // always holds the most recently chosen server.
                            saveCacheServer(result, -100);
                            // The chosen entry goes back with priority 100, which ranks it above
                            // fresh announcements (priority 0 unless the JSON says otherwise), so
                            // it stays the first choice until it is blocked.
                            result.setPriority(100);
                            addCacheServer(result);
                        }
                    }
                }
                // 从本地获取一个可用的缓存服务地址
                if (null == result) {
                    String strCacheServerData = CacheServerConfig.loadCacheServerData(am.getContext());
                    if (!TextUtils.isEmpty(strCacheServerData)) {
                        CacheServerDataModel o = null;
                        try {
                            // The saved server is used only if it is not blocked; when the
                            // preference is missing, TextUtils.isEmpty skips this branch.
                            o = gson.fromJson(strCacheServerData, new TypeToken<CacheServerDataModel>() {
                            }.getType());
                            if (noLocalCacheServers != null
                                    && !noLocalCacheServers.isEmpty()
                                    && noLocalCacheServers.contains(o)) {
                                o = null;
                            }
                            if (o != null) {
                                result = o;
                            }
                        } catch (JsonSyntaxException e) {
                            // Unparseable saved data is overwritten with an empty string so later
                            // calls skip it.
                            CacheServerConfig.saveCacheServerData(am.getContext(), "");
                        }
                    }
                }
                // Set only when the lock was taken, and set even to null, which makes the add and
                // remove methods for the local blocklist do nothing.
                usingLocalCacheServer = result;
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
        return result;
    }

    /**
     * Caller must hold csSemphore; sorts the list in place, in descending priority and then
     * descending createTime.
     */
    private void sort(LinkedList<CacheServerDataModel> list) {
        Collections.sort(list, new Comparator<CacheServerDataModel>() {
            public int compare(CacheServerDataModel first,
                               CacheServerDataModel second) {
                // Descending order: for priorities 100 and 0 the result is positive when first has
                // 0, so the priority-100 entry sorts ahead.
                int result = second.getPriority() - first.getPriority();
                if (result == 0) {
                    result = (int) (second.getCreateTime() - first.getCreateTime());
                }
                return result;
            }
        });
    }

    /**
     * Pairs a remote address with its failure counter; equality is by address alone, ignoring
     * case.
     */
    private class RemoteCacheServerDataModel implements Serializable {

        private String cacheAddress;
        private int loseTimes;

        public RemoteCacheServerDataModel(String cacheAddress, int loseTimes) {
            this.cacheAddress = cacheAddress;
            this.loseTimes = loseTimes;
        }

        public String getCacheAddress() {
            return cacheAddress;
        }

        public void setCacheAddress(String cacheAddress) {
            this.cacheAddress = cacheAddress;
        }

        public int getLoseTimes() {
            return loseTimes;
        }

        public void setLoseTimes(int loseTimes) {
            this.loseTimes = loseTimes;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof RemoteCacheServerDataModel) {
                result = this.getCacheAddress()
                        .equalsIgnoreCase(
                                ((RemoteCacheServerDataModel) o)
                                        .getCacheAddress());
            }
            return result;
        }
    }

    /**
     * Describes one announced server as sent in the UDP JSON and as saved in preferences; two
     * instances are equal when their addresses match ignoring case.
     */
    public static class CacheServerDataModel implements Serializable, Cloneable {

        private String cacheAddress;
        private int priority;
        /**
         * Set when the object is constructed, and overwritten by addCacheServer when the same
         * address is announced again.
         */
        private long createTime = Calendar.getInstance().getTimeInMillis();
        private String deviceId;
        private String hostName;

        public String getCacheAddress() {
            return cacheAddress;
        }

        public void setCacheAddress(String cacheAddress) {
            this.cacheAddress = cacheAddress;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getHostName() {
            return hostName;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }

        /**
         * Throws NullPointerException if this instance has no address; entries in cacheServers
         * always have one because the receiver checks for it.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof CacheServerDataModel) {
                result = this
                        .getCacheAddress()
                        .equalsIgnoreCase(
                                ((CacheServerDataModel) o).getCacheAddress());
            }
            return result;
        }

        @Override
        public CacheServerDataModel clone() {
            CacheServerDataModel result = null;
            try {
                result = (CacheServerDataModel) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return result;
        }
    }

    /**
     * Stores exactly one serialized server under a single key in a private SharedPreferences file.
     */
    private static class CacheServerConfig {
        private static final String CACHESERVER_KEY = "cacheserver";
        private static final String filename = "cacheserverconfig";

        /**
         * A null value is ignored; commit() writes synchronously on the calling thread.
         */
        public static void saveCacheServerData(Context context, String value) {
            if (value != null) {
                SharedPreferences sp = context.getSharedPreferences(filename,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CACHESERVER_KEY, value);
                editor.commit();
            }
        }

        /**
         * Returns null when nothing has been saved yet, since getString falls back to its null
         * default.
         */
        public static String loadCacheServerData(Context context) {
            String result = "";
            SharedPreferences sp = context.getSharedPreferences(filename,
                    Context.MODE_PRIVATE);
            result = sp.getString(CACHESERVER_KEY, null);
            return result;
        }
    }

    /**
     * Maps each resource to the time in milliseconds before which it should not be downloaded
     * again from cacheAddress.
     */
    private class ResourceRecorder {
        private String cacheAddress;
        private HashMap<String, Long> resourceWaitTime = new HashMap<String, Long>();
    }

    /**
     * Caller must hold csSemphore; the tracked address is kept and only the timings are dropped.
     */
    private void clearAllRecord() {
        if (recorder != null && recorder.resourceWaitTime != null) {
            recorder.resourceWaitTime.clear();
        }
    }

    /**
     * Caller must hold csSemphore; an empty or unknown src is ignored.
     */
    private void removeSrcRecord(String src) {
        if (recorder != null && recorder.resourceWaitTime != null
                && !TextUtils.isEmpty(src)
                && recorder.resourceWaitTime.containsKey(src)) {
            recorder.resourceWaitTime.remove(src);
        }
    }

    /**
     * Returns 0 when the address differs from the tracked one or src has no record, which makes
     * isDownSrcTime treat the resource as ready.
     */
    private long getSrcRecord(String cacheAddress, String src) {
        long result = 0l;
        try {
            if (recorder != null && !TextUtils.isEmpty(cacheAddress)
                    && cacheAddress.equalsIgnoreCase(recorder.cacheAddress)
                    && recorder.resourceWaitTime != null
                    && !TextUtils.isEmpty(src)
                    && recorder.resourceWaitTime.containsKey(src)) {
                Long temp = recorder.resourceWaitTime.get(src);
                if (temp != null) {
                    long r = temp.longValue();
                    result = r;
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        }
        return result;
    }

    /**
     * Records a retry time for src on cacheAddress. Switching to another address first discards
     * all earlier records, so only one server's timings are kept at a time.
     */
    public void putSrcRecord(String cacheAddress, String src) {
        boolean isLock = false;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                if (recorder != null) {
                    // A null cacheAddress never matches through equalsIgnoreCase, so each call
                    // with null clears the map again.
                    if (recorder.cacheAddress == null
                            || !recorder.cacheAddress
                            .equalsIgnoreCase(cacheAddress)) {
                        recorder.cacheAddress = cacheAddress;
                        if (recorder.resourceWaitTime != null) {
                            recorder.resourceWaitTime.clear();
                        }
                    }
                    if (recorder.resourceWaitTime == null) {
                        recorder.resourceWaitTime = new HashMap<String, Long>();
                    }
                    // The stored value is now plus DateUtil.GetRandomTime(10, 20), so each
                    // resource gets its own randomized wait.
                    recorder.resourceWaitTime
                            .put(src,
                                    Calendar.getInstance().getTimeInMillis()
                                            + DateUtil.GetRandomTime(10, 20));
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
    }

    /**
     * Returns true when src may be downloaded now, and then removes its record. It also returns
     * true when the lock cannot be taken within a second, since the result defaults to true.
     */
    public boolean isDownSrcTime(String cacheAddress, String src) {
        boolean isLock = false;
        boolean result = true;
        try {
            if (csSemphore.tryAcquire(1, TimeUnit.SECONDS)) {
                isLock = true;
                // Example: recorded at now plus D; a call before that time gives a negative
                // difference and false, while a call at or after it gives true.
                result = Calendar.getInstance().getTimeInMillis()
                        - getSrcRecord(cacheAddress, src) >= 0 ? true : false;
                if (result) {
                    removeSrcRecord(src);
                }
            }
        } catch (Exception e) {
            PlayerLogWriter.getLogWriter().log(e);
        } finally {
            if (isLock) {
                csSemphore.release();
            }
        }
        return result;
    }

}
