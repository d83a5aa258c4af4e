package cn.ixvatec.boat.entity;

/**
 * 天气对象
 *
 */
public class WeatherInfo {
	
	public MoreWeatherInfo mwi;
	
	// 星期
	public String inWeek;
	// 日期
	public String Date;
	// 状态码
	public int code;
	// 具体的天气
	public String conditions;
	// 最大，最小温度
	public String maxT, minT;
	
	/**
	 * 更多的天气信息
	 *
	 */
	public static class MoreWeatherInfo {
		// 当前分时温度
		public int currectT;
		// 当前湿度
		public String currectHum;
		// 当前大气压
		public String currectP;
		// 当前风速
		public int currectWind;
	}
}
