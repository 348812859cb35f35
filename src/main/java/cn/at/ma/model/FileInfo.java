/*
 * Plain record of public fields describing one file; nothing here sets or checks them.
 */
package cn.at.ma.model;

public final class FileInfo {
    public String name;
    public int type;
    public String path;
    public String url;
    public String description;
    public String md5;
    public long size;
}
