/*
 * Keeps the local badge catalog in step with the server and reports badges and records earned on a
 * trip. checkUpdates fetches every badge id from the server, diffs it against the persisted badges
 * and pulls the missing ones in batches of twenty, saving each batch and pre-downloading its
 * images. checkNewBadges takes the badge and record ids of a trip's points, loads the known badges
 * locally, fetches any unknown ones first, and then hands the whole list to the caller's callback.
 * Both paths use getNewBadgesIds to find server ids that are absent locally.
 */
package com.dalnetix.drivesmart.util;

import android.os.AsyncTask;
import android.util.Log;

import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Record;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.webservices.WebServiceRequest;
import com.dalnetix.drivesmart.webservices.WebServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UtilsBadges {

    private static final String TAG = UtilsBadges.class.getSimpleName();

    /**
     * onNewRecord is only called while checkNewBadges runs; onNewBadges is called either then or
     * later from the web service response.
     */
    public interface CheckNewAchievementsCallback {
        void onNewBadges(ArrayList<Badge> badges);
        void onNewRecord(ArrayList<Record> records);
    }

    /**
     * Builds the server URL for the large xhdpi image of the badge, keyed by its id.
     */
    public static String getBadgeSharingImageUrl(Badge badge) {
        return Config.SERVER_URL + "getBadgeImage?density=xhdpi&size=large&id=" + badge.getId();
    }

    public static void checkUpdates() {
        new UpdateChecker().execute();
    }

    public static void checkNewBadges(TripPoints points, Trip currentTrip, CheckNewAchievementsCallback callback) {
        new NewBadgesChecker().checkNewBadges(points, currentTrip, callback);
    }

    /**
     * One instance per check: it holds the callback and the locally found badges until the web
     * service answers, so a second check on the same instance would overwrite them.
     */
    private static class NewBadgesChecker implements WebServiceRequest.WebServicesCallback {

        private CheckNewAchievementsCallback callback;
        private ArrayList<Badge> badges;

        public void checkNewBadges(TripPoints points, Trip currentTrip, CheckNewAchievementsCallback callback) {

            this.callback = callback;

            int[] ids = points.getBadges();
            // Records are only reported when the points carry no badge ids; when badge ids are
            // present, records are ignored.
            if(ids.length == 0) {
                if(points.getRecords() == null || points.getRecords().length <= 0)
                    return;

                // Trigger new records sensors
                ArrayList<Record> records = getRecordsFromId(points);
                callback.onNewRecord(records);

            } else {
                badges = Persistence.getBadges(ids);
                int[] newBadgesIds = UtilsBadges.getNewBadgesIds(ids, badges);
                // Example: ids [4,7] with only 4 stored locally give newBadgesIds [7], which is
                // fetched before reporting; the callback then receives badge 4 plus badge 7.
                if(newBadgesIds.length > 0) {
                    WebServices.getBadges(newBadgesIds, this);
                } else {
                    if(!badges.isEmpty())
                        // Trigger badges sensors
                        callback.onNewBadges(badges);
                }
            }
        }

        private ArrayList<Record> getRecordsFromId(TripPoints points) {
            ArrayList<Record> records = new ArrayList<>();
            for(int i = 0; i < points.getRecords().length; i++) {
                records.add(new Record(points.getRecords()[i]));
            }
            return records;
        }

        @Override
        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] data, JSONObject jsonResponse) {
            // On error the callback is never invoked, so the caller hears nothing about the badges
            // that were already known either.
            if(error == WebServices.ServiceError.ServiceErrorNone) {
                List<Badge> newBadges = UtilsJSON.getBadgesFromJSON(jsonResponse);
                Persistence.saveBadges(newBadges);
                badges.addAll(newBadges);
                if(!badges.isEmpty())
                    callback.onNewBadges(badges);
            } else {
                Log.e(TAG, "Error getting badges list: " + error);
            }
        }
    }

    /**
     * Runs getAllBadgesIds off the main thread, then chains further requests from its own response
     * handler; newIds holds the ids still waiting to be fetched.
     */
    private static class UpdateChecker extends AsyncTask<Void, Void, Void> implements WebServiceRequest.WebServicesCallback {

        int[] newIds;

        @Override
        protected Void doInBackground(Void... voids) {
            WebServices.getAllBadgesIds(this);
            return null;
        }

        @Override
        public void onWebServiceResponse(WebServices.RequestType requestType, WebServices.ServiceError error, byte[] data, JSONObject jsonResponse) {
            if(error != WebServices.ServiceError.ServiceErrorNone)
                Log.e(TAG, "Error getting badges list: " + error);
            else {
                if (requestType == WebServices.RequestType.RequestTypeGetAllBadgesIds) {
                    int[] newIds = UtilsJSON.getBadgesIdsFromJSON(jsonResponse);
                    List<Badge> localBadges = Persistence.getBadges();
                    // Stores the missing ids before getNewBadges so that each later
                    // RequestTypeGetBadges response can continue with the remainder.
                    this.newIds = getNewBadgesIds(newIds, localBadges);
                    getNewBadges();
                } else if (requestType == WebServices.RequestType.RequestTypeGetBadges) {
                    List<Badge> newBadges = UtilsJSON.getBadgesFromJSON(jsonResponse);
                    Persistence.saveBadges(newBadges);

                    // Pre-download badge images
                    for(Badge b : newBadges) {
                        new ImageDownloader().download(b.getLargeImageURL());
                        new ImageDownloader().download(b.getSmallImageURL());
                    }

                    // Requests the next batch only after the previous one is saved, so batches are
                    // fetched one at a time.
                    getNewBadges();
                }
            }
        }

        private void getNewBadges() {
            // Sends at most 20 ids per request: 45 pending ids go out as 20, then 20, then 5, and
            // the chain stops once none remain.
            if(newIds.length != 0) {
                int currentGroup = 20;
                int[] toRequest;
                if(newIds.length > currentGroup) {
                    toRequest = Arrays.copyOfRange(newIds, 0, currentGroup);
                    newIds = Arrays.copyOfRange(newIds, currentGroup, newIds.length);
                } else {
                    toRequest = newIds;
                    newIds = new int[0];
                }
                WebServices.getBadges(toRequest, this);
            }
        }
    }

    /**
     * Returns the server ids with no matching local badge id, keeping server order; for example,
     * server [1,2,3] and local ids {2} give [1,3]. Each id scans the whole local list, and
     * repeated server ids stay repeated.
     */
    private static int[] getNewBadgesIds(int[] serverIds, List<Badge> localBadges) {
        List<Integer> newIds = new ArrayList<>();
        for(int id : serverIds) {
            boolean found = false;
            for(Badge b : localBadges) {
                if(id == b.getId()) {
                    found = true;
                    break;
                }
            }
            if(!found)
                newIds.add(id);
        }

        int[] finalIds;
        if(newIds.isEmpty())
            finalIds = new int[0];
        else {
            finalIds = new int[newIds.size()];
            for(int i = 0; i < newIds.size(); i++) {
                finalIds[i] = newIds.get(i);
            }
        }
        return finalIds;
    }
}
