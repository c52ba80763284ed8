/*
 * Gathers everything read from one movie page into a single Serializable object, so it can be
 * passed on whole. Every field starts null or false and is filled through setters, and lists are
 * stored by reference. lines and episodes run in parallel: episodes.get(i) holds the episodes of
 * lines.get(i), so both must be set with the same size and order. loadFinish starts false and is
 * raised only by setLoadFinish(true), which lets callers tell apart a detail whose download groups
 * were not read yet.
 */
package com.dortevel.pianku.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A movie's page: info lines, intro, recommendations, play lines with their episodes (one list
 * per line, in line order) and download groups. loadFinish is true once the download part was read.
 */
public class MovieDetail implements Serializable {
    private String img;
    private String name;
    private String movieUrl;
    private String status;
    private String starring;
    private String category;
    private String area;
    private String time;
    private String score;
    private String intro;
    private List<Movie> recommend;
    /**
     * Play line names, index-matched to episodes; for example, lines ["A", "B"] needs an episodes
     * list of size 2 with A's episodes first.
     */
    private List<String> lines;
    /**
     * One inner list per play line, so episodes.get(1).get(0) is the first episode of the second
     * line.
     */
    private List<List<Episode>> episodes;
    private List<DownloadResource> downloadResources;
    private boolean loadFinish;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public void setMovieUrl(String movieUrl) {
        this.movieUrl = movieUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * starring has a setter but no getter; in this class only toString reads it.
     */
    public void setStarring(String starring) {
        this.starring = starring;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<Movie> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<Movie> recommend) {
        this.recommend = recommend;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public List<List<Episode>> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<List<Episode>> episodes) {
        this.episodes = episodes;
    }

    public List<DownloadResource> getDownloadResources() {
        return downloadResources;
    }

    public void setDownloadResources(List<DownloadResource> downloadResources) {
        this.downloadResources = downloadResources;
    }

    public boolean isLoadFinish() {
        return loadFinish;
    }

    public void setLoadFinish(boolean loadFinish) {
        this.loadFinish = loadFinish;
    }

    /**
     * Prints every field, with the lists printed through their own toString. Movie, Episode and
     * DownloadResource do not override toString, so their elements print as class name and hash.
     */
    @Override
    public String toString() {
        return "MovieDetail{" +
                "img='" + img + '\'' +
                ", name='" + name + '\'' +
                ", movieUrl='" + movieUrl + '\'' +
                ", status='" + status + '\'' +
                ", starring='" + starring + '\'' +
                ", category='" + category + '\'' +
                ", area='" + area + '\'' +
                ", time='" + time + '\'' +
                ", score='" + score + '\'' +
                ", intro='" + intro + '\'' +
                ", recommend=" + recommend +
                ", lines=" + lines +
                ", episodes=" + episodes +
                ", downloadResources=" + downloadResources +
                ", loadFinish=" + loadFinish +
                '}';
    }
}
