/*
 * Steps through history points on a background thread for track playback, using static state in
 * History_MapMenu. doInBackground starts at History_MapMenu.currntIndex and writes each index back
 * there, so playback that stops picks up where it left off.
 */
package com.galravio.history;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.galravio.handler.Handlerhelp;

import java.util.List;

//轨迹回放异步任务
public class HistoryPlayBackAsyncTask extends AsyncTask<List<HistoryBean>, Integer, String> {

	public HistoryPlayBackAsyncTask(Context context) {
		super();
		this.context = context;
		handler=Handlerhelp.instance.getHandler(6);
	}

	Context context;
	Handler handler;
	List<HistoryBean> his_list;
	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected String doInBackground(List<HistoryBean>... params) {
		his_list=params[0];
		int startIndex = History_MapMenu.currntIndex;
		int count = his_list.size();
		for (int i = startIndex; i < count; i++) {

			if (History_MapMenu.isPlay) {

				History_MapMenu.currntIndex = i;
				publishProgress(i);
				
				//告知播放到终点
				if(i==count-1){
					handler.sendMessage(handler.obtainMessage(8));
				}
				// 调整播放间隔
				try {
					if(History_MapMenu.speed==0){
						History_MapMenu.speed=1;
					}
					if(his_list.get(i).his_speed!=0){
						// A point with non-zero speed waits 5000/speed ms, so speed 2 gives 2500
						// ms; a zero-speed point waits 300 ms. A speed of 0 is set to 1 first,
						// which avoids dividing by zero.
						Thread.sleep(5000/History_MapMenu.speed);
					}else{
						Thread.sleep(300);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		
		return null;
	}

}
