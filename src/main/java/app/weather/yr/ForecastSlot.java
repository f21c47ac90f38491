/*
 * Holds the values of one forecast time slot as plain strings, exactly as they were set, plus a
 * merged flag. Nothing is parsed or checked, so an unset value reads back as null and merged reads
 * back as false. Several getters are named differently from their fields and setters.
 */
package app.weather.yr;

/**
 * One met.no time slot: the from/to times and the values of its location element, as
 * ForecastSeries fills them and WeatherStorage stores them.
 */
public class ForecastSlot {

    /**
     * Start of the slot; getTime returns this same value.
     */
    private String from;
    private String to;
    private String temperature;
    private String windDirectionDeg;
    private String windDirectionName;
    private String windSpeed;
    private String humidity;
    private String pressure;
    private String dewpoint;
    private String symbol;
    /**
     * Stored only; it stays false until setMerged(true) is called.
     */
    private boolean merged;

    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }

    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }

    /** The slot's time: its start. */
    public String getTime() { return from; }

    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }

    /** Wind direction in degrees. */
    public String getWindDirection() { return windDirectionDeg; }
    /**
     * Pairs with getWindDirection; both use the degrees field.
     */
    public void setWindDirectionDeg(String windDirectionDeg) { this.windDirectionDeg = windDirectionDeg; }

    /** Wind direction as a compass name, e.g. "SW". */
    public String getWindDirectionShort() { return windDirectionName; }
    /**
     * Pairs with getWindDirectionShort; both use the compass-name field.
     */
    public void setWindDirectionName(String windDirectionName) { this.windDirectionName = windDirectionName; }

    public String getWindSpeed() { return windSpeed; }
    public void setWindSpeed(String windSpeed) { this.windSpeed = windSpeed; }

    public String getHumidity() { return humidity; }
    public void setHumidity(String humidity) { this.humidity = humidity; }

    public String getPressure() { return pressure; }
    public void setPressure(String pressure) { this.pressure = pressure; }

    public String getDewPoint() { return dewpoint; }
    /**
     * Pairs with getDewPoint; the spelling differs from the setter's.
     */
    public void setDewpoint(String dewpoint) { this.dewpoint = dewpoint; }

    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }

    public boolean isMerged() { return merged; }
    public void setMerged(boolean merged) { this.merged = merged; }
}
