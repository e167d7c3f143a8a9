/*
 * Holds three ints for a column attribute record: site id, type and version. Each one stays 0
 * until its setter is called.
 */
package com.galvovex.fuzhouwb.bean;

public class NewsColumnAttBean {
		private int newsSiteId;
		private int newsColumnAttType;
		/**
		 * Stored as a plain int, and this class contains no logic for comparing versions.
		 */
		private int newsColumnAttVersion;
		
		public int getNewsSiteId() {
			return newsSiteId;
		}

		public void setNewsSiteId(int newsSiteId) {
			this.newsSiteId = newsSiteId;
		}

		public int getNewsColumnAttType() {
			return newsColumnAttType;
		}

		public void setNewsColumnAttType(int newsColumnAttType) {
			this.newsColumnAttType = newsColumnAttType;
		}

		public int getNewsColumnAttVersion() {
			return newsColumnAttVersion;
		}

		public void setNewsColumnAttVersion(int newsColumnAttVersion) {
			this.newsColumnAttVersion = newsColumnAttVersion;
		}

		
}
