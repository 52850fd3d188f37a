/*
 * Holds the values of one cache row in memory, with non-null defaults so a hand-built entry can be
 * inserted without setting every field. Setter and getter names differ: setTimestamp fills
 * getTime, and setApiData fills getData.
 */
package velverix.context.db;

/**
 * One row of a CacheDatabase table.
 */
public class CacheEntry {
    /**
     * Must name a CacheDatabase table before insert; query fills it in.
     */
    private String tableName = "";
    private long time = 0;
    private String type = "";
    private String data = "";
    private int urlType = 0;
    private int apiType = 0;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getTime() {
        return time;
    }

    public void setTimestamp(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setApiData(String data) {
        this.data = data;
    }

    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public int getApiType() {
        return apiType;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }
}
