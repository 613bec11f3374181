/*
 * Synchronized FIFO of pending actions whose add variants decide, by exact runtime class, whether
 * a new action joins, replaces others or is dropped. get peeks at the head without removing it, so
 * the same action comes back on every get until someone calls remove.
 */
package cn.renleno.www.player.service.routines.actions;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActionPool implements IActionPool {

    private String name;
    private LinkedList<IAction> actions;

    public ActionPool(String name) {
        this.name = "";
        actions = new LinkedList<>();

        this.name = name;
    }

    @Override
    public synchronized void add(IAction action) {
        actions.add(action);
    }

    @Override
    public synchronized void addIfNonExists(IAction action) {
        // Matches by getClass equality, so an instance of a subclass does not count as the same
        // kind.
        if (count(action.getClass()) == 0) {
            actions.add(action);
        }
    }

    @Override
    public synchronized void addReplace(IAction action) {
        // After this, exactly one action of this class is queued, at the tail.
        if (count(action.getClass()) > 0) {
            removeByClass(action.getClass());
        }
        actions.add(action);
    }

    @Override
    public synchronized void addFirstIfNonExists(IAction action) {
        // Unlike addIfNonExists, this puts the action at the head, so the next get returns it.
        if (count(action.getClass()) == 0) {
            actions.addFirst(action);
        }
    }

    @Override
    public synchronized IAction get() {
        int count = actions.size();
        if (count > 0) {
            return actions.peek();
        }
        return null;
    }

    @Override
    public synchronized void remove(IAction action) {
        actions.remove(action);
    }

    @Override
    public synchronized void clear() {
        actions.clear();
    }

    @Override
    public String getName() {
        return name;
    }

    private int count(Class<?> clazz) {
        int ret = 0;
        for (IAction action : actions) {
            if (action.getClass() == clazz) {
                ret++;
            }
        }
        return ret;
    }

    private void removeByClass(Class<?> clazz) {
        // Matches are collected first and removed afterwards, because removing from the LinkedList
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<IAction> acs = new ArrayList<>();
        for (IAction action : actions) {
            if (action.getClass() == clazz) {
                acs.add(action);
            }
        }
        for (IAction ac : acs) {
            actions.remove(ac);
        }
    }
}
