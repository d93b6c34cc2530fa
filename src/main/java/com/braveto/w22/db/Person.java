/*
 * Plain record for one row of the person table, which DBManager fills from query results and
 * writes in add.
 */
package com.braveto.w22.db;

public class Person {
	public Person(){
		
	}
	public Person(int userid,String measuredate,String measuretype,String measureData,String macaddr){
		this.userid=userid;
		this.measuredate=measuredate;
		this.measuretype=measuretype;
		this.measureData=measureData;
		this.macaddr=macaddr;
	}
	public  String measuretype;
	public  String measuredate;
	public  int userid;
	/**
	 * Filled from the _id column on reads; add inserts null there, so SQLite assigns the value.
	 */
	public  int _id;
	public  String measureData;
	public String macaddr;
	@Override
	public String toString() {
		return "Person [_id=" + _id + ", userid=" + userid + ", measuredate="
				+ measuredate + ", measuretype=" + measuretype + ", measureData=" + measureData + ", macaddr=" + macaddr + "]";
	}
	
}
