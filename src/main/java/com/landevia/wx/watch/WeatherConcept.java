/*
 * Lists the weather types a watch can target, each defined by exactly one of a Cloud level or a
 * Weather condition. The constructor throws IllegalArgumentException when both or neither are
 * given, so WeatherCriteriaMatcher can branch on which field is non-null.
 */
package com.landevia.wx.watch;

import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.Weather;

public enum WeatherConcept {
    Fine(Cloud.Clear, null),
    PartlyCloudy(Cloud.PartlyCloudy, null),
    Showers(null, new Weather(Weather.Type.RainShowers)),
    LightRain(null, new Weather(Weather.Intensity.Light, Weather.Type.Rain)),
    HeavyRain(null, new Weather(Weather.Intensity.Heavy, Weather.Type.Rain)),
    ThunderStorm(null, new Weather(Weather.Type.Thunderstorm));
    
    public Cloud cloud;
    public Weather weather;

    WeatherConcept(Cloud cloud, Weather weather) {
        if (cloud != null && weather != null) throw new IllegalArgumentException();
        if (cloud == null && weather == null) throw new IllegalArgumentException();
        this.cloud = cloud;
        this.weather = weather;
    }

    /**
     * Names are built in declaration order, so index i here names values()[i].
     */
    public static String[] valuesAsStrings() {
        String[] conceptNames = new String[WeatherConcept.values().length];
        for (int i = 0; i < WeatherConcept.values().length; i++) {
            conceptNames[i] = WeatherConcept.values()[i].name();
        }
        return conceptNames;
    }
}
