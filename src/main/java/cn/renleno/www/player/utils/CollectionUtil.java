/*
 * Two list helpers: subList trims a list to at most a given length, and filter collects the
 * elements a CollectionFilter accepts, keeping their order.
 */
package cn.renleno.www.player.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil<T> {

    public static List subList(List list,int length){
        if (list == null
                || list.size() == 0
                || list.size() <= length
                || length <= 0){
            // Returns the same list object, not a copy, when there is nothing to trim; a length of
            // 0 or less also returns the whole list, not an empty one.
            return list;
        }

        // List.subList gives a view backed by list: size 5 with length 3 yields elements 0 to 2,
        // and changes made through the view reach the original.
        return list.subList(0,length);
    }

    public interface CollectionFilter<T>{
        boolean filter(T t);
    }

    public static <T> List<T> filter(List<T> list, CollectionFilter<T> collectionFilter){
        List<T> filterList = new ArrayList<>();
        // A null list gives an empty new list; collectionFilter is called once per element and
        // must be non-null when the list has elements.
        if (list != null){
            for (int i=0;i<list.size();i++){
                T t = list.get(i);
                if (collectionFilter.filter(t)){
                    filterList.add(t);
                }
            }
        }
        return filterList;
    }
}
