/*
 * Plain mutable holder for one ongoing order, filled through its setters and read back through its
 * getters. HomePageAdapter reads one per row: order number for logging, publish time, title,
 * nickname, money, destination, description, gender, icon name and comment list. The class does no
 * checking or conversion, so whatever a setter receives, including null, is what the adapter later
 * displays.
 */
package com.quavanor.facehelp.bean;

import java.util.List;

public class OngoingOrder {
	private String orderNo;
	private String publisherID;
	private String reciverPhone;

	private String schoolID;
	private String orderTitle;
	private String publisherNickname;
	/**
	 * Boxed, so it can be null; the adapter's string concatenation then shows "￥null".
	 */
	private Double orderMoney;
	private String orderDestination;
	private String orderSincePublished;
	private int orderTotalDuration;
	/**
	 * Raw List; HomePageAdapter treats it as List<String> and uses only its size for the comment
	 * count.
	 */
	private List listOfComments;

	private int good;
	private int totoalJie;
	private int staus;

	/**
	 * The adapter calls trim() on this and appends it to the image URL prefix, so it must be set
	 * before the row is shown.
	 */
	private String publisherIcon;
	private String orderDescription;
	/**
	 * HomePageAdapter parses this as "yyyy-MM-dd HH:mm:ss"; a null or unparseable value is shown
	 * as "0分钟前".
	 */
	private String orderPublishTime;
	/**
	 * HomePageAdapter turns this into text and shows the girl icon for 2 and the boy icon for any
	 * other value.
	 */
	private int publisherGender;
	private String orderPhone;

	public String getPublisherID() {
		return publisherID;
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public int getPublisherGender() {
		return publisherGender;
	}

	public void setPublisherGender(int publisherGender) {
		this.publisherGender = publisherGender;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public int getStaus() {
		return staus;
	}

	public void setStaus(int staus) {
		this.staus = staus;
	}

	public String getOrderDescription() {
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}

	public String getOrderPublishTime() {
		return orderPublishTime;
	}

	public void setOrderPublishTime(String orderPublishTime) {
		this.orderPublishTime = orderPublishTime;
	}

	public String getPublisherIcon() {
		return publisherIcon;
	}

	public void setPublisherIcon(String publisherIcon) {
		this.publisherIcon = publisherIcon;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public int getTotoalJie() {
		return totoalJie;
	}

	public void setTotoalJie(int totoalJie) {
		this.totoalJie = totoalJie;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public int getOrderTotalDuration() {
		return orderTotalDuration;
	}

	public void setOrderTotalDuration(int orderTotalDuration) {
		this.orderTotalDuration = orderTotalDuration;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(String schoolID) {
		this.schoolID = schoolID;
	}

	public String getPublisherNickname() {
		return publisherNickname;
	}

	public void setPublisherNickname(String publisherNickname) {
		this.publisherNickname = publisherNickname;
	}

	public Double getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(Double orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getOrderDestination() {
		return orderDestination;
	}

	public void setOrderDestination(String orderDestination) {
		this.orderDestination = orderDestination;
	}

	public String getOrderSincePublished() {
		return orderSincePublished;
	}

	public void setOrderSincePublished(String orderSincePublished) {
		this.orderSincePublished = orderSincePublished;
	}

	public List getListOfComments() {
		return listOfComments;
	}

	public void setListOfComments(List listOfComments) {
		this.listOfComments = listOfComments;
	}

	public String getReciverPhone() {
		return reciverPhone;
	}

	public void setReciverPhone(String reciverPhone) {
		this.reciverPhone = reciverPhone;
	}

}
