/*
 * Serializable state for one failed request kept by FailureStore: the JSON body, the time of the
 * first attempt, the time of the last retry and a retry count. SendMessageThread reads these
 * values to decide whether to resend, reset, increment or drop the record.
 */
package com.galvizo.square.prefs;

import java.io.Serializable;

public class RequestRecord implements Serializable {
	
	 private String json;//请求参数名
     /**
      * Compared by DateUtils.isInOneDay; once it falls outside that window the record is deleted.
      */
     private long startTime;//开始时间
     private long lastTime;//一天之内的上次请求时间
     /**
      * Retries within the current interval; it starts at 0 for a new record and caps further
      * updates after 30.
      */
     private int count;
     
     public String getJson() {
         return json;
     }

     public void setJson(String json) {
         this.json = json;
     }

     public void setCount(int count) {
         this.count = count;
     }

     public void setStartTime(long startTime) {
         this.startTime = startTime;
     }

     public long getStartTime() {
         return startTime;
     }

     public void setLastTime(long lastTime) {
         this.lastTime = lastTime;
     }

     public long getLastTime() {
         return lastTime;
     }

     public int getCount() {
         return count;
     }


}
