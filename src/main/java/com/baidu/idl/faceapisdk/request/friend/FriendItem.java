/*
 * Holds one friend record, used both as a request body and as a row of a local SQL table whose
 * name, schema and column keys are the static strings.
 */
package com.baidu.idl.faceapisdk.request.friend;

public class FriendItem {
    public static String TABLE_NAME = "Friend";
    /**
     * The column names in this schema must stay equal to the KEY_ strings below, and id is the
     * table's integer primary key.
     */
    public static String CREATE_TABLE = "create table if not exists " + TABLE_NAME + "(id integer primary key," +
                "uid varchar,username varchar,imageurl varchar)";
    public static String KEY_ID = "id";
    public static String KEY_USERID = "uid";
    public static String KEY_USERNAME = "username";
    public static String KEY_URL = "imageurl";
    
    
    /**
     * Row id in the local table; toString leaves it out.
     */
    public int id;
    
    public String uid ;
    public String username;
    public String imageurl ;  

    @Override
    public String toString() {
        return "FriendItem [uid=" + uid + ", username=" + username + ", imageurl=" + imageurl + "]";
    }
  
    
}
