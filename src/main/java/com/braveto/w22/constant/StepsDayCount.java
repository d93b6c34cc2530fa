/*
 * Holds one day's step summary: calories, distance, total steps, a user id, a status code, and a
 * list of StepsData entries. Each entry holds an id, a user id and measurement strings.
 */
package com.braveto.w22.constant;

import java.util.List;

public class StepsDayCount {

	public int caloriesburned;

	public float distance;

	public List<StepsData> info;

	public int statusCode;

	public int userId;

	public int stepsInTotal;

	/**
	 * Sets five of the six fields. stepsInTotal is not a parameter and stays 0 until
	 * setStepsInTotal runs, so it matches info only if a caller computes and sets it.
	 */
	public StepsDayCount(int caloriesburned, float distance,
			List<StepsData> info, int statusCode, int userId) {
		super();
		this.caloriesburned = caloriesburned;
		this.distance = distance;
		this.info = info;
		this.statusCode = statusCode;
		this.userId = userId;
	}

	/**
	 * Leaves info null and every number 0.
	 */
	public StepsDayCount() {
	}

	public int getCaloriesburned() {
		return caloriesburned;
	}

	public void setCaloriesburned(int caloriesburned) {
		this.caloriesburned = caloriesburned;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public List<StepsData> getInfo() {
		return info;
	}

	public void setInfo(List<StepsData> info) {
		this.info = info;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	
	
	public int getStepsInTotal() {
		return stepsInTotal;
	}

	public void setStepsInTotal(int stepsInTotal) {
		this.stepsInTotal = stepsInTotal;
	}



	/**
	 * Non-static, so each StepsData is created through an enclosing StepsDayCount. Its userID is
	 * separate from the outer userId, and nothing here keeps the two equal.
	 */
	public class StepsData {
		public String measureData;
		public String measuredate;
		public int userID;
		public int ID;

		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public String getMeasureData() {
			return measureData;
		}

		public void setMeasureData(String measureData) {
			this.measureData = measureData;
		}

		public String getMeasuredate() {
			return measuredate;
		}

		public void setMeasuredate(String measuredate) {
			this.measuredate = measuredate;
		}

		public int getUserID() {
			return userID;
		}

		public void setUserID(int userID) {
			this.userID = userID;
		}
	}

}
