/*
 * Holds the string keys the app shares: database column names for saved points, SharedPreferences
 * keys for settings and cached parameters, and the key for the last connected Bluetooth device
 * address.
 */
package cn.ixvatec.boat.entity;

public interface Constant {

	// 经度属性名
	String DB_LONGITUDE = "longitude";
	// 纬度属性名
	String DB_LATITUDE = "latitude";
	// id属性名
	String DB_ID = "id";
	// 时间属性名
	String DB_DATE = "date";
	// 点名称属性名
	String DB_POINTERNAME = "pointername";
	// 温度属性名
	String DB_TEM = "tem";
	// 深度属性
	String DB_DEPTH = "depth"; 
	//缓存系统参数的密钥
	String XML_PREF_SYSTEM_PARAMS = "key_system_param";
	/**
	 * SuperMapFragment reads several of these keys as literal strings, such as pref_path_size and
	 * pref_map_type, so renaming a value here does not change what it reads.
	 */
	String XML_PREF_CONNECTION_TYPE = "pref_connection_type";
	String XML_PREF_MAP_USER = "pref_map_user";
	String XML_PREF_MAP_TYPE = "pref_map_type";
	String XML_PREF_POINTER_GUIDE = "pref_pointer_guide";
	String XML_PREF_PATH_SIZE = "pref_path_size";
	String XML_PREF_ALART_DISTANCE = "pref_alart_distance";
	String XML_PREF_USB_SET = "pref_usb_set";
	String XML_PREF_DEPTH_SET = "pref_depth_set";
	String XML_PREF_LANGUAGE_SET = "pref_language_set";
	String XML_PREF_ALERT_V = "pref_alert_v";
	//缓存地图参数的密钥
	String XML_MAP_PARAM = "key_map_param";
	//缓存飞控参数的密钥
	String XML_PARAM_PARAM = "key_param_param";
	
	String PC_CONFIG_IMU = "pc_config_imu";
	
	// 保存上次连接的蓝牙设备的地址
	static final String PREF_BLUETOOTH_DEVICE_ADDRESS ="pref_bluetooth_device_address";
}
