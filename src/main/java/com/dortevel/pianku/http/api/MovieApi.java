/*
 * Fetches and scrapes the site's movie pages with jsoup, and wraps the account collect endpoints
 * in Retrofit calls. fetchDetail parses detail-page HTML supplied by the caller. The filter
 * methods build a listing URL, download it through fetchDocument, and parse the filter options,
 * one page of movies and a has-more flag. Every public method returns an Observable that does its
 * work on the IO scheduler and delivers on the Android main thread. Any missing required element
 * makes a parser throw, which the stream reports as onError.
 */
package com.dortevel.pianku.http.api;

import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.Category;
import com.dortevel.pianku.bean.CategoryDetail;
import com.dortevel.pianku.bean.CollectState;
import com.dortevel.pianku.bean.DownloadResource;
import com.dortevel.pianku.bean.Episode;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.bean.PageResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.util.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 电影数据，收藏操作
 */
public class MovieApi extends BaseApi<MovieApi.MovieService> {

    /**
     * HistoryApi's service extends this interface, so changing these signatures changes that class
     * too.
     */
    interface MovieService {
        @GET("account/isCollect")
        Observable<CollectState> isCollected(@Query("url") String url);

        @DELETE("account/collect")
        Observable<ActionResult> deleteCollectRecord(@Query("url") String url);

        /**
         * Form encoding is needed because Retrofit only accepts Field parameters on a
         * FormUrlEncoded request.
         */
        @FormUrlEncoded
        @POST("account/collect")
        Observable<ActionResult> addCollectRecord(@Field("title") String title, @Field("cover") String cover, @Field("url") String url);
    }

    public Observable<ActionResult> addCollect(String title, String cover, String url) {
        return createService().addCollectRecord(title, cover, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }






    public Observable<CollectState> fetchCollectState(String url) {
        return createService().isCollected(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ActionResult> removeCollect(String url) {
        return createService().deleteCollectRecord(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The page is parsed from html, while url is only stored as the movie URL on the result.
     * Parsing inside flatMap defers the work to subscription time, on the IO scheduler, instead of
     * call time.
     */
    public Observable<MovieDetail> fetchDetail(String url, String html) {
        return Observable.just(html)
                .flatMap(MovieApi::loadDocument)
                .flatMap(document -> parseDetail(url, document))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource<Document> loadDocument(String html) throws Throwable {
        return Observable.just(org.jsoup.Jsoup.parse(html));
    }

    private static ObservableSource parseDetail(String url, Document document) throws Throwable {
        MovieDetail result = new MovieDetail();
        // The page must have main, div.img with an img, div.content-rt with an h1, at least four p
        // elements and secion.movie-introduce. Any missing piece throws and fails the stream.
        Element main = document.selectFirst("main");
        Element div = main.selectFirst("div.img");
        Element cover = div.selectFirst("img");
        result.setImg(cover.attr("src"));
        div = main.selectFirst("div.content-rt");
        result.setName(div.selectFirst("h1").text());
        Elements pElements = div.select("p");
        result.setMovieUrl(url);
        // The p elements are read by position: status, starring, category and area always, then
        // time and score only if present. With five p elements, time is set from the fifth and
        // score stays unset.
        int index = 0;
        result.setStatus(pElements.get(index++).text());
        result.setStarring(pElements.get(index++).text());
        result.setCategory(pElements.get(index++).text());
        result.setArea(pElements.get(index++).text());
        if (pElements.size() > index) {
            result.setTime(pElements.get(index++).text());
        }
        if (pElements.size() > index) {
            result.setScore(pElements.get(index++).text());
        }
        Element intro = main.selectFirst("secion.movie-introduce");
        result.setIntro(intro.text());

        List<Movie> recommend = new ArrayList<>();
        // Recommendations are optional, and without ul.pic-list an empty list is still set. Each
        // anchor that is present must hold an img and a p.
        Element ul = main.selectFirst("ul.pic-list");
        if (ul != null) {
            Elements a = ul.select("a");
            if (StringUtil.isNotEmpty(a)) {
                for (Element element : a) {
                    Movie item = new Movie();
                    Element img = element.selectFirst("img");
                    item.setImg(img.attr("data-funlazy"));
                    item.setName(img.attr("alt"));
                    item.setTags(element.selectFirst("p").text());
                    item.setUrl(AppConstants.baseUrl + element.attr("href"));
                    recommend.add(item);
                }
            }
        }
        result.setRecommend(recommend);
        // Without secion#url, none of episodes, lines, download resources or the loadFinish flag
        // is set.
        Element secion = main.selectFirst("secion#url");
        if (secion != null) {
            Element lineSelect = secion.selectFirst("select.py-tabs");
            Elements lineOptions = null;
            if (lineSelect != null) {
                lineOptions = lineSelect.select("option");
            }
            // Each ul.player becomes one episode group, and the options of select.py-tabs name the
            // groups by position.
            Elements players = secion.select("ul.player");
            List<List<Episode>> episodes = new ArrayList<>();
            for (Element element : players) {
                Elements a = element.select("a");
                List<Episode> list = new ArrayList<>();
                for (Element e : a) {
                    Episode episode = new Episode();
                    episode.setName(e.text());
                    episode.setUrl(AppConstants.baseUrl + e.attr("href"));
                    list.add(episode);
                }
                episodes.add(list);
            }
            // Line names stop at the shorter list: 2 player groups and 3 options give 2 names.
            // With no select.py-tabs, lines stay unset while episodes are still stored.
            if (episodes.size() > 0 && lineOptions != null) {
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < episodes.size() && i < lineOptions.size(); i++) {
                    lines.add(lineOptions.get(i).text());
                }
                result.setLines(lines);
            }
            result.setEpisodes(episodes);
            Element row = secion.select("div.row").first();
            if (row != null) {
                // loadFinish is set true only when a div.row exists, before its contents are
                // parsed.
                result.setLoadFinish(true);
                Elements groupLists = row.select("ul.lip");
                Elements headings = row.select("h2");
                List<DownloadResource> list = new ArrayList<>();
                // index is reused from the p parsing and reset here. Each h2 is paired with the
                // ul.lip at the same position, so there must be at least as many ul.lip as h2 or
                // get throws; extra ul.lip are ignored.
                for (index = 0; index < headings.size(); index++) {
                    DownloadResource item = new DownloadResource();
                    item.setType(headings.get(index).text());
                    List<DownloadResource.DownloadResourceItem> entries = new ArrayList<>();
                    Elements li = groupLists.get(index).select("li");
                    DownloadResource.DownloadResourceItem source;
                    for (Element element : li) {
                        source = new DownloadResource.DownloadResourceItem();
                        Element link = element.selectFirst("a");
                        source.setName(link.attr("title"));
                        source.setUrl(link.attr("href"));
                        source.setLink(link.text());
                        // ownText gives the li's own text without the anchor text, which is stored
                        // separately as link.
                        source.setSize(element.ownText());
                        entries.add(source);
                    }
                    item.setItems(entries);
                    list.add(item);
                }
                result.setDownloadResources(list);
            }
        }
        return Observable.just(result);
    }


    /**
     * 电影列表筛选
     *
     * @param page     页数
     * @param category 分类
     * @param year     年代
     * @param area     地区
     * @param language 语言
     */
    public Observable<CategoryDetail> filterMovies(int page, Category category, Category year, Category area, Category language) {
        return fetchFilteredList("mv", page, category, year, area, language);
    }

    /**
     * filterTv and filterAnime differ from filterMovies only in the path segment passed to
     * fetchFilteredList.
     */
    public Observable<CategoryDetail> filterTv(int page, Category category, Category year, Category area, Category language) {
        return fetchFilteredList("tv", page, category, year, area, language);
    }

    public Observable<CategoryDetail> filterAnime(int page, Category category, Category year, Category area, Category language) {
        return fetchFilteredList("ac", page, category, year, area, language);
    }

    private Observable<CategoryDetail> fetchFilteredList(final String listType, int page, Category category, Category year, Category area, Category language) {
        // The path is the list type followed by a dash-separated filter slug: the category, year,
        // area and language keys, then the page number.
        String categoryUrl = AppConstants.baseUrl + "/" + listType + "/";
        // With every filter null, the slug is six dashes and the page, so page 2 of mv is baseUrl
        // + /mv/------2.html. This equals the else branch's output when all keys are empty.
        if (category == null && year == null && area == null && language == null) {
            categoryUrl += "------" + page + ".html";
        } else {
            // A null filter or one with an empty key leaves its slot blank. Category key 5 alone
            // with page 1 gives 5------1.html: the key, three single dashes, then --- before the
            // page.
            categoryUrl += (category != null && StringUtil.isNotEmpty(category.getKey()) ? category.getKey() : "") + "-";
            categoryUrl += (year != null && StringUtil.isNotEmpty(year.getKey()) ? year.getKey() : "") + "-";
            categoryUrl += (area != null && StringUtil.isNotEmpty(area.getKey()) ? area.getKey() : "") + "-";
            categoryUrl += (language != null && StringUtil.isNotEmpty(language.getKey()) ? language.getKey() : "") + "---" + page + ".html";
        }
        // url is copied into an effectively final variable because categoryUrl is reassigned and
        // the lambda below needs it to compute hasMore.
        final String url = categoryUrl;
        return fetchDocument(categoryUrl)
                .flatMap(document -> parseFilterList(url, document))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource parseFilterList(final String url, Document document) throws Throwable {
        Element main = document.selectFirst("main");
        // Each dl in div.list-box is one filter row. The first four map to categories, years,
        // areas and languages in that order, and any further rows are parsed but dropped.
        Elements filterRows = main.select("div.list-box").select("dl");
        CategoryDetail detail = new CategoryDetail();
        for (int i = 0; i < filterRows.size(); i++) {
            List<Category> list = new ArrayList<>();
            Elements spans = filterRows.get(i).select("span");
            for (Element element : spans) {
                Category item = new Category();
                // Spans whose text contains either marker string are left out of the option list.
                if (element.text().contains("多选") || element.text().contains(">>")) {
                    continue;
                }
                item.setName(element.text());
                // The option key is the span's data-a attribute, which fetchFilteredList later
                // places into the URL slug through getKey.
                item.setKey(element.attr("data-a"));
                list.add(item);
            }
            if (i == 0) {
                detail.setCategories(list);
            } else if (i == 1) {
                detail.setYears(list);
            } else if (i == 2) {
                detail.setAreas(list);
            } else if (i == 3) {
                detail.setLanguages(list);
            }
        }
        PageResult<Movie> pageResult = new PageResult<>();
        List<Movie> list = new ArrayList<>();
        // Unlike the detail recommendations, each listing anchor must also hold span.s1 and
        // span.s2, or the loop throws.
        Element ul = main.selectFirst("ul.pic-list");
        if (ul != null) {
            Elements a = ul.select("a");
            if (StringUtil.isNotEmpty(a)) {
                for (Element element : a) {
                    Movie item = new Movie();
                    Element img = element.selectFirst("img");
                    item.setImg(img.attr("data-funlazy"));
                    item.setName(img.attr("alt"));
                    item.setTags(element.selectFirst("p").text());
                    item.setQuality(element.selectFirst("span.s1").ownText());
                    item.setScore(element.selectFirst("span.s2").ownText());
                    item.setUrl(AppConstants.baseUrl + element.attr("href"));
                    list.add(item);
                }
            }
        }
        Element pager = main.selectFirst("div.pages");
        if (pager != null) {
            Elements a = pager.select("a");
            if (StringUtil.isNotEmpty(a)) {
                // hasMore is false when the requested URL ends with the last pager link's href,
                // meaning that link points at the page just loaded. A url ending /mv/------3.html
                // with a last href of /mv/------3.html gives false. With no pager or no links,
                // hasMore is left unset.
                pageResult.setHasMore(!url.endsWith(a.get(a.size() - 1).attr("href")));
            }
        }
        pageResult.setResults(list);
        detail.setItems(pageResult);

        return Observable.just(detail);
    }


}
