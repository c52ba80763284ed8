/*
 * Provides movie search against the site: suggestions come back as JSON from an ajax endpoint, and
 * full results are HTML pages parsed with Jsoup into a PageResult of Movie items. Each search can
 * also be logged to the API server. Every public method returns an Observable that does its
 * network and parsing work on the io scheduler and delivers on the Android main thread. Absolute
 * URLs passed through @Url override the API base URL that createService binds to, so site pages
 * and API calls share one Retrofit client.
 */
package com.dortevel.pianku.http.api;

import android.net.Uri;

import com.google.gson.Gson;
import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.DataEntry;
import com.dortevel.pianku.bean.ListResponse;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.PageResult;
import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.api.base.BaseApi;
import com.dortevel.pianku.util.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class SearchService extends BaseApi<SearchService.SearchEndpoint> {
    /**
     * 电影搜索建议
     */
    public Observable<List<DataEntry>> suggest(String query) {
        // Uri.encode percent-encodes the query, so spaces and non-ASCII text arrive as a single q
        // parameter.
        return createService().fetchUrl(AppConstants.baseUrl + "/s/ajax.php?q=" + Uri.encode(query))
                .flatMap(SearchService::toSuggestions)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource<List<DataEntry>> toSuggestions(final ResponseBody body) throws Throwable {
        // body.string() reads and closes the whole body, so it can be consumed only once. The JSON
        // is mapped to ListResponse, and only its data list is emitted.
        return Observable.just(new Gson().fromJson(body.string(), ListResponse.class).getData());
    }

    public Observable<PageResult<Movie>> searchMovies(String keyword, int page) {
        try {
            // The keyword is turned into path-safe text: "é" encodes to "%C3%A9" and becomes
            // "_C3_A9", and a space becomes "+". If encoding throws, the raw keyword is used
            // unchanged.
            keyword = URLEncoder.encode(keyword, "utf-8").replace("%", "_");
            // 编码后的百分号替换为下划线
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For page 2 this gives baseUrl + "/s/_C3_A9-2.html". The same string is later compared
        // with the pager's last link.
        String url = AppConstants.baseUrl + "/s/" + keyword + "-" + page + ".html";
        return fetchDocument(url)
                .flatMap(document -> toMovieList(url, document))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource<PageResult<Movie>> toMovieList(String url, Document document) throws Throwable {
        PageResult<Movie> data = new PageResult<Movie>();
        Element listContainer = document.selectFirst("secion.sr_lists");
        Elements elements = listContainer.selectFirst("ul").select("a");
        List<Movie> list = new ArrayList<Movie>();
        for (Element element : elements) {
            Movie movie = new Movie();
            movie.setUrl(AppConstants.baseUrl + element.attr("href"));
            movie.setName(element.selectFirst("h3").text());
            movie.setImg(element.selectFirst("img").attr("data-funlazy"));
            // Up to the first three paragraphs of the item's info block are joined with newlines.
            // Items for which StringUtil reports no paragraphs get no tags set.
            Elements tags = element.selectFirst("div.int").select("p");
            if (StringUtil.isNotEmpty(tags)) {
                String tagStr = tags.get(0).text();
                if (tags.size() > 1) {
                    tagStr += "\n" + tags.get(1).text();
                    if (tags.size() > 2)
                        tagStr += "\n" + tags.get(2).text();
                }
                movie.setTags(tagStr);
            }
            list.add(movie);
        }
        data.setResults(list);

        Element pager = listContainer.selectFirst("div.pages");
        if (pager != null) {
            Elements pages = pager.select("a");
            if (StringUtil.isNotEmpty(pages)) {
                Element end = pages.get(pages.size() - 1);
                String href = end.attr("href");
                // The last pager link points to the final page. When the requested URL already
                // ends with its href, for example on page 3 of 3, hasMore is false. Without a
                // pager, hasMore is left at whatever PageResult starts with.
                data.setHasMore(!url.endsWith(href));
            }
        }
        return Observable.just(data);
    }

    public Observable<ActionResult> logSearch(String keyword) {
        return createService().postSearchLog(keyword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    interface SearchEndpoint {
        @FormUrlEncoded
        @POST("search/log")
        Observable<ActionResult> postSearchLog(@Field("keyword") String keyword);

        @GET
        Observable<ResponseBody> fetchUrl(@Url String url);
    }
}
