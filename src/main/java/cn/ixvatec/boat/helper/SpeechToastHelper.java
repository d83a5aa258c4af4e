package cn.ixvatec.boat.helper;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * 语音播报或弹出提示文字
 */
public class SpeechToastHelper {

	/**
	 * Shared by all instances, so the engine is built only once until closeSpeech clears it.
	 */
	static TextToSpeech mSpeech = null;
	Context context = null;

	/**
	 * Delivers a message either as speech through a TextToSpeech engine shared by every instance
	 * or as a short toast. The first constructor call creates the engine. closeSpeech stops it,
	 * releases it and clears the field, so the next constructor call creates a new one. The
	 * engine's language is set to Locale.US once it reports it is ready.
	 */
	public SpeechToastHelper(Context context, final Locale local) {
		this.context = context;
		// TTS初始化是个耗时操作，static变量初始化一次就行了，不要每打开一次activity都init一次
		if (mSpeech == null) {
			// The application context is used because the static engine outlives any single
			// screen.
			mSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// The result is only logged; speech is attempted whatever it returns.
						int result = mSpeech.setLanguage(Locale.US);
						if (result != TextToSpeech.LANG_MISSING_DATA
								&& result != TextToSpeech.LANG_NOT_SUPPORTED) {// 判断语音是否可用
							Log.i("myLog", "TTS暂时不支持这种语言朗读");
						} else {
							Log.i("myLog", "not use");
						}
					}
				}
			});
		}
	}

	/**
	 * 播放文字
	 * @param text
	 * @param isSpeech
	 */
	public void speechText(String text, boolean isSpeech) {
		if (isSpeech) {
			Log.i("myLog", "进入speech");
			// QUEUE_FLUSH drops any speech still playing or queued. This call needs an engine,
			// meaning a constructor call since the last closeSpeech.
			mSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		} else {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}

	}

	public void closeSpeech() {
		if (mSpeech != null) {
			mSpeech.stop(); // 不管是否正在朗读TTS都被打断
			mSpeech.shutdown(); // 关闭，释放资源
			mSpeech = null; // the next screen initialises a new one
		}
	}
}
