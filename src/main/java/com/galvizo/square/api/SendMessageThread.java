/*
 * Retries HTTP requests that earlier failed and were saved by FailureStore under the preferences
 * file named by prefsName. The thread reads every key in that file and splits the keys into
 * batches of AppConfig.batchSize. For each key it posts the stored JSON to
 * AppConfig.getServerUrl(). A send whose result contains "200" deletes the record. Any other
 * result updates the record's retry counters, and a record older than a day is dropped.
 */
package com.galvizo.square.api;

import android.content.Context;

import com.galvizo.square.prefs.RequestRecord;
import com.galvizo.square.utils.AppConfig;
import com.galvizo.square.utils.DateUtils;
import com.galvizo.square.utils.FailureStore;
import com.galvizo.square.utils.HttpClient2;
import com.galvizo.square.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Set;

public class SendMessageThread implements Runnable {
	/**
	 * Name of the FailureStore preferences file whose keys identify pending records; every read,
	 * write and delete goes through it.
	 */
	private String prefsName;
	private static final String TAG = "SendMessageThread";
	private Context context;
	
	/**
	 * Package-private, so only classes in com.galvizo.square.api can create the runnable.
	 */
	SendMessageThread(String prefsName,Context context){
		this.prefsName = prefsName;
		this.context = context;
	}

	/** 通过json重发请求 */
	    private void sendRecord(String key) {
			HttpClient2 httpClient = HttpClient2.getInstance();
			// The stored object is cast to RequestRecord, so every entry in this preferences file
			// must have been written as one.
			RequestRecord record = (RequestRecord) FailureStore.readRecord(context, prefsName, key);

	        if(record != null){
	            
	            // Retries when the last attempt is outside DateUtils' interval or the count is
	            // still 30 or less; a record at count 31 inside the interval is skipped until the
	            // interval passes.
	            if(!DateUtils.isInTimeInterval(record.getLastTime()) || record.getCount() <= 30) {
	                String json = record.getJson();

	                String result =
	                        httpClient.post(AppConfig.getServerUrl(), json);
	                LoggerFactory2.getLogger().e("galvizo request json result:", result);

	                // Success is judged only by the text "200" appearing anywhere in the response;
	                // a null result counts as failure.
	                if(result != null && result.contains("200")) {
	                    deleteRecord(prefsName, key);
	                } else {
	                    updateRecord(context, record, key);
	                }
	            }
	        }
	    }
	    
	    /**
	     * Removes the record, so a successful send is never retried.
	     */
	    private void deleteRecord(String prefsName, String key){
			
	    	FailureStore.deleteRecord(context, prefsName, key);
	    }

	    /**
	     * 一次性发完所有数据
	     */
		public synchronized void sendAll() {
	        // The key set comes from the whole preferences file, so every entry in it is treated
	        // as a record key.
	        Set<String> keys = FailureStore.getPreferences(context, prefsName)
	                .getAll().keySet();
	        ArrayList<String> keyList = new ArrayList<>(keys);	      
	        
	        if(keyList != null && keyList.size() > 0) {	        	
	            // Ceiling division, which needs a nonzero batchSize: 25 keys with batchSize 10
	            // gives batch 3 and batchCount 30.
	            int batch = keyList.size() % AppConfig.batchSize == 0 ?
	            		keyList.size() / AppConfig.batchSize : keyList.size() / AppConfig.batchSize + 1;	            
	            int batchCount = batch * AppConfig.batchSize;
	            
	              if(batch > 0 && batchCount > 0) {
	            	           
	                  ArrayList<String> tempList = null;	              
	                  for(int i = 0; i < batch; i++) {
	                      // With a single batch, all keys are sent together.
	                      if(batch <= 1) {
	                          int size = keyList.size();
	                          tempList = new ArrayList<>
	                                  (keyList
	                                          .subList(0, size));  
	                      } else if(batchCount < keyList.size()) {
	                      } else {
	                          // In the 25-key example, i = 0 and 1 take [0,10) and [10,20), and i
	                          // = 2 takes the remainder [20,25).
	                          if((i+1) * AppConfig.batchSize > keyList.size()) {
	                              tempList = new ArrayList<>
	                                      (keyList.subList(AppConfig.batchSize * i,
	                                              keyList.size()));
	                          } else {
	                              tempList = new ArrayList<>
	                                      (keyList.subList(AppConfig.batchSize * i,
	                                              AppConfig.batchSize * (i + 1)));
	                          }
	                      }
	                      try {
	                          if(tempList != null &&
	                        		  tempList.size() >= AppConfig.batchSize) {	          
	                              Thread.sleep(AppConfig.batchDelay);
	                          }
	                          sendBatch(tempList);
	                      } catch (InterruptedException e) {
	                          e.printStackTrace();
	                      }
	                  }
	              }
	          }
	    }
	    
	    // 更新当前的发送状态
	    public void updateRecord(Context context, RequestRecord record, String key) {
	    	
	    	// Within the day started at startTime, the count restarts at 1 once the interval since
	    	// lastTime has passed, and grows by one per failure otherwise.
	    	long currTime = System.currentTimeMillis();
	         long startTime = record.getStartTime();
	         long lastTime = record.getLastTime();
			
	         boolean isInOneDay = DateUtils.isInOneDay(startTime);
	        
	         boolean isInTimeInterval = DateUtils.isInTimeInterval(lastTime);
	        
	        if(!isInOneDay) {
	             // A record whose first attempt is outside one day is removed instead of updated.
	             deleteRecord(prefsName, key);
	     } else {
	    	 if(!isInTimeInterval) {
 		         record.setCount(1);
 		         record.setLastTime(currTime);
 		         FailureStore.writeRecord(context,prefsName, key,
 		                 record);
 		     } else {
 		         int count = record.getCount();
 		         // At count 31 nothing more is written, which pairs with the skip in sendRecord.
 		         if(count <= 30) {
 		             count += 1;
 		             record.setCount(count);
 		             record.setLastTime(currTime);
 		             FailureStore.writeRecord(context, prefsName, key,
 		                     record);
 		         }
 		     }
	     }
	}
	
	/**
	 * 按批次发送消息
	 */
	public void sendBatch(ArrayList<String> keys) {
		        if(keys != null && keys.size() > 0) {
		            for(String key : keys) {
		            	// Losing the connection abandons the rest of this batch; later batches
		            	// still call here and return on the same check.
		            	if (!NetworkUtils.isConnected(context))
							return;
		                try {
		                    // Exceptions from one record are printed and the loop moves on to the
		                    // next key.
		                    sendRecord(key);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		        }
		}

@Override
		public void run() {
			// Runs the whole retry on the calling thread; sendAll is synchronized, so concurrent
			// runs of one instance are serialized.
			sendAll();
		}


}
