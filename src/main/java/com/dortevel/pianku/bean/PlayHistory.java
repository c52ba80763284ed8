/*
 * The empty constructor leaves link null and both times at 0; the three-argument constructor sets
 * all fields at once. duration and total are two millisecond values kept side by side for the same
 * link.
 */
package com.dortevel.pianku.bean;

/**
 * Stored playback position of one episode page (greenDAO entity of PlayHistoryDao), in ms.
 */
public class PlayHistory {
    private String link;
    private long duration;
    private long total;

    public PlayHistory() {
    }

    public PlayHistory(String link, long duration, long total) {
        this.link = link;
        this.duration = duration;
        this.total = total;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
