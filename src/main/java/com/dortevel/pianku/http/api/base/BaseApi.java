/*
 * Serves as the base for Retrofit-backed services: a subclass names its endpoint interface as the
 * type argument and gets a proxy for it bound to the API base URL. It also gets shared helpers
 * that fetch arbitrary pages. fetchDocument parses HTML into a Jsoup Document but leaves threading
 * to the caller. fetchResponse returns the raw response already scheduled on io and observed on
 * the main thread.
 */
package com.dortevel.pianku.http.api.base;

import com.dortevel.pianku.core.AppConstants;
import com.dortevel.pianku.http.client.HttpClientManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public abstract class BaseApi<T> {
    protected T createService() {
        Retrofit retrofit = HttpClientManager.getInstance().getRetrofit(AppConstants.apiUrl);
        return retrofit.create(serviceClass());
    }

    private Class<T> serviceClass() {
        // Reads the type argument from the direct superclass; for example, SearchService yields
        // SearchEndpoint.class. A subclass that does not extend BaseApi with a concrete type
        // argument fails this cast.
        Type type = getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    public Observable<Document> fetchDocument(String url) {
        return HttpClientManager.getInstance().getRetrofit(AppConstants.apiUrl).create(HtmlEndpoint.class).getHtml(url)
                .flatMap(BaseApi::parseDocument);
    }

    private static ObservableSource<? extends Document> parseDocument(final Response<ResponseBody> response) throws Throwable {
        // Non-2xx responses end the stream with HttpException instead of being parsed as a page.
        if (!response.isSuccessful()) throw new HttpException(response);
        String rawUrl = response.raw().request().url().toString();
        String htmlContent = "";
        // URLs containing either of these two host substrings are decoded from raw bytes as
        // gb2312. All others use the charset OkHttp takes from the Content-Type header, which
        // defaults to UTF-8.
        if (rawUrl.contains("imomoe")) {
            htmlContent = new String(response.body().bytes(), "gb2312");
        } else if (rawUrl.contains("dm190")) {
            htmlContent = new String(response.body().bytes(), "gb2312");
        } else {
            htmlContent = response.body().string();
        }
        return Observable.just(Jsoup.parse(htmlContent));
    }

    public Observable<Response<ResponseBody>> fetchResponse(String url) {
        return HttpClientManager.getInstance()
                .getRetrofit(AppConstants.apiUrl)
                .create(HtmlEndpoint.class)
                .getHtml(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public interface HtmlEndpoint {
        @GET
        Observable<Response<ResponseBody>> getHtml(@Url String url);
    }
}
