/*
 * Models one weather phenomenon as a Type plus an Intensity and ranks phenomena by severity. A
 * static table gives each Type a number where lower means worse. isWorseThan compares those
 * numbers and uses Intensity rank only on a tie, and isEqualOrBetterThan builds on it.
 * getDescription joins the two enums' description texts, and equals and hashCode both use type and
 * intensity.
 */
package com.landevia.wx.wxdata.weather;

import java.util.HashMap;
import java.util.Map;

public class Weather {

	/**
	 * Every Type constant has an entry here, so isWorseThan finds a number for any non-null type.
	 * The values are distinct, so two types tie only when they are the same type.
	 */
	@SuppressWarnings("serial")
	private static Map<Type, Integer> weatherRankingLessIsWorse = new HashMap<Type, Integer>(){{
		this.put(Type.ThunderstormHail, 10);
		this.put(Type.ThunderstormSnow, 20);
		this.put(Type.ThunderstormRain, 30);
		this.put(Type.Thunderstorm, 35);
		this.put(Type.Blizzard, 36);
		this.put(Type.SandStorm, 37);
		this.put(Type.FreezingRain, 40);
		this.put(Type.FreezingDrizzle, 50);
		this.put(Type.FreezingFog, 60);
		this.put(Type.FunnelClouds, 70);
		this.put(Type.Hail, 80);
		this.put(Type.HailShowers, 90);
		this.put(Type.Snow, 100);
		this.put(Type.SnowShowers, 110);
		this.put(Type.Sleet, 120);
		this.put(Type.SleetShowers, 130);
		this.put(Type.Rain, 150);
		this.put(Type.RainShowers, 160);
		this.put(Type.Drizzle, 170);
		this.put(Type.Squalls, 180);
		this.put(Type.Fog, 190);
		this.put(Type.Haze, 200);
		this.put(Type.Mist, 210);
		this.put(Type.IceCrystals, 220);
	}};

	public enum Intensity {

		/**
		 * Medium has an empty description so that getDescription can leave it out.
		 */
		Light(0, "light"), Medium(1, ""), Heavy(3, "heavy");

		public int rank;
		public String description;
		Intensity(int rank, String description) {
			this.rank = rank;
			this.description = description;
		}
		public boolean moreIntenseThan(Intensity i) {
			return this.rank > i.rank;
		}
		public boolean lessIntenseThan(Intensity i) {
			return this.rank < i.rank;
		}
	}

	public enum Type {
		Drizzle("drizzle"), FreezingDrizzle("freezing drizzle"), Rain("rain"), FreezingRain("freezing rain"), RainShowers("showers"), Snow("snow"), SnowShowers("snow showers"),
		Hail("hail"), HailShowers("hail showers"), Sleet("sleet"), SleetShowers("sleet showers"), Fog("fog"), FreezingFog("freezing fog"), Thunderstorm("thunder"), ThunderstormRain("thunder rain"),
		ThunderstormSnow("thunder snow"), ThunderstormHail("thunder hail"), Mist("mist"), Haze("haze"), Blizzard("blizzard"), SandStorm("sand storm"),
		Squalls("squalls"), IceCrystals("ice crystals"), FunnelClouds("funnel clouds");

		private String description;
		Type(String description) {
			this.description = description;
		}
	}

	private Type type;
	private Intensity intensity;
	public Weather(Intensity intensity, Type type) {
		this.type = type;
		this.intensity = intensity;
	}

	public Weather(Type type) {
		this.type = type;
		this.intensity = Intensity.Medium;
	}

	public Type getType() {
		return type;
	}
	public Intensity getIntensity() {
		return intensity;
	}
	public String getDescription() {
		// Medium gives the bare type text, which avoids a leading space from its empty
		// description. Otherwise the intensity word comes first: Heavy Snow gives "heavy snow" and
		// Light RainShowers gives "light showers".
		String desc = (intensity == Intensity.Medium)
				? type.description : intensity.description + " " + type.description;
		return desc;
	}

	@Override
	public String toString() {
		return intensity + " " + type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((intensity == null) ? 0 : intensity.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Weather other = (Weather) obj;
		if (intensity != other.intensity)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	/**
	 * Type severity decides first, and intensity only breaks a tie. Light Thunderstorm (35)
	 * against Heavy Rain (150) is worse because 35 < 150. Heavy Rain against Light Rain ties on
	 * 150 and is worse because rank 3 > 0. A null argument yields false.
	 */
	public boolean isWorseThan(Weather w) {
		boolean buy = false;
		if (w != null) {
			Integer wxTypeRank1 = weatherRankingLessIsWorse.get(this.getType());
			Integer wxTypeRank2 = weatherRankingLessIsWorse.get(w.getType());
			if (wxTypeRank1.equals(wxTypeRank2) && this.getIntensity().moreIntenseThan(w.getIntensity())) {
				buy = true;
			} else if (wxTypeRank1 < wxTypeRank2) {
				buy = true;
			}
		}
		return buy;
	}

	/**
	 * Also false for null, so this is not the plain negation of isWorseThan.
	 */
	public boolean isEqualOrBetterThan(Weather w) {
		return ( (w != null) && !this.isWorseThan(w) );
	}

}
