/*
 * Downloads the site's home page via fetchDocument and scrapes it with jsoup into a HomeData of
 * banner items plus one flat list mixing section headers and movies. No Retrofit service is used.
 * Parsing runs on the IO scheduler and results arrive on the Android main thread.
 */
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
public class HomeApi extends BaseApi<Object> {
    public Observable<HomeData> fetchHome() {
        return fetchDocument(AppConstants.baseUrl)
                .flatMap(HomeApi::parseHome)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static ObservableSource parseHome(Document document) throws Throwable {
        Element main = document.selectFirst("main");
        List<BannerItem> banners = new ArrayList<>();
        // main and div#slideBox must both exist or this line throws and the stream errors. Each
        // banner li must also contain an img and an a.tit.
        Elements bannerElements = main.selectFirst("div#slideBox").select("li");
        for (Element element : bannerElements) {
            BannerItem item = new BannerItem();
            Element img = element.selectFirst("img");
            // Falls back to data-src when src is empty, so lazily loaded banner images still get a
            // URL.
            String imgUrl = img.attr("src");
            if (StringUtil.isEmpty(imgUrl)) {
                imgUrl = img.attr("data-src");
            }
            item.setImg(imgUrl);
            Element a = element.selectFirst("a.tit");
            item.setName(a.ownText());
            item.setUrl(AppConstants.baseUrl + a.attr("href"));
            banners.add(item);
        }
        // The selector uses the tag name secion as written, and MovieApi's selectors use the same
        // tag.
        Elements secionElements = main.select("secion");
        List<MultiItemEntity> list = new ArrayList<>();
        for (Element secionElement : secionElements) {
            HomeSection section = new HomeSection();
            Element h2 = secionElement.selectFirst("h2");
            // A header is added only when the block has an h2, and it precedes that block's
            // movies. The flat list therefore reads header, movies, header, movies for a
            // multi-item adapter.
            if (h2 != null) {
                section.setName(h2.ownText());
                list.add(section);
            }
            Elements liElements = secionElement.select("li");
            for (Element liElement : liElements) {
                Movie item = new Movie();
                Element link = liElement.selectFirst("a");
                item.setName(link.attr("title"));
                item.setUrl(AppConstants.baseUrl + link.attr("href"));
                item.setImg(link.selectFirst("img").attr("data-funlazy"));
                item.setQuality(liElement.selectFirst("span.s1").ownText());
                item.setScore(liElement.selectFirst("span.s2").ownText());
                item.setTags(liElement.selectFirst("p").text());
                list.add(item);
            }
        }
        HomeData data = new HomeData();
        data.setBanners(banners);
        data.setItems(list);
        return Observable.just(data);
    }

}
