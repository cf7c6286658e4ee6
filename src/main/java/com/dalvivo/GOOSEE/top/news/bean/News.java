/*
 * Holds one news entry's type, title, time, count and an int read flag as plain fields written and
 * read through matching setters and getters, and renders them all as one semicolon-separated
 * string.
 */
package com.dalvivo.GOOSEE.top.news.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class News implements Parcelable, Comparable<News>{
	String newsType;
	String newsTitle;
	String newsTime;
	int newsNum;
	/**
	 * Stored exactly as passed to setRead and returned unchanged by isRead; no range is checked.
	 */
	private int isRead;
	
	public void setNewsNum(int newsNum) {
		this.newsNum = newsNum;
	}
	
	public void setNewsTime(String newsTime) {
		this.newsTime = newsTime;
	}
	
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	
	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
	
	public void setRead(int isRead){
		this.isRead = isRead;
	}
	
	public int isRead(){
		return isRead;
	}
	
	public int getNewsNum() {
		return newsNum;
	}
	
	public String getNewsTime() {
		return newsTime;
	}
	
	public String getNewsTitle() {
		return newsTitle;
	}
	
	public String getNewsType() {
		return newsType;
	}
	@Override
	public int compareTo(News another) {
		return 0;
	}
	
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	public int describeContents() {
		return 0;
	}
	
	public String toString() {
		// For example, type "a", title "b", time "c", isRead 1 and newsNum 3 give "a;b;c; 1; 3",
		// with a space after the last two separators only.
		return newsType + ";" + newsTitle + ";" + newsTime + "; " + isRead + "; "+newsNum;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
	
	}
}
