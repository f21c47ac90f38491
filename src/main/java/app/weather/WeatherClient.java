package app.weather;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import i6.a0_2;
import i6.c0_2;
import i6.e_2;
import i6.w_2;
import i6.y_2;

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

    /**
     * One client is shared by every instance and built on first use.
     */
    private static y_2 httpClient;

    private Document document;

    public WeatherClient(Context context, String language, int retries) {
        this.language = "&language=" + language;
        this.retries = retries;
    }

    /**
     * Returns null when data is null or cannot be parsed, and the caller passes that on to
     * ForecastSeries.
     */
    private Document parseXml(String data) {
        Document document = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so no external entities get resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            if (data != null) {
                InputSource xml = new InputSource(new StringReader(data));
                document = dBuilder.parse(xml);
                recordDataSize(data.length());
            }
        } catch (ParserConfigurationException | IOException | SAXException ignored) {
        }

        return document;
    }

    /**
     * The argument must already be URL-encoded. Any status other than 200, or any exception,
     * yields null.
     */
    private String fetchGeocodeJson(String url) {
        url = String.format(Locale.ROOT, "https://maps.googleapis.com/maps/api/geocode/json?address=%s&key=YOUR_GOOGLE_MAPS_API_KEY", url);
        a0_2.a_2 request = new a0_2.a_2();
        request.q(url);
        request.c();
        e_2 call = getHttpClient().v(request.b());
        String value = null;
        try {
            final c0_2 response = call.a();

            if (response.y() == 200) {
                value = response.b().t();
                response.close();
            }
        } catch (Exception e) {
        }
        return value;
    }

    private String fetchForecastXml(String url) {
        String value = null;

        a0_2.a_2 request = new a0_2.a_2();
        request.q(url);
        request.c();

        e_2 call = getHttpClient().v(request.b());
        try {
            final c0_2 response = call.a();
            // Only a 200 response is read; otherwise null is returned.
            if (response.y() == 200) {
                value = response.b().t();
                response.close();
                recordDataSize(value.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }


    public static y_2 getHttpClient() {
        if (httpClient == null) {
            w6.a_2 logging = new w6.a_2();
            logging.e(w6.a_2.a_3.NONE); // We don't want logging here
            httpClient = new y_2.a_2().c(15, TimeUnit.SECONDS)
                    .K(15, TimeUnit.SECONDS)
                    .J(15, TimeUnit.SECONDS)
                    .a(chain -> addUserAgent(chain)).a(logging).b();

        }
        return httpClient;
    }

    private static c0_2 addUserAgent(w_2.a_2 chain) {
        return chain.b(chain.c().h().a("User-Agent", "UNIWeather/5.6 com.example.weather contact@example.com").b());
    }

    /**
     * Adds to a running character total kept under "dataSizeFloat", starting from 0 when absent.
     * As a float, the total stops growing by single units past 16,777,216.
     */
    private void recordDataSize(float size){
        SecurePreferences sp = BaseApplication.getSecurePreferences();
        SecurePreferences.Editor editor = sp.edit();
        float s = sp.getFloat("dataSizeFloat", 0F);
        editor.putFloat("dataSizeFloat", s+size);
        editor.commit();
    }

    /**
     * Coordinates are appended in Float.toString form. A failed fetch still returns a series, with
     * its fields unset.
     */
    public ForecastSeries getForecast(float latitude, float longitude){
        String data = fetchForecastXml("https://api.met.no/weatherapi/locationforecast/2.0/classic?lat="+latitude+"&lon="+longitude);
        document = parseXml(data);

        ForecastSeries series = new ForecastSeries(document);
        return series;
    }

    /**
     * Form encoding turns "New York" into "New+York". Null comes back only if encoding throws,
     * since GeocodeResult swallows its own errors.
     */
    public GeocodeResult geocode(String place){
        try {
            String data = fetchGeocodeJson(URLEncoder.encode(place, "UTF-8"));
            return new GeocodeResult(data);
        }catch(Exception e){
            return null;
        }
    }

}
