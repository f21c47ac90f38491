/*
 * Fetches forecast XML and geocoding JSON over HTTP and wraps them in ForecastSeries and
 * GeocodeResult. Both fetches share one static OkHttpClient, built on first use with 15-second
 * timeouts and an interceptor that adds a User-Agent header to every request. Host bases are read
 * from secure preferences with defaults, and successful forecast fetches add their size to a
 * running total kept there. Failures surface as null: a fetch returns null on a non-200 status or
 * an exception, and parseXml returns null for missing or unparseable data.
 */
package app.weather;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import talravex.jan.UNIWeather.BaseApplication;

public class WeatherClient {

    private int retries = 4;
    private String language = "&language=en"; // Locale for data

    private static OkHttpClient httpClient;

    private Document document;

    /**
     * A language of "de" is stored as "&language=de".
     */
    public WeatherClient(Context context, String language, int retries) {
        this.language = "&language=" + language;
        this.retries = retries;
    }

    private Document parseXml(String data) {
        Document document = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // A parser that rejects this feature throws here; that is ignored and the builder is
            // made with its defaults.
            try {
                // Refuse DOCTYPE declarations so no external entities get resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // A failed fetch passes null, so document stays null and ForecastSeries receives null.
            if (data != null) {
                InputSource xml = new InputSource(new StringReader(data));
                document = dBuilder.parse(xml);
            }
        } catch (ParserConfigurationException | IOException | SAXException ignored) {
        }

        return document;
    }

    private String fetchGeocodeJson(String url) {
        // The argument is the already encoded address, placed after "address=" on the host read
        // from "geocodingHostString".
        url = String.format(Locale.ROOT, "%s/maps/api/geocode/json?address=%s&key=YOUR_GOOGLE_MAPS_API_KEY", BaseApplication.getSecurePreferences().getString("geocodingHostString", "https://maps.googleapis.com"), url);
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.get();
        Call call = getHttpClient().newCall(request.build());
        String value = null;
        try (final Response response = call.execute()) {

            // Any other status leaves value null; try-with-resources closes the response after the
            // body is read.
            if (response.code() == 200) {
                value = response.body().string();
            }
        } catch (Exception e) {
        }
        return value;
    }

    private String fetchForecastXml(String url) {
        String value = null;

        Request.Builder request = new Request.Builder();
        request.url(url);
        request.get();

        Call call = getHttpClient().newCall(request.build());
        try (final Response response = call.execute()) {
            if (response.code() == 200) {
                value = response.body().string();
                // Counts characters of the decoded body, not bytes on the wire; geocoding
                // responses are not counted.
                recordDataSize(value.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }


    public static OkHttpClient getHttpClient() {
        // Static, so every WeatherClient instance reuses the one client and its connection pool.
        if (httpClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.NONE); // We don't want logging here
            httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(chain -> addUserAgent(chain)).addInterceptor(logging).build();

        }
        return httpClient;
    }

    private static Response addUserAgent(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().addHeader("User-Agent", "UNIWeather/5.6 com.example.weather contact@example.com").build());
    }

    private void recordDataSize(float size){
        SecurePreferences sp = BaseApplication.getSecurePreferences();
        SecurePreferences.Editor editor = sp.edit();
        // Read-modify-write of a running total: a stored 1200 plus a 300-character response
        // becomes 1500.
        float s = sp.getFloat("dataSizeFloat", 0F);
        editor.putFloat("dataSizeFloat", s+size);
        editor.commit();
    }

    public ForecastSeries getForecast(float latitude, float longitude){
        // Float coordinates are concatenated directly, giving for example "lat=59.91&lon=10.75".
        String data = fetchForecastXml(BaseApplication.getSecurePreferences().getString("metnoHostString", "https://api.met.no") + "/weatherapi/locationforecast/2.0/classic?lat="+latitude+"&lon="+longitude);
        document = parseXml(data);

        // With a null document, ForecastSeries catches the resulting exception, so hasCurrent()
        // reports false.
        ForecastSeries series = new ForecastSeries(document);
        return series;
    }

    /**
     * Form encoding turns "New York" into "New+York". Null comes back when the request fails or
     * encoding throws; GeocodeResult swallows its own errors.
     */
    public GeocodeResult geocode(String place){
        try {
            String data = fetchGeocodeJson(URLEncoder.encode(place, "UTF-8"));
            return data == null ? null : new GeocodeResult(data);
        }catch(Exception e){
            return null;
        }
    }

}
