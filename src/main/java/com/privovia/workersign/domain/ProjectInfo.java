/*
 * Serializable holder for one project's name, address, id, confirmed wages, real pay, yn, pay
 * month, coordinate and search text, with plain getters and setters that do no checks.
 */
package com.privovia.workersign.domain;

import java.io.Serializable;

public class ProjectInfo implements Serializable {

	/**
	 * Fixed at 1, so stored serialized copies stay readable only while the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String projectName;
	private String projectAdress;
	private String projectId;
	/**
	 * Primitive doubles default to 0.0 when never set, so a missing amount can't be told apart
	 * from a real zero.
	 */
	private double confirmWages;
	private double realPay;
	private String yn;
	private String payMonth;
	private String projectCoordinate;
	private String searchName;

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getProjectAdress() {
		return projectAdress;
	}

	public void setProjectAdress(String projectAdress) {
		this.projectAdress = projectAdress;
	}

	public String getYn() {
		return yn;
	}

	public void setYn(String yn) {
		this.yn = yn;
	}

	public String getPayMonth() {
		return payMonth;
	}

	public void setPayMonth(String payMonth) {
		this.payMonth = payMonth;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public double getConfirmWages() {
		return confirmWages;
	}

	public void setConfirmWages(double confirmWages) {
		this.confirmWages = confirmWages;
	}
	
	public double getRealPay() {
		return realPay;
	}

	public void setRealPay(double realPay) {
		this.realPay = realPay;
	}

	public String getProjectCoordinate() {
		return projectCoordinate;
	}

	public void setProjectCoordinate(String projectCoordinate) {
		this.projectCoordinate = projectCoordinate;
	}

	@Override
	public String toString() {
		// Leaves out projectAdress and searchName, and null fields print as the text null.
		return "ProjectInfo [projectName=" + projectName + ", projectId="
				+ projectId + ", confirmWages=" + confirmWages + ", realPay="
				+ realPay + ", yn=" + yn + ", payMonth=" + payMonth
				+ ", projectCoordinate=" + projectCoordinate + "]";
	}
	
}
