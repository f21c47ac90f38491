/*
 * Downloads JSON over HTTP and turns it into Webcam model objects, either a list or a single
 * camera. loadWebcams and loadWebcam each call fetchJson, which posts to the URL, reads the body
 * into text and parses it. Each load then passes the result to its parser, which fills the webcams
 * or webcam field. Callers check hasWebcams or hasWebcam before using the getters. Failures are
 * caught and printed or ignored, so depending on where a load fails it can keep the earlier result
 * or leave a partial list.
 */
package app.webcam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Webcam;

public class WebcamClient {

    /**
     * Static, so the stream, the last body and the last parsed response are shared by every
     * WebcamClient instance and overwritten by whichever fetch ran last.
     */
    static InputStream responseStream;
    static String lastBody = "";
    static JSONObject lastResponse;
    /**
     * Holds the object returned by the most recent load; null when that fetch or parse failed.
     */
    private JSONObject response;
	JSONArray webcamArray = null;
    /**
     * Stays null until a list response is parsed, and is reset to null whenever a parsed count is
     * zero or less.
     */
    private ArrayList<Webcam> webcams;
    private Webcam webcam;

    public WebcamClient() {
        super();
    }

    private void parseWebcams(JSONObject json) {
        try {
            // When fetchJson returned null this call throws, the catch below prints it, and
            // webcams keeps its value from the previous load.
            JSONObject body = json.getJSONObject("webcams");
            // count arrives as a string, and a non-numeric value throws and is caught below. With
            // count 0 the list is cleared to null.
            int count = Integer.parseInt(body.getString("count"));
            webcams = null;
            if (count > 0) {
                // Only the array length drives the loop, and count just gates it: a count of "3"
                // with a two-element array yields two webcams.
                webcamArray = body.getJSONArray("webcam");
                webcams = new ArrayList<Webcam>();
                // If the third element lacks, say, "city", getString throws partway through and
                // webcams keeps the two cameras already added.
                for (int i = 0; i < webcamArray.length(); i++) {
                    Webcam w = new Webcam();
                    JSONObject c = webcamArray.getJSONObject(i);
                    w.setUser(c.getString("user"));
                    w.setWebcamId(c.getString("webcamid"));
                    w.setTitle(c.getString("title"));
                    w.setViewCount(c.getString("view_count"));
                    w.setUrlMobile(c.getString("url_mobile"));
                    w.setThumbnailUrl(c.getString("thumbnail_url"));
                    w.setPreviewUrl(c.getString("preview_url"));
                    w.setDaylightPreviewUrl(c.getString("daylight_preview_url"));
                    w.setDaylightThumbnailUrl(c.getString("daylight_thumbnail_url"));
                    w.setLatitude(c.getString("latitude"));
                    w.setLongitude(c.getString("longitude"));
                    w.setCountry(c.getString("country"));
                    w.setCity(c.getString("city"));
                    w.setLastUpdate(c.getString("last_update"));
                    w.setRatingAvg(c.getString("rating_avg"));

                    JSONObject t = c.getJSONObject("timelapse");
                    // Only the string "1" marks a timelapse; any other value leaves the three
                    // timelapse setters uncalled.
                    if (t.getString("available").equals("1")) {
                    	w.setTimelapseAvailable(true);
                    	w.setTimelapseMp4(t.getString("format_mp4"));
                    	w.setTimelapseWebm(t.getString("format_webm"));
                    }

                    webcams.add(w);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseWebcam(JSONObject json) {
        try {
            // A status other than "ok" skips parsing and leaves any earlier webcam in place.
            String status = json.getString("status");
            if (status.equals("ok")) {
                JSONObject body = json.getJSONObject("webcam");
                Webcam webcam = new Webcam();
                webcam.setUser(body.getString("user"));
                webcam.setWebcamId(body.getString("webcamid"));

                webcam.setTitle(body.getString("title"));
                webcam.setViewCount(body.getString("view_count"));
                webcam.setUrlMobile(body.getString("url_mobile"));
                webcam.setThumbnailUrl(body.getString("thumbnail_url"));
                webcam.setPreviewUrl(body.getString("preview_url"));
                webcam.setDaylightPreviewUrl(body.getString("daylight_preview_url"));
                webcam.setDaylightThumbnailUrl(body.getString("daylight_thumbnail_url"));
                webcam.setLatitude(body.getString("latitude"));
                webcam.setLongitude(body.getString("longitude"));
                webcam.setCountry(body.getString("country"));
                webcam.setCity(body.getString("city"));
                webcam.setLastUpdate(body.getString("last_update"));
                webcam.setRatingAvg(body.getString("rating_avg"));

                JSONObject t = body.getJSONObject("timelapse");
                if (t.getString("available").equals("1")) {
                	webcam.setTimelapseAvailable(true);
                	webcam.setTimelapseMp4(t.getString("format_mp4"));
                	webcam.setTimelapseWebm(t.getString("format_webm"));
                }
                // Assigned only after every field has parsed, so a missing key throws before this
                // line and the previous webcam survives.
                this.webcam = webcam;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasWebcam() {
        if (webcam != null) {
            return true;
        }
        return false;
    }

    /**
     * An empty list counts as none, as happens when count is positive but the webcam array is
     * empty.
     */
    public boolean hasWebcams() {
        if (webcams != null && !webcams.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Runs the request synchronously, so the caller blocks until it finishes or times out.
     */
    public void loadWebcams(String url) {
        response = fetchJson(url);
        parseWebcams(response);
    }

    public void loadWebcam(String url) {
        response = fetchJson(url);
        parseWebcam(response);
    }

    public JSONObject fetchJson(String url) {
        // Clearing the shared state first keeps a failed request from reusing an earlier body.
        responseStream = null;
        lastBody = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams httpParams = new BasicHttpParams();
            // 10 * 1000 gives 10000 ms for connecting; the socket timeout below bounds each wait
            // for data the same way.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10 *
                    1000);
            HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

            httpClient.setParams(httpParams);

            // The request is a POST without a body, so any parameters have to be in the URL.
            HttpPost httpPost = new HttpPost(url);
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();
            responseStream = httpEntity.getContent();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the request failed, a read error is swallowed here and lastBody stays empty.
        try {
            // Decodes the body as UTF-8 through an 8-character buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    responseStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminator, so each line gets "\n" appended, which turns
                // "\r\n" endings into "\n".
                sb.append(line + "\n");
            }
            responseStream.close();
            lastBody = sb.toString();
        } catch (Exception e) {
            // Error reading response.
        } finally {
            // Runs whether or not reading worked and releases the client's connections; the client
            // is not used again.
            httpClient.getConnectionManager().shutdown();
        }

        // If parsing fails, lastResponse is set to null.
        try {
            // Create jSON Object from server's response.
            lastResponse = new JSONObject(lastBody);
        } catch (JSONException e1) {
            // Error creating JSON object (response from server)
            lastResponse = null;
        }
        return lastResponse;
    }

    public Webcam getWebcam() {
        return webcam;
    }

    public ArrayList<Webcam> getWebcams() {
        return webcams;
    }
}
