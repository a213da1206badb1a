/*
 * Mutable holder for one request's business attributes (area, user number, channel and olId), each
 * with a getter and setter.
 */
package com.al.crm.log;

public class LogBusiAttr {

	/**
	 * Boxed types let an unset area or channel read as null rather than zero.
	 */
	private Integer areaId;
	private String userNo;
	private Integer channelId;
	private String olId;
	
	public void setAreaId(Integer areaId) {
		this.areaId = areaId;
	}
	public Integer getAreaId() {
		return areaId;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}
	public Integer getChannelId() {
		return channelId;
	}
	public void setOlId(String olId) {
		this.olId = olId;
	}
	public String getOlId() {
		return olId;
	}
	
}
