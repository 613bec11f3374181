/*
 * Defines the tvlivevideolog table: one row per live channel keyed by id, with name, icon, url, a
 * favourite flag and create and modify stamps, but no playback position. It only supplies its
 * create, drop and column-listing SQL to BaseTable.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class TvLiveVideoLogTable extends BaseTable {
    public static final String	tvlivevideolog_name = "tvlivevideolog";
    /**
     * The id != id predicate matches no row, so this query returns only the column layout.
     */
    public static final String  tvlivevideolog_selectallfields = "select id, name, icon, url, isfavoriate, createtime, modifytime from "+tvlivevideolog_name+" where id != id";
    public static final String  tvlivevideolog_create = "CREATE TABLE IF NOT EXISTS "+tvlivevideolog_name+" (id varchar(50) primary key, name varchar(50), icon varchar(150),url varchar(150),isfavoriate integer, createtime varchar(20), modifytime varchar(20) )";

    public static final String  tvlivevideolog_drop = "DROP TABLE IF EXISTS "+tvlivevideolog_name;

    @Override
    public void init() {

    }

    @Override
    public String getTableName() {
        return tvlivevideolog_name;
    }

    @Override
    public String getTableCreateSql() {
        return tvlivevideolog_create;
    }

    @Override
    public String getTableDropSql() {
        return tvlivevideolog_drop;
    }

    @Override
    public String getSelectAllFields() {
        return tvlivevideolog_selectallfields;
    }
}
