/*
 * Describes one HTTP download: its source url, its open connection, a unique id and progress
 * counters that Downloader fills in during the transfer. A task joins a shared static set on
 * register() and leaves it on unregister(). Both lock that set, so it lists the downloads
 * currently in flight. Identity rests on the id alone, which comes from a process-wide counter.
 */
package app.download;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadTask {
	/**
	 * Starts at 1, and getAndIncrement gives each new task a distinct id even across threads.
	 */
	public static final AtomicInteger idCounter = new AtomicInteger(1);
	// 记录所有下载任务
    public static final HashSet<DownloadTask> activeTasks = new HashSet<DownloadTask>();

    /**
     * 下载地址
     */
    public final String url;
    /**
     * 连接对象
     */
    public final HttpURLConnection connection;
    /**
     * 此任务的唯一id
     */
    public final int id;
    /**
     * 文件大小
     */
    public long totalLength;
    /**
     * 已经传输的大小
     */
    public long bytesTransferred;
    /**
     * 任务创建时间
     */
    public final long startTime;
    
    public DownloadTask(String url, HttpURLConnection conn) {
        this.url = url;
        this.connection = conn;
        id = idCounter.getAndIncrement();
        startTime = System.currentTimeMillis();
    }
    
    /**
     * 从任务列表中删除此任务
     */
    public DownloadTask unregister() {
        synchronized (activeTasks) {
            activeTasks.remove(this);
        }

        return this;
    }
    
    /**
     * 添加任务到任务列表
     */
    public DownloadTask register() {
        synchronized (activeTasks) {
            activeTasks.add(this);
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DownloadTask other = (DownloadTask) obj;
        if (id != other.id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + id;
        return result;
    }
}
