/*
 * Checks that the page parsers behind HomeApi, MovieApi, SearchService and HistoryApi turn HTML
 * served by TestEnv's site server into the app's beans. setUp starts TestEnv before every test and
 * keeps the site's base URL, so expected links and images can be written as absolute URLs. Each
 * test calls an API method that returns an Observable and blocks on it through await, which polls
 * TestEnv.waitFor until an item or an error has arrived. Some cases pass hand-written HTML
 * straight to fetchDetail or fetchHistoryDetail to pin down how short pages and mismatched line
 * headings are read.
 */
package com.dortevel.pianku.http.api;

import com.dortevel.pianku.TestEnv;
import com.dortevel.pianku.bean.BannerItem;
import com.dortevel.pianku.bean.Category;
import com.dortevel.pianku.bean.CategoryDetail;
import com.dortevel.pianku.bean.DownloadResource;
import com.dortevel.pianku.bean.HomeData;
import com.dortevel.pianku.bean.HomeSection;
import com.dortevel.pianku.bean.Movie;
import com.dortevel.pianku.bean.MovieDetail;
import com.dortevel.pianku.bean.PageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jsoup parsers on pages of the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * Base URL of the site server; expected URLs are built from it, so each assertion also checks
     * that relative hrefs and srcs were resolved against the page.
     */
    String site;

    @Before
    public void setUp() throws IOException {
        TestEnv.start();
        site = TestEnv.site.url();
    }

    @Test
    public void homeGivesBannersAndSectionHeadersEachFollowedByItsMovies() {
        HomeData home = await(new HomeApi().fetchHome());
        assertEquals(5, home.getBanners().size());
        BannerItem banner = home.getBanners().get(0);
        assertEquals(Arrays.asList("秘密森林之谜", site + "/tv/20.html", site + "/img/20.png"), Arrays.asList(banner.getName(), banner.getUrl(), banner.getImg()));
        // Headers and movies share one flat list: 21 entries with headers at 0, 7 and 14 means
        // three sections of one header followed by six movies each.
        assertEquals(21, home.getItems().size());
        assertEquals("热门电影", ((HomeSection) home.getItems().get(0)).getName());
        assertEquals("热播剧集", ((HomeSection) home.getItems().get(7)).getName());
        assertEquals("人气动漫", ((HomeSection) home.getItems().get(14)).getName());
        Movie first = (Movie) home.getItems().get(1);
        assertEquals(Arrays.asList("风起南洋", site + "/mv/2.html", site + "/img/2.png", "HD国语", "8.6", "剧情 / 历史"),
                Arrays.asList(first.getName(), first.getUrl(), first.getImg(), first.getQuality(), first.getScore(), first.getTags()));
    }

    @Test
    public void filterRowsSkipMultiSelectAndPagesFollowTheSevenSlotUrl() {
        MovieApi api = new MovieApi();
        // Null for all four filters asks for the unfiltered first page.
        CategoryDetail all = await(api.filterMovies(1, null, null, null, null));
        assertEquals(Arrays.asList("全部", "动作", "剧情", "喜剧", "科幻", "悬疑", "爱情"), names(all.getCategories()));
        assertEquals("", all.getCategories().get(0).getKey());
        Movie first = all.getItems().getResults().get(0);
        assertEquals(Arrays.asList("笑傲人间", site + "/mv/3.html", "TC", "6.9"), Arrays.asList(first.getName(), first.getUrl(), first.getQuality(), first.getScore()));
        // Page 1 reports more pages and page 2, the last one, does not.
        assertTrue(all.getItems().hasMore());
        PageResult<Movie> last = await(api.filterMovies(2, null, null, null, null)).getItems();
        assertFalse(last.hasMore());

        // The first category is the unrestricted one and the fourth year entry is the one this
        // test names y2021; together they narrow the list to two movies on a single page.
        Category any = all.getCategories().get(0), y2021 = all.getYears().get(3);
        PageResult<Movie> year = await(api.filterMovies(1, any, y2021, null, null)).getItems();
        assertEquals(Arrays.asList("风起南洋", "春日来信"), movieNames(year.getResults()));
        assertFalse(year.hasMore());

        CategoryDetail anime = await(api.filterAnime(1, null, null, null, null));
        assertEquals(Arrays.asList("全部", "热血", "搞笑", "冒险", "治愈"), names(anime.getCategories()));
        // Arguments go page, category, year, area, then a fifth left null; here the second
        // category and the second area are combined, yielding two titles.
        PageResult<Movie> hotJapan = await(api.filterAnime(1, anime.getCategories().get(1), null, anime.getAreas().get(1), null)).getItems();
        assertEquals(Arrays.asList("星之守护者", "机甲纪元"), movieNames(hotJapan.getResults()));
        assertEquals("迷雾追踪", await(api.filterTv(1, null, null, null, null)).getItems().getResults().get(0).getName());
    }

    @Test
    public void searchEncodesTheKeywordAndPagesByThePager() {
        SearchService search = new SearchService();
        // The keyword is non-ASCII, so it has to be percent-encoded in the search URL for the
        // server to match it.
        PageResult<Movie> first = await(search.searchMovies("日本", 1));
        assertTrue(first.hasMore());
        Movie movie = first.getResults().get(0);
        // Search results carry several info lines in tags, joined with newlines, instead of the
        // short tag text of list cards.
        assertEquals(Arrays.asList("第七频率", site + "/mv/8.html", site + "/img/8.png", "类型：科幻 / 2022\n地区：日本 / 语言：日语\n主演：山田健一 佐藤美咲"),
                Arrays.asList(movie.getName(), movie.getUrl(), movie.getImg(), movie.getTags()));
        PageResult<Movie> second = await(search.searchMovies("日本", 2));
        assertEquals(Arrays.asList("机甲纪元"), movieNames(second.getResults()));
        assertFalse(second.hasMore());
    }

    @Test
    public void detailReadsInfoLinesByPositionLinesEpisodesAndDownloadGroups() {
        MovieApi api = new MovieApi();
        String url = site + "/mv/1.html";
        // fetchDetail takes the page URL and its HTML separately; the HTML is fetched first with
        // blockingFirst on the test thread and re-serialised through html().
        MovieDetail detail = await(api.fetchDetail(url, api.fetchDocument(url).blockingFirst().html()));
        // Info lines keep their label prefixes as the page prints them, one field per line.
        assertEquals(Arrays.asList("长夜破晓", site + "/img/1.png", url, "状态：HD", "类型：动作 / 犯罪", "地区：大陆 / 国语", "年份：2022", "评分：8.1"),
                Arrays.asList(detail.getName(), detail.getImg(), detail.getMovieUrl(), detail.getStatus(), detail.getCategory(),
                        detail.getArea(), detail.getTime(), detail.getScore()));
        assertEquals("孤岛行动", detail.getRecommend().get(0).getName());
        assertEquals(Arrays.asList("高清线路", "极速线路"), detail.getLines());
        // Episodes are indexed by line, then by episode: [1][0] is the first episode of the second
        // line.
        assertEquals(site + "/play/1-2-1.html", detail.getEpisodes().get(1).get(0).getUrl());
        assertTrue(detail.isLoadFinish());
        List<DownloadResource> groups = detail.getDownloadResources();
        assertEquals(Arrays.asList("磁力链接", "BT下载"), Arrays.asList(groups.get(0).getType(), groups.get(1).getType()));
        assertEquals(2, groups.get(0).getItems().size());
        DownloadResource.DownloadResourceItem bt = groups.get(1).getItems().get(0);
        // The download item's URL stays relative, unlike cover, movie and episode URLs, which come
        // back absolute.
        assertEquals(Arrays.asList("长夜破晓 HD", "/dl/1-2-1.html"), Arrays.asList(bt.getName(), bt.getUrl()));

        MovieDetail partial = await(api.fetchDetail(url, "<main><div class=\"img\"><img src=\"c.png\"></div><div class=\"content-rt\"><h1>片</h1>"
                + "<p>状态</p><p>主演</p><p>类型</p><p>地区</p></div><secion class=\"movie-introduce\">简介</secion></main>"));
        // Info lines are read by position as status, actors, category, area, so the fourth
        // paragraph lands in area while year and score, which would follow, stay null; with no
        // episode section, episodes stays null as well.
        assertEquals(Arrays.asList("地区", null, null, null), Arrays.asList(partial.getArea(), partial.getTime(), partial.getScore(), partial.getEpisodes()));
        // isLoadFinish stays false for this page, and recommend comes back as an empty list rather
        // than null.
        assertFalse(partial.isLoadFinish());
        assertTrue(partial.getRecommend().isEmpty());
    }

    @Test
    public void playPageLinesAreMatchedToPlayersByPosition() {
        String html = new HistoryApi().fetchDocument(site + "/play/13-2-3.html").blockingFirst().html();
        // fetchHistoryDetail takes only the HTML, yet episode URLs still come back absolute.
        MovieDetail play = await(new HistoryApi().fetchHistoryDetail(html));
        // Two line names pair with two player lists by position: 24 episodes under the first and
        // 22 under the second.
        assertEquals(Arrays.asList("量子资源", "无尽资源"), play.getLines());
        assertEquals(Arrays.asList(24, 22), Arrays.asList(play.getEpisodes().get(0).size(), play.getEpisodes().get(1).size()));
        assertEquals("第03集", play.getEpisodes().get(1).get(2).getName());
        assertEquals(site + "/play/13-2-3.html", play.getEpisodes().get(1).get(2).getUrl());
        assertEquals(6, play.getRecommend().size());

        String players = "<ul class=\"player\"><li><a href=\"/play/9-1-1.html\">正片</a></li></ul><ul class=\"player\"><li><a href=\"/play/9-2-1.html\">正片</a></li></ul>";
        // With one h2 heading for two lists, lines keeps the single name while episodes keeps both
        // lists, so extra lists are not dropped.
        MovieDetail oneHeading = await(new HistoryApi().fetchHistoryDetail("<main><h2>线路一</h2>" + players + "</main>"));
        assertEquals(Arrays.asList("线路一"), oneHeading.getLines());
        assertEquals(2, oneHeading.getEpisodes().size());
        // The same mismatch through MovieApi's detail parser, with the line name given as the only
        // option of a select inside the url section.
        MovieDetail oneOption = await(new MovieApi().fetchDetail(site + "/mv/9.html", "<main><div class=\"img\"><img src=\"c.png\"></div><div class=\"content-rt\"><h1>片</h1>"
                + "<p>状态</p><p>主演</p><p>类型</p><p>地区</p></div><secion class=\"movie-introduce\">简介</secion><secion id=\"url\"><select class=\"py-tabs\"><option>线路一</option></select>" + players + "</secion></main>"));
        assertEquals(Arrays.asList("线路一"), oneOption.getLines());
        assertEquals(2, oneOption.getEpisodes().size());
    }

    /** The first value of an Observable that is observed on the main thread; its error fails the test. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Observable<T> observable) {
        // Holds whichever signal arrives, an item or the error; both go through set, so a later
        // signal overwrites an earlier one.
        AtomicReference<Object> value = new AtomicReference<>();
        observable.subscribe(value::set, value::set);
        // RxJava never emits null, so a non-null reference means a signal has arrived.
        TestEnv.waitFor("a parsed page", () -> value.get() != null);
        // An error becomes an AssertionError whose cause is the Throwable, so the test fails with
        // its stack trace.
        if (value.get() instanceof Throwable) throw new AssertionError(value.get());
        return (T) value.get();
    }

    /**
     * Names in list order, so one assertEquals checks count, order and content together.
     */
    private static List<String> names(List<Category> categories) {
        List<String> out = new ArrayList<>();
        for (Category c : categories) out.add(c.getName());
        return out;
    }

    private static List<String> movieNames(List<Movie> movies) {
        List<String> out = new ArrayList<>();
        for (Movie m : movies) out.add(m.getName());
        return out;
    }
}
