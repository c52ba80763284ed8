/*
 * Adds watch-history records and manages collections over Retrofit, and separately turns an
 * already-fetched page's HTML into a partial MovieDetail with jsoup. Because HistoryService
 * extends MovieService, the single service from createService carries both the history POST and
 * the inherited collect endpoints. Every public method returns an Observable that works on the IO
 * scheduler and delivers on the Android main thread.
 */
package com.dortevel.pianku.http.api;

import com.dortevel.pianku.bean.ActionResult;
import com.dortevel.pianku.bean.CollectState;
import com.dortevel.pianku.bean.Episode;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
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

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 历史记录，收藏操作
 */
public class HistoryApi extends BaseApi<HistoryApi.HistoryService> {

    /**
     * Inheriting MovieService is what lets checkCollected, addCollect and removeCollect call
     * isCollected, addCollectRecord and deleteCollectRecord on this service.
     */
    interface HistoryService extends MovieApi.MovieService {
        /**
         * FormUrlEncoded sends the five Field values as a form body, which Retrofit requires for
         * Field parameters.
         */
        @FormUrlEncoded
        @POST("account/history")
        Observable<ActionResult> addHistoryRecord(@Field("title") String title, @Field("cover") String cover, @Field("url") String url, @Field("playTitle") String playTitle, @Field("playUrl") String playUrl);
    }

    public Observable<ActionResult> addHistory(String title, String cover, String url, String playTitle, String playUrl) {
        return createService().addHistoryRecord(title, cover, url, playTitle, playUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CollectState> checkCollected(String url) {
        return createService().isCollected(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ActionResult> addCollect(String title, String cover, String url) {
        return createService().addCollectRecord(title, cover, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ActionResult> removeCollect(String url) {
        return createService().deleteCollectRecord(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only recommendations, episodes and line names are filled; every other MovieDetail field
     * stays unset. Parsing inside flatMap keeps the work on the IO scheduler at subscription time.
     */
    public Observable<MovieDetail> fetchHistoryDetail(String html) {
        // A jsoup or selector failure thrown inside either flatMap reaches the subscriber as
        // onError rather than being thrown to the caller.
        return Observable.just(html)
                .flatMap(HistoryApi::loadDocument)
                .flatMap(HistoryApi::parseHistoryDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource<Document> loadDocument(String html) throws Throwable {
        return Observable.just(org.jsoup.Jsoup.parse(html));
    }

    private static ObservableSource parseHistoryDetail(Document document) throws Throwable {
        MovieDetail result = new MovieDetail();
        // Requires a main element: if the page has none, main is null and the next line throws,
        // failing the stream.
        Element main = document.selectFirst("main");
        Element ul = main.selectFirst("ul.pic-list");
        List<Movie> recommend = new ArrayList<>();
        // Without ul.pic-list the recommendation list is still set, just empty. Each anchor inside
        // it must contain an img and a p, or the loop throws.
        if (ul != null) {
            Elements elements = ul.select("a");
            if (StringUtil.isNotEmpty(elements)) {
                Movie movie;
                Element img;
                for (Element element : elements) {
                    movie = new Movie();
                    img = element.selectFirst("img");
                    // The cover URL comes from the lazy-load attribute data-funlazy, not src.
                    movie.setImg(img.attr("data-funlazy"));
                    movie.setName(img.attr("alt"));
                    movie.setTags(element.selectFirst("p").text());
                    movie.setUrl(AppConstants.baseUrl + element.attr("href"));
                    recommend.add(movie);
                }
            }
        }
        result.setRecommend(recommend);
        // All h2 elements under main are taken and later matched to ul.player blocks purely by
        // position.
        Elements h2s = main.select("h2");
        Elements uls = main.select("ul.player");
        List<List<Episode>> episodes = new ArrayList<>();
        // When there are no ul.player blocks, neither episodes nor lines are set on the result.
        if (StringUtil.isNotEmpty(uls)) {
            for (Element element : uls) {
                List<Episode> items = new ArrayList<>();
                Elements as = element.select("a");
                Episode item;
                for (Element a : as) {
                    item = new Episode();
                    item.setName(a.text());
                    item.setUrl(AppConstants.baseUrl + a.attr("href"));
                    items.add(item);
                }
                episodes.add(items);
            }
            result.setEpisodes(episodes);
            // Lines hold one name per episode group, up to the shorter of the two lists: 3 player
            // blocks and 2 h2 give 2 line names, leaving the third group unnamed.
            if (episodes.size() > 0 && StringUtil.isNotEmpty(h2s)) {
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < episodes.size() && i < h2s.size(); i++) {
                    lines.add(h2s.get(i).ownText());
                }
                result.setLines(lines);
            }
        }

        return Observable.just(result);
    }

}
