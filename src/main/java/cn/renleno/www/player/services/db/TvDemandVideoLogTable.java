/*
 * Defines the tvdemandvideolog table: one row per video keyed by id, with name, poster, url, a
 * favourite flag, a playback position and create and modify stamps. It only supplies the create,
 * drop and column-listing SQL to BaseTable and has no data methods of its own.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class TvDemandVideoLogTable extends BaseTable {
    public static final String	tvdemandvideolog_name = "tvdemandvideolog";
    /**
     * The id != id predicate matches no row, so this query yields only the column layout.
     */
    public static final String  tvdemandvideolog_selectallfields = "select id, name, poster,url,isfavoriate, currentposition, createtime, modifytime from "+tvdemandvideolog_name+" where id != id";
    public static final String  tvdemandvideolog_create = "CREATE TABLE IF NOT EXISTS "+tvdemandvideolog_name+" (id varchar(50) primary key, name varchar(50), poster varchar(150),url varchar(150),isfavoriate integer, currentposition integer, createtime varchar(20), modifytime varchar(20) )";

    public static final String  tvdemandvideolog_drop = "DROP TABLE IF EXISTS "+tvdemandvideolog_name;

    /**
     * Nothing to set up, because the table's only state is its SQL strings.
     */
    @Override
    public void init() {

    }

    @Override
    public String getTableName() {
        return tvdemandvideolog_name;
    }

    @Override
    public String getTableCreateSql() {
        return tvdemandvideolog_create;
    }

    @Override
    public String getTableDropSql() {
        return tvdemandvideolog_drop;
    }

    @Override
    public String getSelectAllFields() {
        return tvdemandvideolog_selectallfields;
    }
}
