/*
 * Holds the app's server addresses and runtime settings. Most of them are private fields with a
 * getter and setter pair. A few fields start as empty strings or "0", while the address fields and
 * lists have no initializer and read as null until they are set. toString reports only the weather
 * template address, so printing this object shows that one value and nothing else.
 */
package com.galvovex.fuzhouwb.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//app服务器端连接地址，app运行参数配置
public class AppConfig {

    private int siteId = 0;
    private String siteName ="";
    /**
     * Kept as a string that defaults to "0", unlike siteId, which is an int that defaults to 0.
     */
    private String customerId = "0";//客户号
    private String weatherForeast = "";//天气综合预报
    /**
     * This and the other address fields have no initializer, so their getters return null until
     * the matching setter runs.
     */
    private String contentTemplateAddress;											//新闻内容模版（老接口cms）
    private String weatherTemplateAddress;											//天气预报模版（老接口cms） 
    private String adConfigAddress;             									//广告配置
    /**
     * Public as well as reachable through its accessors, so code can change it directly without
     * going through setDisclosurePhone.
     */
    public String disclosurePhone = "";												// 留言手机号
    public String disclosureBackImage = "";											//纠错背景图
    //分享
    private String aboutServerAddress;//"获取关于信息地址" + 规则:Android|客户端号|appid
    /**
     * A raw List with no element type, so each element read from it must be cast by the caller.
     */
    private List weiboServerAddress;//微博图地址
    
    /**
     * Stored as text, and no comparison with the installed version happens in this class.
     */
    private String lastestVersion;//最新的版本号
    private String lastestVersionUrl;//最新的版本号URL地址
    
    public String getDisclosurePhone() {
        return disclosurePhone;
    }

    public void setDisclosurePhone(String disclosurePhone) {
        this.disclosurePhone = disclosurePhone;
    }

    public String getDisclosureBackImage() {
        return disclosureBackImage;
    }

    public void setDisclosureBackImage(String disclosureBackImage) {
        this.disclosureBackImage = disclosureBackImage;
    }

    public String getWeatherForeast() {
        return weatherForeast;
    }

    public void setWeatherForeast(String weatherForeast) {
        this.weatherForeast = weatherForeast;
    }
    
    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
    
    public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
    
    public String getLastestVersion() {
	return lastestVersion;
    }

    public void setLastestVersion(String lastestVersion) {
	this.lastestVersion = lastestVersion;
    }
    
    public String getLastestVersionUrl() {
	return lastestVersionUrl;
    }

    public void setLastestVersionUrl(String lastestVersionUrl) {
	this.lastestVersionUrl = lastestVersionUrl;
    }


    
    public String getAboutServerAddress() {
		return aboutServerAddress;
	}


	public void setAboutServerAddress(String aboutServerAddress) {
		this.aboutServerAddress = aboutServerAddress;
    }
    
	public List getWeiboServerAddress() {
		return weiboServerAddress;
    }


	public void setWeiboServerAddress(List weiboServerAddress) {
		this.weiboServerAddress = weiboServerAddress;
    }
	
	public ArrayList<HashMap<String, String>> getWebsiteLinks() {
		return websiteLinks;
	}
	public void setWebsiteLinks(ArrayList<HashMap<String, String>> websiteLinks) {
		this.websiteLinks = websiteLinks;
	}
	/**
	 * Declared after its accessors. It is null until setWebsiteLinks is called, and the setter
	 * keeps the caller's list object itself, so later edits to that list show through the getter.
	 */
	private ArrayList<HashMap<String, String>> websiteLinks;//网站链接
    
    public String getContentTemplateAddress() {
		return contentTemplateAddress;
	}
	
	public void setContentTemplateAddress(String contentTemplateAddress) {
		this.contentTemplateAddress = contentTemplateAddress;
	}

    public String getWeatherTemplateAddress() {
		return weatherTemplateAddress;
	}
	
	public void setWeatherTemplateAddress(String weatherTemplateAddress) {
		this.weatherTemplateAddress = weatherTemplateAddress;
	}
	

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getAdConfigAddress() {
		return adConfigAddress;
	}

	public void setAdConfigAddress(String adConfigAddress) {
		this.adConfigAddress = adConfigAddress;
	}

	/**
	 * Returns weatherTemplateAddress, which is null until set. String concatenation of this object
	 * then yields "null".
	 */
	@Override
	public String toString() {
		return this.weatherTemplateAddress;
	}
}
