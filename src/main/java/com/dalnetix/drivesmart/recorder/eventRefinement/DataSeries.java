/*
 * Keeps growing in-memory histories of acceleration, speed and heading samples and answers queries
 * about their latest entries. addNewAcc stores acceleration together with a moving average, while
 * addNewSpeed and addNewHeading each store the change from the previous sample.
 * updateTimeDelayedDataSeries appends one entry to each of three parallel time-delayed lists,
 * using the current moving average as the acceleration, so those lists stay index-aligned as long
 * as nothing else adds to them. Window queries return 0 when fewer samples exist than requested,
 * and the getters return null or 0 on empty lists; no list is ever trimmed.
 */
package com.dalnetix.drivesmart.recorder.eventRefinement;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataSeries {
	
	ArrayList<Float> acc;
	/**
	 * One entry per acc entry: the average of the newest values, up to six of them.
	 */
	ArrayList<Float> accMAvg;
	ArrayList<SpeedData> speeds;
	ArrayList<HeadingData> headings;
	
	/**
	 * One entry per updateTimeDelayedDataSeries call, copied from the latest moving average.
	 */
	ArrayList<Float> timeDelayedAcc;
	ArrayList<SpeedData> timeDelayedSpeeds;
	ArrayList<HeadingData> timeDelayedHeadings;
	
	public DataSeries() {
		acc = new ArrayList<Float>();
		accMAvg = new ArrayList<Float>();
		speeds = new ArrayList<SpeedData>();
		headings = new ArrayList<HeadingData>();
        timeDelayedAcc = new ArrayList<Float>();
        timeDelayedSpeeds = new ArrayList<SpeedData>();
        timeDelayedHeadings = new ArrayList<HeadingData>();
	}
	
	public void addNewAcc(Float newAcc) {
		acc.add(newAcc);
		
		// The first average is the value itself, and later ones average up to the last six values.
		// For example, raw values 1, 2, 3 give averages 1, 1.5, 2.
		if(accMAvg.size()==0) {
			accMAvg.add(newAcc);
		}
		else {
			accMAvg.add(getSeriesAvg(acc,5));
		}	
		
	}
	
	
	public Double addNewSpeed(Double newSpeed) {
		
		SpeedData newSpeedingData = new SpeedData(newSpeed);
		
		// The increment is previous minus new, so a drop from 20 to 15 gives +5 and a rise gives a
		// negative value; a null speed on either side counts as 0. The first sample gets no
		// increment from this method, so it returns whatever SpeedData was built with.
		if(speeds.size()==0) {
			speeds.add(newSpeedingData);
		} else {
			SpeedData lastSpeedingData = speeds.get(speeds.size()-1);
			Double lastSpeed = lastSpeedingData.getSpeed()!=null?lastSpeedingData.getSpeed():0.0;
			Double newSpeedAct = newSpeed!=null?newSpeed:0.0;
			Double newSpeedIncrement = lastSpeed - newSpeedAct;
			newSpeedingData.setIncrement(newSpeedIncrement);
			speeds.add(newSpeedingData);
		}
		
		return newSpeedingData.getIncrement();
	}
	
	/**
	 * Same computation as addNewSpeed, applied to the time-delayed list.
	 */
	public Double addNewTimeDelayedSpeed(Double newSpeed) {
		
		SpeedData newSpeedingData = new SpeedData(newSpeed);
		
		if(timeDelayedSpeeds.size()==0) {
			timeDelayedSpeeds.add(newSpeedingData);
		} else {
			SpeedData lastSpeedingData = timeDelayedSpeeds.get(timeDelayedSpeeds.size()-1);
			Double lastSpeed = lastSpeedingData.getSpeed()!=null?lastSpeedingData.getSpeed():0.0;
			Double newSpeedAct = newSpeed!=null?newSpeed:0.0;
			Double newSpeedIncrement = lastSpeed - newSpeedAct;
			newSpeedingData.setIncrement(newSpeedIncrement);
			timeDelayedSpeeds.add(newSpeedingData);
		}
		
		return newSpeedingData.getIncrement();
	}
	
	public Double addNewHeading(Double newHeading) {
		
		HeadingData newHeadingData = new HeadingData(newHeading);
		
		if(headings.size()==0) {
			headings.add(newHeadingData);
		} else {
			HeadingData lastHeadingData = headings.get(headings.size()-1);
			Double lastHeading = lastHeadingData.getHeading();
			// HeadingUtil computes the change from the previous heading to the new one; unlike
			// speeds, null headings are passed on unchanged.
			Double newHeadingIncrement = HeadingUtil.getDifferenceHeading(lastHeading, newHeading);
			newHeadingData.setIncrement(newHeadingIncrement);
			Log.d("HockeyApp", "adding heading "+newHeading+"("+newHeadingIncrement+")");
			headings.add(newHeadingData);
		}
		
		return newHeadingData.getIncrement();
	}
	
	public Double addNewTimeDelayedHeading(Double newHeading) {
		
		HeadingData newHeadingData = new HeadingData(newHeading);
		
		if(timeDelayedHeadings.size()==0) {
			timeDelayedHeadings.add(newHeadingData);
		} else {
			HeadingData lastHeadingData = timeDelayedHeadings.get(timeDelayedHeadings.size()-1);
			Double lastHeading = lastHeadingData.getHeading();
			Double newHeadingIncrement = HeadingUtil.getDifferenceHeading(lastHeading, newHeading);
			newHeadingData.setIncrement(newHeadingIncrement);
			Log.d("HockeyApp", "adding time delayed heading "+newHeading+"("+newHeadingIncrement+")");
			timeDelayedHeadings.add(newHeadingData);
		}
		
		return newHeadingData.getIncrement();
	}
	
	
	/**
	 * Returns 0 when no acceleration has been added.
	 */
	public Float getLastMAvg() {
		Float retorno = 0F;
		if(accMAvg.size()>=1) {
			retorno = accMAvg.get(accMAvg.size()-1);
		}
		
		return retorno;
	}
	
	/**
	 * Returns the average of the last order + 1 values of the series (fewer if the series is shorter)
	 * @param series values to average
	 * @param order number of values before the last one to include
	 * @return the average
	 */
	private Float getSeriesAvg(List<Float> series, Integer order) {
		
		Float retorno = 0F;
		
		
		int actualPositionsToProcess = 0;
		int i = 0;
		// Called from addNewAcc only after an append, so the list is non-empty and at least one
		// value is summed. With order 5 and ten values, the loop covers indices 4 to 9.
		int istart = series.size()-1;
		int iend = istart - order;
		if(iend < 0) {
			iend = 0;
		}
		if(istart < 0) {
			istart = 0;
		}
		
		for(i=iend; i<=istart;i++) {
			retorno += series.get(i);
			actualPositionsToProcess++;
		}
		
		retorno = retorno / actualPositionsToProcess;
		
		return retorno;
	}
	
	public Double getLastTimeDelayedHeadingIncrement(){
		
		Double lastHeadingIncrement = 0.0;
		
		int elements = timeDelayedHeadings.size();
		
		if( elements >= 1) {
			try {
				// Any exception while reading the newest increment gives 0.0, the same as an empty
				// list.
				lastHeadingIncrement = timeDelayedHeadings.get(elements-1).getIncrement().doubleValue();
				
			} catch (Exception e) {
				lastHeadingIncrement = 0.0;
			}
			
		}
		return lastHeadingIncrement;
	}
	
	public Double getLastTimeDelayedSpeedIncrement(){
		
		Double lastSpeedIncrement = 0.0;
		
		int elements = timeDelayedSpeeds.size();
		
		if( elements >= 1) {
			try {
				lastSpeedIncrement = timeDelayedSpeeds.get(elements-1).getIncrement().doubleValue();
				
			} catch (Exception e) {
				lastSpeedIncrement = 0.0;
			}
		}
		return lastSpeedIncrement;
	}
	
	/**
	 * Spread of the last eventsNeeded headings: the HeadingUtil difference between the smallest
	 * and largest raw heading values, with a null entry counted as heading 0. Fewer entries than
	 * requested gives 0.0.
	 */
	public Double getLastTimeDelayedHeadingIncrement(int eventsNeeded){
		
		Double lastHeadingIncrement = 0.0;
		Double minHeading = 0.0;
		Double maxHeading = 0.0;
		int elements = timeDelayedHeadings.size();
		
		if( elements >= eventsNeeded) {
			for(int i=1;i<=eventsNeeded;i++) {
				HeadingData elementHeadingData = timeDelayedHeadings.get(elements-i);
				Double elementHeading = 0.0;
				if (elementHeadingData != null) {
					elementHeading = elementHeadingData.getHeading().doubleValue();
				}
				
				if (i==1) {
					minHeading = elementHeading;
					maxHeading = elementHeading;
				} else {
					if(elementHeading>maxHeading) {
						maxHeading = elementHeading;
					}
					if(elementHeading<minHeading) {
						minHeading = elementHeading;
					}
				}
				
			}
			lastHeadingIncrement = HeadingUtil.getDifferenceHeading(minHeading, maxHeading);
		}
		return lastHeadingIncrement;
	}
	
	public Double getLastTimeDelayedSpeedIncrement(int eventsNeeded){
		
		Double lastSpeedIncrement = 0.0;
		Double minSpeed = 0.0;
		Double maxSpeed = 0.0;
		int elements = timeDelayedSpeeds.size();
		
		// Fewer entries than eventsNeeded returns 0.0 without reading any of them.
		if( elements >= eventsNeeded) {
			for(int i=1;i<=eventsNeeded;i++) {
				SpeedData elementspeedData = timeDelayedSpeeds.get(elements-i);
				Double elementSpeed = 0.0;
				if (elementspeedData != null) {
					elementSpeed = elementspeedData.getSpeed().doubleValue();
				}
				
				if (i==1) {
					minSpeed = elementSpeed;
					maxSpeed = elementSpeed;
				} else {
					if(elementSpeed>maxSpeed) {
						maxSpeed = elementSpeed;
					}
					if(elementSpeed<minSpeed) {
						minSpeed = elementSpeed;
					}
				}
				
			}
			// For example, last speeds of 12, 14 and 10 give 14 - 10 = 4, whatever their order.
			lastSpeedIncrement = maxSpeed - minSpeed;
		}
		return lastSpeedIncrement;
	}
	
	/**
	 * Returns null when no speed has been added, and the other last-entry getters do the same for
	 * their lists.
	 */
	public SpeedData getLastSpeed(){
		
		SpeedData lastSpeed = null;
		
		int elements = speeds.size();
		
		if( elements >= 1) {
			try {
				lastSpeed = speeds.get(elements-1);
			} catch (Exception e) {
			
			}
		}
		return lastSpeed;
	}
	
	public HeadingData getLastHeading(){
		
		HeadingData lastHeading = null;
		
		int elements = headings.size();
		
		if( elements >= 1) {
			try {
				lastHeading = headings.get(elements-1);
			} catch (Exception e) {
				
			}
		}
		return lastHeading;
	}
	
	public SpeedData getLastTimeDelayedSpeed(){
		
		SpeedData lastSpeed = null;
		
		int elements = timeDelayedSpeeds.size();
		
		if( elements >= 1) {
			try {
				lastSpeed = timeDelayedSpeeds.get(elements-1);
			} catch (Exception e) {
			
			}
		}
		return lastSpeed;
	}
	
	public HeadingData getLastTimeDelayedHeading(){
		
		HeadingData lastHeading = null;
		
		int elements = timeDelayedHeadings.size();
		
		if( elements >= 1) {
			try {
				lastHeading = timeDelayedHeadings.get(elements-1);
			} catch (Exception e) {
				
			}
		}
		return lastHeading;
	}
	
	public Double getLastTimeDelayedAcceleration(){
		
		// Unlike the increment getters, an empty list gives null rather than 0.
		Double lastTimeDelayedAcc = null;
		
		int elements = timeDelayedAcc.size();
		
		if( elements >= 1) {
			try {
				lastTimeDelayedAcc = timeDelayedAcc.get(elements-1).doubleValue();
			} catch (Exception e) {
				
			}
		}
		return lastTimeDelayedAcc;
	}
	
	public void updateTimeDelayedDataSeries(Double newHeading, Double newSpeed) {
		
		// The acceleration entry is the moving average at call time, or 0 if none exists yet, so
		// each of the three time-delayed lists gains one entry per call.
		timeDelayedAcc.add(getLastMAvg());
		addNewTimeDelayedHeading(newHeading);
		addNewTimeDelayedSpeed(newSpeed);
	}
	
	/**
	 * Largest of the last eventsNeeded time-delayed averages: for example, 0.2, 0.5 and 0.3 give
	 * 0.5. Fewer entries than requested returns 0.0.
	 */
	public Double getMaxTimeDelayedForce(Integer eventsNeeded){
		 
		Double maxForce = 0.0;

		int elements = timeDelayedAcc.size();

		if( elements >= eventsNeeded) {
			for(int i=1;i<=eventsNeeded;i++) {
				Double elementForce = (double) timeDelayedAcc.get(elements-i);

			   if (elementForce != null) {
				   elementForce = elementForce.doubleValue();
			   } else {
				   elementForce = 0.0;
			   }

			   if (i==1) {
				   maxForce = elementForce;
			   } else {
				   if(elementForce>maxForce) {
					   maxForce = elementForce;
				   }
			   }
			}
		}
		return maxForce;
	}

	
}
