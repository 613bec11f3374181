/*
 * Loads three native libraries once, when this class or any subclass is first initialised. Each
 * load is attempted independently and its failure is logged; an Error is thrown only if none of
 * the three loads.
 */
package com.weltarix.processor;

import android.util.Log;

public class LibraryLoader {
    private static String TAG = "LibraryLoader";
    static {
        boolean bInit = false;
        try{
            System.loadLibrary("EnFaceProc");
            bInit = true;
        }
        catch(Error e){
            Log.d(TAG, e.getMessage());
        }
        try{
            System.loadLibrary("MatchImageProc");
            bInit = true;
        }
        catch(Error e){
            Log.d(TAG, e.getMessage());
        }
        try {
            System.loadLibrary("EnAllProc");
            bInit = true;
        }
        catch(Error e){
            Log.d(TAG, e.getMessage());
        }
        if(!bInit){
            throw new Error("find library libEnFaceProc.so,libMatchImageProc.so and EnAllProc null!");
        }
    }

}
