/*
 * Maps an integer manager id to a shared Manager instance; only id 1 is mapped, to
 * FragmentManager, and any other id returns null.
 */
package cn.renleno.www.playercomponents.global;

import cn.renleno.www.playercomponents.global.base.Manager;
import cn.renleno.www.playercomponents.manager.FragmentManager;

public class ManagerProvider {
    public final static int FRAGMENTMANAGER = 1;


    public synchronized static Manager getManager(int managerid) {
        Manager manager = null;
        switch (managerid) {
            case FRAGMENTMANAGER:
                // Goes through Manager's class-name registry, so repeated calls return the same
                // cached instance.
                manager = Manager.getInstance(FragmentManager.class.getName());
                break;
        }
        return manager;
    }
}
