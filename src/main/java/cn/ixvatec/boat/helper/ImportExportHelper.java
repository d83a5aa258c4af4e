/*
 * Writes a list of PointerInfo records to one fixed CSV file in the external storage root and
 * reads them back into a list. The constructor works out the file path once, and only when storage
 * is mounted. If it was not mounted, both methods show a toast and do no file work. writeSD
 * replaces any earlier file and puts a header row first. readSD takes each column by that header
 * name, so the two methods must agree on the column names.
 */
package cn.ixvatec.boat.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.ixvatec.boat.R;
import cn.ixvatec.boat.entity.PointerInfo;
import cn.ixvatec.boat.util.DateUtil;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportExportHelper {

	/**
	 * Stays null when storage was not mounted at construction; both methods test it before
	 * touching the file.
	 */
	private File sdDir = null; // sd卡文件路径
	private static String NAME = "gps.csv"; // 导出文件名
	private Context context;
	/**
	 * Set together with sdDir, so it is non-null whenever sdDir is.
	 */
	private String url = null;

	public ImportExportHelper(Context context) {
		this.context = context;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {// 判断是否有sd卡
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			url = sdDir.toString() + "/" + NAME;
		}

	}

	/**
	 * Returns false, without throwing, when there is no storage. It returns true only after every
	 * record and the header are written. An IOException is rethrown after the writer is closed, so
	 * a partial file can be left behind.
	 */
	public boolean writeSD(List<PointerInfo> infos) throws IOException {
		boolean isSuccess = false;
		CsvWriter wr = null;
		if (sdDir == null) {
			Toast.makeText(context, context.getString(R.string.no_sd),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				File f = new File(url);
				if (f.exists()) {// delete if exist
					f.delete();
				}
				// Passing false to FileWriter truncates, so the delete above is not the only thing
				// that clears old content.
				wr = new CsvWriter(new FileWriter(url, false), ',');
				// 表头
				wr.write("id");
				wr.write("latitude");
				wr.write("longitude");
				wr.write("date");
				wr.write("pointername");
				wr.write("depth");
				wr.write("tem");
				wr.endRecord();
				// write data
				for (PointerInfo info : infos) {
					wr.write(String.valueOf(info.getId()));
					wr.write(String.valueOf(info.getLatitude()));
					wr.write(String.valueOf(info.getLongitude()));
					// The date is stored as text by DateUtil.getDateTimeString and parsed back by
					// DateUtil.getDateTime in readSD, so those two formats must match.
					wr.write(DateUtil.getDateTimeString(info.getDate()));
					wr.write(String.valueOf(info.getPointerName()));
					wr.write(String.valueOf(info.getDepth()));
					wr.write(String.valueOf(info.getTem()));
					wr.endRecord();
					System.out.println("data"
							+ DateUtil.getDateTimeString(info.getDate()));
				}

				Log.i("data", "writeSD()" + infos.size());
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (wr != null) {
					wr.close();
				}
			}

			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Returns an empty list when there is no storage. Any failure, such as a bad number or date,
	 * is rethrown, and the records read so far are dropped.
	 */
	public List<PointerInfo> readSD() throws Exception {
		List<PointerInfo> infos = new ArrayList<PointerInfo>();
		PointerInfo info;
		CsvReader reader = null;
		if (sdDir == null) {
			Toast.makeText(context, context.getString(R.string.no_sd),
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				reader = new CsvReader(new FileReader(url));
				// The first row becomes the names for reader.get(name), so the columns may be in
				// any order in the file.
				reader.readHeaders(); // skip header
				while (reader.readRecord()) {
					info = new PointerInfo();
					info.setId(Integer.parseInt(reader.get("id")));
					info.setLatitude(Double.parseDouble(reader.get("latitude")));
					info.setLongitude(Double
							.parseDouble(reader.get("longitude")));
					info.setDate(DateUtil.getDateTime(reader.get("date")));
					info.setPointerName(reader.get("pointername"));
					info.setDepth(Double.parseDouble(reader.get("depth")));
					// A file exported before the temperature column has none; it stays 0.
					if (reader.get("tem").length() > 0) {
						info.setTem(Double.parseDouble(reader.get("tem")));
					}
					infos.add(info);
				}
				reader.close();
				Log.i("data", "readSD()" + infos.size());
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
		return infos;
	}
}
