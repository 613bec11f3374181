/*
 * Holds one ITVVideoLog implementation in a static field and forwards live-video and on-demand
 * video log selects, inserts, deletes and updates to it. Until setiTVVideoLog or a direct
 * assignment installs an implementation, every select returns null and every insert, delete or
 * update returns false. A null or false result can therefore mean either that nothing is installed
 * or that the implementation itself returned it. getTVVideoLog creates the shared instance on the
 * first call, and the instance carries no state of its own.
 */
package cn.renleno.www.playercomponents.util;

import cn.renleno.www.playercomponents.core.ITVVideoLog;

import java.util.List;
import java.util.Map;

public class TVVideoLog {
    /**
     * Because this field is static, an implementation set through any instance, or assigned
     * directly, is seen by all callers.
     */
    public static ITVVideoLog iTVVideoLog=null;

    public static TVVideoLog tVvideoLog = null;

    public ITVVideoLog getiTVVideoLog() {
        return iTVVideoLog;
    }

    /**
     * Writes the static field through this, which has the same effect as assigning
     * TVVideoLog.iTVVideoLog.
     */
    public void setiTVVideoLog(ITVVideoLog iTVVideoLog) {
        this.iTVVideoLog = iTVVideoLog;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TVVideoLog getTVVideoLog() {
        if(tVvideoLog == null){
            tVvideoLog = new TVVideoLog();
        }
        return tVvideoLog;
    }


    /**
     * Live-video records are looked up by livecode, and the returned map comes straight from the
     * implementation.
     */
    public Map<String, Object> selecttvlivevideolog(String livecode){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selecttvlivevideolog(livecode);
    }

    public List<Map<String,Object>> selecttvlivevideolog(){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selecttvlivevideolog();
    }

    public Map<String, Object> selectlasttvlivevideolog(){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selectlasttvlivevideolog();
    }

    public boolean inserttvlivevideolog(String programName,String livecode,String logopic,String attr,int playindex){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.inserttvlivevideolog(programName,livecode,logopic,attr,playindex);
    }

    public boolean deletetvlivevideolog(){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.deletetvlivevideolog();
    }

    public boolean deletetvlivevideolog(String livecode){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.deletetvlivevideolog(livecode);
    }

    public boolean updatetvlivevideolog(String livecode){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.updatetvlivevideolog(livecode);
    }
    public boolean updatetvlivevideolog(String livecode,String programName,String logopic,String attr){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.updatetvlivevideolog(livecode,programName,logopic,attr);
    }

    /**
     * On-demand records are selected by guid here but deleted by id below; both parameters are
     * passed through unchanged.
     */
    public Map<String, Object> selecttvdemandvideolog(String guid){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selecttvdemandvideolog(guid);
    }

    public Map<String, Object> selectlasttvdemandvideolog(){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selectlasttvdemandvideolog();
    }

    public List<Map<String, Object>> selecttvdemandvideolog(){
        if(iTVVideoLog==null){
            return null;
        }
        return iTVVideoLog.selecttvdemandvideolog();
    }

    public boolean inserttvdemandvideolog(String programName,String id,String attr,String logopic,int playindex,int seek){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.inserttvdemandvideolog(programName,id,attr,logopic,playindex,seek);
    }

    public boolean deletetvdemandvideolog(){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.deletetvdemandvideolog();
    }

    public boolean deletetvdemandvideolog(String id){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.deletetvdemandvideolog(id);
    }

    public boolean updatetvdemandvideolog(String guid,String programName,String id,String attr,int seek){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.updatetvdemandvideolog(guid,programName,id,attr,seek);
    }

    /**
     * This shorter overload passes only the guid and the seek value to the implementation.
     */
    public boolean updatetvdemandvideolog(String guid,int seek){
        if(iTVVideoLog==null){
            return false;
        }
        return iTVVideoLog.updatetvdemandvideolog(guid,seek);
    }
}
