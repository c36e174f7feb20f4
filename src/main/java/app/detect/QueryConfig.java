package app.detect;

/**
 * Paging of a camera file-list query: count files starting at start.
 */
public class QueryConfig {

    /**
     * Files asked for per page, shared by every loader (64, the page of the MStar dir command).
     */
    public static int QUERY_FILE_PAGE_SIZE = 64;

    public int pageSize = QUERY_FILE_PAGE_SIZE;

    public int count;

    public int start;

    /**
     * The query for the page that starts at offset, pageSize files long.
     */
    public QueryConfig buildParams(int offset) {
        QueryConfig query = new QueryConfig();
        query.pageSize = pageSize;
        query.count = pageSize;
        query.start = offset;
        return query;
    }
}
