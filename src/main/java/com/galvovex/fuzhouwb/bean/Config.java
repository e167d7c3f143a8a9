/*
 * Stores a set of server and interface addresses as plain strings, each with its own getter and
 * setter. No field has an initializer, so every getter returns null until its setter has run. The
 * class does no validation, and it does not join any address to another one, so building full
 * request URLs happens elsewhere.
 */
package com.galvovex.fuzhouwb.bean;

/**
 * 此类的功能是：获取Config配置文件信息
 * 
 */
public class Config {	
	//配置文件信息
	private String pubServer;	//发布服务器（主接口）
    /**
     * This and the following interface fields are independent strings, and setting one never fills
     * in another.
     */
    private String cmsInterface;	//主接口A4121
    private String disclosureInterface;	//报料接口A4126
    private String commentInterface;	//评论接口A4123
    private String voteInterface;	//投票接口A4158
    private String uploadInterface;		//上传图片接口A4161
    private String weatherServerInterface;	//天气服务器接口
    private String confingInterface;	//配置文件获取接口
    private String originalstyleServerInterface;	//原帖服务器接口
    private String registServerInterface;	//注册服务器接口
	private String fileServerInterface;//支持文件注册，修改密码接口

	/**
	 * Returns null until setPubServer is called, because the field has no default.
	 */
	public String getPubServer() {
		return pubServer;
	}

	public void setPubServer(String pubServer) {
		this.pubServer = pubServer;
	}

	public String getCmsInterface() {
		return cmsInterface;
	}

	public void setCmsInterface(String cmsInterface) {
		this.cmsInterface = cmsInterface;
	}

	public String getDisclosureInterface() {
		return disclosureInterface;
	}

	public void setDisclosureInterface(String disclosureInterface) {
		this.disclosureInterface = disclosureInterface;
	}

	public String getCommentInterface() {
		return commentInterface;
	}

	public void setCommentInterface(String commentInterface) {
		this.commentInterface = commentInterface;
	}

	public String getVoteInterface() {
		return voteInterface;
	}

	public void setVoteInterface(String voteInterface) {
		this.voteInterface = voteInterface;
	}

	public String getUploadInterface() {
		return uploadInterface;
	}

	public void setUploadInterface(String uploadInterface) {
		this.uploadInterface = uploadInterface;
	}

	public String getWeatherServerInterface() {
		return weatherServerInterface;
	}

	public void setWeatherServerInterface(String weatherServerInterface) {
		this.weatherServerInterface = weatherServerInterface;
	}

	/**
	 * The accessors for fileServerInterface are placed before those of confingInterface, while its
	 * field is declared last.
	 */
	public String getFileServerInterface() {
		return fileServerInterface;
	}

	public void setFileServerInterface(String fileServerInterface) {
		this.fileServerInterface = fileServerInterface;
	}

	public String getConfingInterface() {
		return confingInterface;
	}

	public void setConfingInterface(String confingInterface) {
		this.confingInterface = confingInterface;
	}

	public String getOriginalstyleServerInterface() {
		return originalstyleServerInterface;
	}

	public void setOriginalstyleServerInterface(String originalstyleServerInterface) {
		this.originalstyleServerInterface = originalstyleServerInterface;
	}

	public String getRegistServerInterface() {
		return registServerInterface;
	}

	public void setRegistServerInterface(String registServerInterface) {
		this.registServerInterface = registServerInterface;
	}
	
	
	
	
}
