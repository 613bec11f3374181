/*
 * Lists download progress in rows that refresh every two seconds. A self-reposting Runnable on a
 * Handler calls updateList, which rebuilds tamplist from the download manager's program list, and
 * then passes that list to the adapter. For each program there is a summary row with average
 * progress, total size and state code 2, followed by that program's own per-file maps. A program
 * whose download list is empty gets a single placeholder row instead. The adapter binds the
 * filepath, progress and size keys of each map, showing either a formatted size or a state text.
 * onDestroy stops the loop.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.manager.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogDownloadFragment extends Fragment {

    private RecyclerView list;
    private Context mContext;

    private Handler handler = new Handler();
    private Runnable task;

    /**
     * Replaced on every refresh by the manager's list, and used as the lock while that list is
     * read.
     */
    private ArrayList<DownloadManager.DownloadProgram> datalist = new ArrayList<>();
    /**
     * A new list is built on every refresh, so a list already handed to the adapter is not changed
     * afterwards.
     */
    private ArrayList<Map<String, Object>> tamplist;
    UniversalRecyclerAdapter<Map<String, Object>> adapter;
    private ArrayList<Map<String, Object>> itemlist;
    /**
     * Refresh period in milliseconds.
     */
    private int refreshTime = 2000;

    public static LogDownloadFragment newInstance(Context context) {
        LogDownloadFragment fragment = new LogDownloadFragment();
        fragment.mContext = context;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = new ListView(this.getActivity());
        view = inflater.inflate(R.layout.fragment_log_download, container, false);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        list = (RecyclerView) view.findViewById(R.id.log_download_list);
        list.setLayoutManager(lm);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new UniversalRecyclerAdapter<Map<String, Object>>(R.layout.fragment_log_download_listitem, mContext, itemlist) {
            @Override
            public void setContent(ViewHolder viewHolder, Map<String, Object> data, int position) {
                viewHolder.setText(R.id.download_listitem_filename,(String) data.get("filepath"));
                // Progress is a fraction stored as a Float. For example, 0.37 becomes 37 on the
                // bar. A value of another boxed type would fail the cast.
                viewHolder.setProgress(R.id.download_listitem_progress, (int) ((float) data.get("progress") * 100));
                Long sizeLong = (Long) data.get("size");
                String sizeString;
                // Only a positive size is shown as a formatted file size; otherwise the row shows
                // a state text instead.
                if (sizeLong > 0) {
                    sizeString = Formatter.formatFileSize(mContext,sizeLong);
                } else {
                    // This is the fallback text. If "statecode" is missing, unboxing the null
                    // throws, the exception is logged, and the text stays at this value.
                    sizeString="waitting";
                    try {
                        int statecode = (int) data.get("statecode");
                        sizeString = getStateStr(statecode);
                        String stateMsg = (String) data.get("statemsg");
                        if(sizeString.equals("error")){
                            if(stateMsg.contains("description:downloading")){

                            }
                        }
                    } catch(Exception e) {
                        PlayerLogWriter.getLogWriter().log(e);
                    }
                }
                viewHolder.setText(R.id.download_listitem_size, sizeString);
            }
        };


        list.setAdapter(adapter);
        // The task runs once right away through post(), then reschedules itself every refreshTime
        // milliseconds until onDestroy removes it.
        task = new Runnable() {
            @Override
            public void run() {
                updateList();
                adapter.changData(tamplist);
                handler.postDelayed(this, refreshTime);
            }
        };
        handler.post(task);
    }

    public void updateList() {
        tamplist = new ArrayList<Map<String, Object>>();
        DownloadManager manager = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
        datalist = manager.getDowloadProgramlist();
        // Holds this list's monitor while iterating. This only excludes writers that lock the same
        // object.
        synchronized (datalist){
            for (DownloadManager.DownloadProgram dp : datalist) {
                // Programs with no download list produce no row at all.
                if(dp.getDownloadlist() == null)continue;
                // An empty download list gives a row with progress 1 and size 0 but no statecode,
                // so binding falls back to the "waitting" text.
                if (dp.getDownloadlist().size() == 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("filepath", "Name:"+dp.getProgramName()+",Type:"+dp.getType());
                    map.put("progress", 1f);
                    map.put("size", 0L);
                    tamplist.add(map);
                    continue;
                }

                float progressCount = 0;
                long sizeCount = 0;
                Iterator<Map<String, Object>> it = dp.getDownloadlist().iterator();
                while(it.hasNext()) {
                    Map<String, Object> map = it.next();
                    // Every per-file map must hold a Float "progress" and a Long "size" for these
                    // casts to succeed.
                    progressCount += (float) map.get("progress");
                    sizeCount += (long) map.get("size");
                }
                // Averages the progress over the files. For example, 0.5 and 1.0 give 0.75. The
                // list size is not zero here because empty lists were handled above.
                progressCount /= dp.getDownloadlist().size();


                HashMap<String, Object> map = new HashMap<>();
                map.put("filepath", "ProgramName:"+dp.getProgramName() );
                map.put("progress", progressCount);
                map.put("size", sizeCount);
                // Code 2 maps to "waitting", which is shown only when the total size is 0.
                map.put("statecode",2);
                tamplist.add(map);
                // The program's own file maps are appended as they are, so each file gets its own
                // row after the summary.
                tamplist.addAll(dp.getDownloadlist());
            }
        }

    }

    @Override
    public void onDestroy() {
        // Ends the refresh loop; without this the task would keep reposting itself.
        handler.removeCallbacks(task);
        super.onDestroy();
    }

    /**
     * Maps download state codes to display text. Any code not listed falls back to "waitting", the
     * same as 2.
     */
    private String getStateStr(int state){
        String stateStr;
        switch (state) {
            case 1:
                stateStr = "success";
                break;
            case 3:
                stateStr = "downloading";
                break;
            case 2:
                stateStr = "waitting";
                break;
            case 0:
                stateStr = "download not full";
                break;
            case 404:
                stateStr = "file 404";
                break;
            case 405:
                stateStr = "Hash 404";
                break;
            case -7:
                stateStr = "no space";
                break;
            case -2:
                stateStr = "file io err";
                break;
            case -3:
                stateStr = "file created err";
                break;
            case -6:
                stateStr = "network io err";
                break;
            case 10000:
                stateStr = "HTTP connected err";
                break;
            case -4:
                stateStr = "server timeout";
                break;
            case -5:
                stateStr = "server refused";
                break;
            case 20000:
                stateStr = "ftp connected err";
                break;
            case 20001:
                stateStr = "ftp login err";
                break;
            case -1:
                stateStr = "error";
                break;
            default:
                stateStr = "waitting";
                break;

        }

        return stateStr;
    }
}
