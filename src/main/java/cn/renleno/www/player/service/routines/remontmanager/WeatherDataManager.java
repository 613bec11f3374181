/*
 * Caches current weather and day forecasts per city id, mirrored as serialized .cw and .w files
 * under the work directory's weather folder. init, getCurrentWeather and getWeather register
 * cities with null placeholders. loadLocal fills entries from unexpired files once per instance,
 * and loadRemote downloads any entry that is null or was collected over an hour ago, then replaces
 * its files. loadData has no interval of its own, so staleness is judged only per entry by collect
 * time.
 */
package cn.renleno.www.player.service.routines.remontmanager;

import cn.renleno.www.models.base.weather.CurrentWeatherModel;
import cn.renleno.www.models.base.weather.WeatherModel;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.routines.remote.WeatherService;
import cn.renleno.www.player.utils.DateUtil;
import cn.renleno.www.player.utils.SerializeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WeatherDataManager {
    private boolean localLoaded = false;
    /**
     * Maps a city id to its forecast list. A null value marks a city that is registered but not
     * yet fetched.
     */
    private HashMap<String, List<WeatherModel>> weathers = new HashMap<>();
    /**
     * Maps a city id to its latest current weather. A null value means registered but not yet
     * fetched.
     */
    private HashMap<String, CurrentWeatherModel> currentWeathers = new HashMap<>();

    private String localDir = "";

    public WeatherDataManager() {
        String workDirectory = ((ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER)).getWorkDirectory();
        localDir = workDirectory + "/weather";
    }

    public void loadData() throws InterruptedException
    {
        loadLocal();
        loadRemote();
    }

    public void loadLocal()
    {
        if(!localLoaded)
        {
            File f = new File(localDir);
            if(!f.isDirectory())
            {
                f.delete();
            }
            if(f.exists())
            {
                File [] files = f.listFiles();
                for (File file:files) {
                    String fileFullName = file.getAbsolutePath();
                    // Forecast files are grouped by city, adding to any list already built in this
                    // scan. Files dated before today are deleted rather than loaded.
                    if(fileFullName.endsWith(".w"))
                    {
                        WeatherModel model = SerializeUtil.deserialize(file.getAbsolutePath(),WeatherModel.class);
                        if(model == null || DateUtil.beforeToday(model.getDate())) {
                            file.delete();
                        } else {
                            List<WeatherModel> list = weathers.get(model.getCityId());
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            list.add(model);
                            weathers.put(model.getCityId(), list);
                        }
                    }
                    else if(fileFullName.endsWith(".cw"))
                    {
                        CurrentWeatherModel model = SerializeUtil.deserialize(file.getAbsolutePath(),CurrentWeatherModel.class);
                        // Current weather is dropped when its issue time is before today. If
                        // several files exist for one city, the last one read wins.
                        if(model == null || DateUtil.beforeToday(model.getIssueTime())) {
                            file.delete();
                        } else {
                            currentWeathers.put(model.getCityId(), model);
                        }
                    }
                    else
                    {
                        // Any other file in the folder is deleted.
                        file.delete();
                    }
                }
            }
            localLoaded = true;
        }
    }

    public void loadRemote() throws InterruptedException
    {
        Date now = new Date();
        // 3600 * 1000 ms is one hour. An entry collected at 09:00 is fetched again by a call at
        // 10:01, but not by one at 09:59.
        Date oneHourAgo = new Date(now.getTime() - (3600 * 1000));

        String url = ((ServerManager)ManagerProvider.getManager(ManagerProvider.SERVERMANAGER)).getWebUrl();
        WeatherService ws = new WeatherService(url);

        Set<String> keySet = currentWeathers.keySet();
        for (String key:keySet) {
            CurrentWeatherModel m = currentWeathers.get(key);
            boolean shouldCollect = false;
            if(m == null)
            {
                shouldCollect = true;
            }
            else if(m.getCollectTime().before(oneHourAgo))
            {
                shouldCollect = true;
            }
            if(shouldCollect)
            {
                // A null reply keeps the old entry and its file.
                CurrentWeatherModel newM = ws.FindCurrentWeatherByCityId(key);
                if(newM == null)
                    continue;
                if(m!=null) {
                    // Files are named by the model's id, not the city id. The previous file is
                    // therefore found through the old model, and the new one is written under the
                    // new model's id.
                    String fileFullName = localDir + "/" + m.getId() + ".cw";
                    File f = new File(fileFullName);
                    if (f.exists() && f.isFile() && isInLocalDir(fileFullName)) {
                        f.delete();
                    }
                }
                String fileFullName = localDir + "/" + newM.getId() + ".cw";
                if (isInLocalDir(fileFullName)) {
                    SerializeUtil.serialize(fileFullName, newM);
                }
                currentWeathers.put(key, newM);
            }
        }

        Set<String> keySet1 = weathers.keySet();
        for (String key:keySet1) {
            List<WeatherModel> ms = weathers.get(key);
            // Staleness is judged only by the first forecast's collect time, and an empty list is
            // not fetched again.
            boolean shouldCollect = false;
            if(ms == null)
            {
                shouldCollect = true;
            }
            else if(ms.size() > 0 && ms.get(0).getCollectTime().before(oneHourAgo))
            {
                shouldCollect = true;
            }
            if(shouldCollect)
            {
                List<WeatherModel> newMs = ws.FindDayWeatherByCityId(key);
                // A null or empty reply leaves the old list and its files in place.
                if(newMs == null || newMs.size() == 0)
                    continue;
                // All old forecast files are removed before the new ones are written, so days
                // missing from the reply do not stay on disk.
                if(ms!=null) {
                    for (WeatherModel m : ms) {
                        String fileFullName = localDir + "/" + m.getId() + ".w";
                        File f = new File(fileFullName);
                        if (f.exists() && f.isFile() && isInLocalDir(fileFullName)) {
                            f.delete();
                        }
                    }
                }
                for (WeatherModel m : newMs) {
                    String fileFullName = localDir + "/" + m.getId() + ".w";
                    if (isInLocalDir(fileFullName)) {
                        SerializeUtil.serialize(fileFullName, m);
                    }
                }
                weathers.put(key, newMs);
            }
        }
    }

    private boolean isInLocalDir(String fileFullName) {
        try {
            String base = new File(localDir).getCanonicalPath();
            String path = new File(fileFullName).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public CurrentWeatherModel getCurrentWeather(String cityId)
    {
        CurrentWeatherModel model = null;
        if(currentWeathers.containsKey(cityId)) {
            model = currentWeathers.get(cityId);
        }
        else {
            // A miss returns null and registers the city, so the next loadRemote fetches it.
            currentWeathers.put(cityId, null);
        }
        return model;
    }

    public List<WeatherModel> getWeather(String cityId)
    {
        List<WeatherModel> models = null;
        String key = cityId;
        if(weathers.containsKey(key)) {
            models = weathers.get(key);
        }
        else {
            weathers.put(key, null);
        }
        return models;
    }

    /**
     * Registers each city without overwriting existing entries, then loads right away; a null list
     * skips registration. An interruption is rethrown as an unchecked RuntimeException.
     */
    public void init(List<String> cityIds)
    {
        if(cityIds != null) {
            for (String cityId : cityIds) {
                if (!currentWeathers.containsKey(cityId)) {
                    currentWeathers.put(cityId, null);
                }
                if (!weathers.containsKey(cityId)) {
                    weathers.put(cityId, null);
                }
            }
        }
        try {
            loadData();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
