/*
 * Turns a forecast request into a ForecastAdapter by delegating to AdapterBuilder.build.
 */
package app.forecast;

import app.request.ForecastRequest;

public final class AdapterFactory extends BaseForecastAdapter {

	public static ForecastAdapter create(ForecastRequest forecastRequest) {

		return AdapterBuilder.build(forecastRequest);
	}
}
