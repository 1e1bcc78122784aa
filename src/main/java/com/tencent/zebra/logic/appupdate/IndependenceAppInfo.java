/*
 * Mutable data holder with one getter and setter per field and no validation, so unset fields stay
 * 0 or null.
 */
package com.tencent.zebra.logic.appupdate;

/**
 * 类描述： 独立app信息
 *
 */
public class IndependenceAppInfo {
	private int adVersion;
	private String coverUrl;
	private String bannerCoverUrl;
	private String independentPackageUrl;
	/**
	 * Stored as a plain int with no range check, so setOn_off accepts any value unchanged.
	 */
	private int on_off;
	/**
	 * Like the other fields it is unchecked, and it reads as 0 until setRet is called.
	 */
	private int ret;
	
	public int getAdVersion() {
		return adVersion;
	}

	public void setAdVersion(int adVersion) {
		this.adVersion = adVersion;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getBannerCoverUrl() {
		return bannerCoverUrl;
	}

	public void setBannerCoverUrl(String bannerCoverUrl) {
		this.bannerCoverUrl = bannerCoverUrl;
	}

	public String getIndependentPackageUrl() {
		return independentPackageUrl;
	}

	public void setIndependentPackageUrl(String independentPackageUrl) {
		this.independentPackageUrl = independentPackageUrl;
	}

	public int getOn_off() {
		return on_off;
	}

	public void setOn_off(int on_off) {
		this.on_off = on_off;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}
	
}
