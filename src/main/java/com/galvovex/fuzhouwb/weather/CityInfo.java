/*
 * Holds one province name with its list of cities, each a name and a code. Plain getters and
 * setters with no checks, so any field may be null.
 */
package com.galvovex.fuzhouwb.weather;

import java.util.List;

/**
 * 城市列表接口的一项：省份及其城市
 */
public class CityInfo {

	private String provinceName;
	private List<City> cityList;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	/**
	 * One city entry; the code is kept as a string.
	 */
	public static class City {
		private String cityName;
		private String cityCode;

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}
	}
}
