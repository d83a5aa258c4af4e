/*
 * Carries one recorded point: its position, depth, temperature, name, date and database id, and is
 * passed between screens as a Serializable extra. Setting latitude or longitude also fills the
 * matching sexagesimal string through ConvertUtil, so the string forms only stay in step when the
 * setters are used. Depth and temperature are rounded to one decimal when set.
 */
package cn.ixvatec.boat.entity;

import cn.ixvatec.boat.util.ConvertUtil;

import java.io.Serializable;
import java.util.Date;

public class PointerInfo implements Cloneable, Serializable {

	
	private static final long serialVersionUID = 1L;
	
	//记录在数据库里的id,若为-1非数据库数据
	private int id = -1;
	//点的名称
	private String pointerName = null;
	//时间
	private Date Date;
	//经度
	private double longitude;
	//经度
	private String longitudeStr;
	//纬度
	private double latitude ;
	//纬度
	private String latitudeStr;
	//深度
	private double depth;
	//温度
	private double tem;
	public double getTem() {
		return tem;
	}
	public void setTem(double tem) {
		// Rounds to one decimal: 12.34 becomes 123.4, which rounds to 123 and gives 12.3.
		this.tem = Math.round(tem * 10) / 10.0;
	}
	public String getLongitudeStr() {
		return longitudeStr;
	}
	public String getLatitudeStr() {
		return latitudeStr;
	}
	public double getDepth() {
		return depth;
	}
	public void setDepth(double depth) {
		this.depth = Math.round(depth * 10) / 10.0;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitudeStr = ConvertUtil
				.convertToSexagesimal(longitude);
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitudeStr = ConvertUtil
				.convertToSexagesimal(latitude);
		this.latitude = latitude;
	}
	public String getPointerName() {
		return pointerName;
	}
	public void setPointerName(String pointerName) {
		this.pointerName = pointerName;
	}
	public Date getDate() {
		return Date;
	}
	public void setDate(Date date) {
		Date = date;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Shallow copy through Object.clone, so the Date object is shared with the original; the catch
	 * branch leaves the result null.
	 */
	public PointerInfo clone() {
		PointerInfo o = null;
		try {
			o = (PointerInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public boolean equals(Object other) {
        if (other instanceof PointerInfo) {
        	PointerInfo another = (PointerInfo) other;
            // Compares the toString text, so two points are equal when id, depth, latitude, the
            // latitude string and name match, even if longitude, temperature or date differ.
            return this.toString().equals(another.toString());
        }
        return false;
    }
	
	 public String toString() {
		 return id + "," + depth + "," + latitude + latitudeStr + pointerName;
	 }
}
