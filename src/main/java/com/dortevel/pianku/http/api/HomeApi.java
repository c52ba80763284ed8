package com.dortevel.pianku.http.api;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dortevel.pianku.bean.BannerItem;
import com.dortevel.pianku.bean.HomeData;
import com.dortevel.pianku.bean.HomeSection;
import com.dortevel.pianku.bean.Movie;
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

/**
 * 首页数据
 */
public class HomeApi extends BaseApi {
    /**
     * Loads the site root and parses it on the IO scheduler. The HomeData is delivered on the main
     * thread.
     */
    public Observable<HomeData> fetchHome() {
        return fetchDocument(AppConstants.baseUrl)
                .flatMap(HomeApi::parseHome)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Banners are kept apart from a single mixed list for a multi-type adapter. In that list, each
     * section's header comes first when the section has an h2, followed by that section's movies.
     */
    private static ObservableSource parseHome(Document document) throws Throwable {
        Element main = document.f("main");
        List<BannerItem> banners = new ArrayList<>();
        Elements bannerElements = main.f("div#slideBox").e("li");
        for (Element element : bannerElements) {
            BannerItem item = new BannerItem();
            Element link = element.f("img");
            String imgUrl = link.c("src");
            // When the "src" value is empty, the "data-src" value is used instead.
            if (StringUtil.isEmpty(imgUrl)) {
                imgUrl = link.c("data-src");
            }
            item.setImg(imgUrl);
            Element a = element.f("a.tit");
            item.setName(a.z());
            // The href value is appended to baseUrl as is, so it must be site-relative.
            item.setUrl(AppConstants.baseUrl + a.c("href"));
            banners.add(item);
        }
        // The selector matches only elements named "secion" exactly as spelled.
        Elements secionElements = main.e("secion");
        List<MultiItemEntity> list = new ArrayList<>();
        for (Element secionElement : secionElements) {
            HomeSection section = new HomeSection();
            Element h2 = secionElement.f("h2");
            // A section without an h2 adds no header row, so its movies run on under the previous
            // header in the flat list.
            if (h2 != null) {
                section.setName(h2.z());
                list.add(section);
            }
            Elements liElements = secionElement.e("li");
            List<Movie> movies = new ArrayList<>();
            for (Element liElement : liElements) {
                Movie item = new Movie();
                Element link = liElement.f("a");
                item.setName(link.c("title"));
                item.setUrl(AppConstants.baseUrl + link.c("href"));
                // Cover images come from "data-funlazy", not "src".
                item.setImg(link.f("img").c("data-funlazy"));
                item.setQuality(liElement.f("span.s1").z());
                item.setScore(liElement.f("span.s2").z());
                item.setTags(liElement.f("p").y());
                movies.add(item);
                list.add(item);
            }
        }
        HomeData data = new HomeData();
        data.setBanners(banners);
        data.setItems(list);
        return Observable.just(data);
    }

}
