/*
 * Holds fish-finder style readings, such as fish depth, bottom depth, temperature, bottom type and
 * fish size, from one of two sources. setFishInfo decodes them from a sys_status message, while
 * setRunFishInfo generates simulated values. Both notify TEM_DEPTH listeners afterwards. The isAdd
 * flag and oldButtonDepth carry state between calls. sendSensor sends the sensor value out as a
 * command_long packet.
 */
package org.britevel.core.drone.variables;

import com.IxbeNex.Messages.ardupilotmega.msg_command_long;
import com.IxbeNex.Messages.ardupilotmega.msg_sys_status;

import java.util.Random;

import org.britevel.core.drone.Drone;
import org.britevel.core.drone.DroneInterfaces;
import org.britevel.core.drone.DroneVariable;

public class FishInfo extends DroneVariable implements Cloneable {

	public float bottomDepth = 3;// 水底深度
	public float fishDepth;// 鱼深度
	public float temperature;// 温度
	public short bottomStyle = -1;// 底质
	public short fishSize = -1;// 鱼的大小
	public int sensor;
	public boolean isAdd = true;

	public FishInfo(Drone mydrone) {
		super(mydrone);
	}

	/**
	 * Simulated bottom depth ramps in 0.2 steps; reaching 35 flips isAdd so later calls descend,
	 * and reaching 3 flips it back.
	 */
	public void setRunFishInfo() {
		if (isAdd) {
			bottomDepth = getWaterDepth();
		} else {
			bottomDepth = getWD();
		}
		fishDepth = getFishDepth();
		temperature = getTem();
		bottomStyle = getGroundType();
		fishSize = getFishSize();
		myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.TEM_DEPTH);
	}

	private float oldButtonDepth;// 记录前一次落水的深度
	int i;

	public void setFishInfo(msg_sys_status msg) {
		if (msg != null) {
			// 记录深度
			fishDepth = msg.errors_count1 / 100.0f;
			// A raw errors_comm of 1250 becomes 12.5 metres.
			bottomDepth = msg.errors_comm / 100.0f;
			// Subtracting 1 maps a raw 0 to -1, the value used elsewhere to clear fish size.
			fishSize = (short) (msg.errors_count4 - 1);
			// 记录底质
			bottomStyle = msg.errors_count3;
			// 温度
			temperature = (msg.errors_count2) / 100.0f;
			sensor = msg.drop_rate_comm;
			// A depth of 40 or more is discarded: the last accepted depth, plus or minus up to
			// 0.05, is used instead, and fish size is cleared. Before any depth is accepted, that
			// base is 0.
			if (bottomDepth < 40) {
				oldButtonDepth = bottomDepth;
			} else {
				bottomDepth = (float) (oldButtonDepth + Math.random() * 0.05 - Math
						.random() * 0.05);// 深度极差不能超过0.1米
				fishSize = -1;
			}
			// A fish shallower than 0.6 or below the bottom is dropped, e.g. fishDepth 0.5 sets
			// fishSize to -1.
			if (fishDepth < 0.6 || fishDepth > bottomDepth) {
				fishSize = -1;
			}

			myDrone.events.notifyDroneEvent(DroneInterfaces.DroneEventsType.TEM_DEPTH);
		}

	}

	private float getWaterDepth() {// 添加深度
		bottomDepth += 0.2;
		if (bottomDepth >= 35) {
			isAdd = false;
		}
		return bottomDepth;
	}

	private float getWD() {
		bottomDepth -= 0.2;
		if (bottomDepth <= 3) {
			isAdd = true;
		}
		return bottomDepth;
	}

	private short getFishDepth() {
		// The random fraction is truncated away, so the result is 2 or 3; getTem likewise gives 5
		// to 9.
		return (short) (new Random().nextInt(2) + 2 + new Random().nextFloat());
	}

	private short getTem() {
		return (short) (new Random().nextInt(5) + 5 + new Random().nextFloat());
	}

	private short getFishSize() {
		return (short) (new Random().nextInt(10));
	}

	// 设置底质
	private short getGroundType() {

		// The value counts up from the initial -1 to 256, then wraps to 0.
		if (bottomStyle > 255) {
			bottomStyle = 0;
		} else {
			bottomStyle++;
		}
		return bottomStyle;
	}

	@Override
	public FishInfo clone() {
		FishInfo fishInfo = null;
		try {
			fishInfo = (FishInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return fishInfo;
	};

	/**
	 * The sensor value goes in param1 with every other parameter zero; the packed message is sent
	 * through MavClient.
	 */
	public void sendSensor(int sensor) {

		msg_command_long msg = new msg_command_long();
		msg.target_system = 1;
		msg.target_component = (byte) 0xfa;
		msg.command = 183;
		msg.param1 = sensor;
		msg.param2 = 0;
		msg.param3 = 0;
		msg.param4 = 0;
		msg.param5 = 0;
		msg.param6 = 0;
		msg.param7 = 0;
		msg.confirmation = 0;
		myDrone.MavClient.sendMavPacket(msg.pack());
	}
}
