/*
 * Describes the player_attribute table to the BaseTable code: its name and the SQL that creates
 * it, drops it and lists its columns. init does no setup work.
 */
package cn.renleno.www.player.services.db;

import cn.renleno.www.player.services.db.core.BaseTable;

public class PlayerAttributeTable extends BaseTable{

    public final static String player_attribute_name = "player_attribute";
    
    /**
     * Every column, including the id primary key and createtime, is stored as text.
     */
    public final static String player_attribute_create = "CREATE TABLE IF NOT EXISTS player_attribute (id varchar(50) primary key, deviceid varchar(50), name varchar(100), value varchar(100), remark varchar(50), createtime varchar(20) )";
    		
    /**
     * The condition id != id is never true, so this query returns the table's column set with no
     * rows.
     */
    public final static String player_attribute_selectallfields = "select id,deviceid, name, value,remark, createtime from player_attribute where id != id";
    public final static String player_attribute_drop = "DROP TABLE IF EXISTS player_attribute";

    public final static String IS_NURSING_KEY = "is_nursing";


    @Override
    public String getTableName() {
        return player_attribute_name;
    }

    @Override
    public String getTableCreateSql() {
        return player_attribute_create;
    }

    @Override
    public void init(){
        ;
    }

    @Override
    public String getTableDropSql() {
        return player_attribute_drop;
    }

    @Override
    public String getSelectAllFields() {
        return player_attribute_selectallfields;
    }

}
