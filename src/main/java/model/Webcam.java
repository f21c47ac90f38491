/*
 * Holds one webcam's data, filled field by field through setters. Every value is a string apart
 * from two flags, and nothing is parsed or checked, so an unset value reads back as null. Several
 * getters return fields under other names, as noted below.
 */
package model;

/**
 * One webcam as the webcams.travel JSON describes it (WebcamClient fills it). The one Webcam class:
 * imported also as webcams.Webcam (WebcamAdapter) and webcam.Webcam (Activity_Webcam_Map).
 */
public class Webcam {

    /**
     * Coordinates, counts and the rating are kept as text, so callers must parse them themselves.
     */
    private String user, webcamId, title, viewCount, urlMobile, thumbnailUrl, previewUrl,
            daylightPreviewUrl, daylightThumbnailUrl, latitude, longitude, country, city, lastUpdate,
            ratingAvg, timelapseMp4, timelapseWebm;
    /**
     * Both are false until they are set.
     */
    private boolean timelapseAvailable, selected;

    public void setUser(String user) { this.user = user; }
    public void setWebcamId(String webcamId) { this.webcamId = webcamId; }
    public void setTitle(String title) { this.title = title; }
    public void setViewCount(String viewCount) { this.viewCount = viewCount; }
    public void setUrlMobile(String urlMobile) { this.urlMobile = urlMobile; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    /**
     * Read back by getDaylightUrlLarge.
     */
    public void setDaylightPreviewUrl(String url) { this.daylightPreviewUrl = url; }
    /**
     * Read back by getDaylightUrl.
     */
    public void setDaylightThumbnailUrl(String url) { this.daylightThumbnailUrl = url; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setCountry(String country) { this.country = country; }
    public void setCity(String city) { this.city = city; }
    public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }
    public void setRatingAvg(String ratingAvg) { this.ratingAvg = ratingAvg; }
    public void setTimelapseAvailable(boolean available) { this.timelapseAvailable = available; }
    public void setTimelapseMp4(String url) { this.timelapseMp4 = url; }
    public void setTimelapseWebm(String url) { this.timelapseWebm = url; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /**
     * Returns the webcamId field.
     */
    public String getId() { return webcamId; }
    public String getTitle() { return title; }
    public String getCity() { return city; }
    public String getCountry() { return country; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public String getLastUpdate() { return lastUpdate; }
    public String getViewCount() { return viewCount; }
    /**
     * Returns ratingAvg.
     */
    public String getRating() { return ratingAvg; }
    /**
     * Returns the mobile URL.
     */
    public String getUrl() { return urlMobile; }
    /** Small image: the thumbnail. */
    public String getImageUrl() { return thumbnailUrl; }
    /** Large image: the preview. */
    public String getImageUrlLarge() { return previewUrl; }
    public String getDaylightUrl() { return daylightThumbnailUrl; }
    public String getDaylightUrlLarge() { return daylightPreviewUrl; }
    /**
     * Reflects setTimelapseAvailable only; it does not check whether the mp4 or webm URLs were
     * set.
     */
    public boolean hasTimelapse() { return timelapseAvailable; }
}
