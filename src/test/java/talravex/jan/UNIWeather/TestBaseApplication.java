package talravex.jan.UNIWeather;

import org.robolectric.util.ReflectionHelpers;

/** Robolectric builds this (Test + the manifest's application) for every test: each starts with fresh secure preferences. */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(BaseApplication.class, "securePreferences", null);
        super.onCreate();
    }
}
