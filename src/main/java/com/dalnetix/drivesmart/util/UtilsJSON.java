/*
 * Turns JSON responses from the app's server into its model objects: user and friend profiles,
 * trips, trip points, badges, friends, community events, notifications, links and community
 * settings. Each public parser takes the already parsed response, usually reads its "resultdata"
 * member, and fills a model through the private getString, getInt, getBoolean, getDate and similar
 * helpers, which return null, 0 or false instead of throwing. So a parse fails only when a
 * required container or a strictly read field is missing. Failures are logged, not thrown: parsers
 * return null, an empty or partial list, or a default object. No state is shared between calls, so
 * the methods can be called in any order.
 */
package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.util.Log;

import com.dalnetix.drivesmart.Application;
import com.dalnetix.drivesmart.Config;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.model.FriendProfile;
import com.dalnetix.drivesmart.model.Notifications;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.SettingsCommunity;
import com.dalnetix.drivesmart.model.SettingsValues;
import com.dalnetix.drivesmart.model.Trip;
import com.dalnetix.drivesmart.model.TripPoints;
import com.dalnetix.drivesmart.model.UserBadge;
import com.dalnetix.drivesmart.model.UserPoints;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.model.community.Event;
import com.dalnetix.drivesmart.model.community.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and a log tag, so it is used without creating instances.
 */
public class UtilsJSON
{
	/**
	 * Tag for the Log calls below. getTripPoints and getNotFriendsListFromJSON also log under
	 * their own fixed tags.
	 */
	private static final String TAG = UtilsJSON.class.getSimpleName(); 

	/**
	 * Returns the JSON object with the contents of a file.
	 * @param ctx Context.
	 * @param filename File resource name.
	 * @return JSON object, or null on error.
	 */
	public static JSONObject loadJSONFromAsset(Context ctx, String filename)
	{
	    // Both start as null, so any failure below (missing asset, I/O error, invalid UTF-8 JSON)
	    // makes the method return null after printing the stack trace.
	    String json = null;
	    JSONObject data = null;
	    try {
	        InputStream is = ctx.getAssets().open(filename);

	        // The buffer is sized from available() and filled by a single read call. The bytes are
	        // then decoded as UTF-8 and parsed as one JSON object.
	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, "UTF-8");
	        data = new JSONObject(json);

	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return data;
	}
	
	// PUBLIC METHODS -----------------------------------------------------------------------------
	

	/*
	{
		"BirthDate":"\/Date(...)\/",
		"AddressCity":"...",
		"AddressNumber":"...",
		"AddressPostcode":"...",
		"AddressStreet":"...",
		"Gender":0,
		"UserEmail":"...",
		"FistName":"...",
		"LastName":"...",
		"Phone":"...",
		"ResultCode":0,
		"TotalKms":6059,
		"UserId":325,
		"UserImage":"...",
		"NewsletterActive":1,
		"DefaultLanguageId":1,
		"VehicleVersion":"2.0CRDi Drive",
		"VehicleBrand":"HYUNDAI",
		"VehicleTypeId":3
	});
	*/	
	public static UserProfile getUserProfileFromJSON(JSONObject data) 
	{
		// Returns null only if "resultdata" is missing or not an object, or data itself is null.
		// Each single field falls back through the helpers to null, 0 or false.
		UserProfile user = null;
		
		try { 
			JSONObject result = data.getJSONObject("resultdata");
	
			user = new UserProfile();
			// getString also takes numeric values, so a numeric "UserId" such as 325 comes back as
			// the text "325".
			user.setUserId(getString(result, "UserId"));
			user.setEmail(getString(result, "UserEmail"));
			user.setFirstName(getString(result, "FistName"));
			user.setLastName(getString(result, "LastName"));
			user.setPhone(getString(result, "Phone"));
			user.setAddressNumber(getString(result, "AddressNumber"));
			user.setAddressStreet(getString(result, "AddressStreet"));
			user.setAddressCity(getString(result, "AddressCity"));
			user.setAddressPostcode(getString(result, "AddressPostcode"));
			user.setLanguage(getString(result, "DefaultLanguageId"));
			// A numeric flag works here. For "NewsletterActive": 1, JSONObject.getBoolean throws
			// on the number, the helper falls back to getInt, gets 1 and keeps true; 0 or a
			// missing key gives false.
			user.setNewsLetterUpdates(getBoolean(result, "NewsletterActive"));
			user.setVehicleBrand(getString(result, "VehicleBrand"));
			user.setVehicleVersion(getString(result, "VehicleVersion"));
			user.setVehicleCombustion(getInt(result, "VehicleTypeId"));
			user.setCountry(getString(result,"Country"));
			
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing user profile", e);
			user = null;
		}
		
		return user;
	}
	
	public static String getUserIdFromJSON(JSONObject data) 
	{
		String userId = null;
		
		try { 
			// Reads "UserId" from the top level of data, not from "resultdata". A numeric id is
			// returned as its text form, and a missing key gives null.
			userId = data.getString("UserId");
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing user ID", e);
			userId = null;
		}
		
		return userId;
	}

	/*
	{
		"resultdata": 
		[
			{
			  	"TripIdUser" : 231,
			  	"DateStart" : "\/Date(1395468455000+0000)\/",
			  	"DateEnd" : "\/Date(1395468455000+0000)\/",
			  	"ScoreCornering" : 46.9,
			  	"ScoreBreaking" : 48.9,
			  	"ScoreAcceleration" : 72,
			  	"GlobalScore" : 55.6,
			  	"Distance" : 12.7
			},
			...
		]
	*/
	public static List<Trip> getTripsFromJSON(JSONObject data) 
	{
		// Created before parsing, so the caller always gets a list. If an element fails, the trips
		// added before it are kept and the rest are dropped.
		List<Trip> trips = new ArrayList<Trip>();
		
		try { 
			JSONArray resultdata = data.getJSONArray("resultdata");
			
			for(int n=0; n < resultdata.length(); n++)
			{
				JSONObject result = resultdata.getJSONObject(n);
				
				Trip trip = new Trip();
				// Fields missing from an element do not abort the loop: ids and scores become 0
				// and dates become null.
				trip.setId(getLong(result, "TripIdUser"));
				trip.setStartDate(getDate(result, "DateStart"));
				trip.setEndDate(getDate(result, "DateEnd"));
				trip.setScoreTurns(getDouble(result, "ScoreCornering"));
				trip.setScoreBraking(getDouble(result, "ScoreBreaking"));
				trip.setScoreAcceleration(getDouble(result, "ScoreAcceleration"));
				trip.setScoreGlobal(getDouble(result, "GlobalScore"));
				trip.setTotalDistance(getDouble(result, "Distance"));
				// Trips built from a server list are marked as not pending.
				trip.setPending(false);
				
				trips.add(trip);
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Error parsing trips", e);
		}
		
		return trips;
	}
	
	// Parses "resultdata" as an object; falls back to the stored (array) format.
	public static TripPoints getTripPointsFromJSON(JSONObject data) 
	{
		// The fallback runs only when "resultdata" is absent or is not an object, for example the
		// array shape shown above getStoredTripPointsFromJSON. If getTripPoints itself fails, it
		// returns null without throwing, so the fallback is not tried.
		TripPoints points = null;

		try { 
			JSONObject result = data.getJSONObject("resultdata");
			points = getTripPoints(result);
		} catch (Exception e) { 
			points = getStoredTripPointsFromJSON(data);
		}
		
		return points;
	}

	/*
	{
		"resultdata" : [
			{
				"highest": false,
			    "records": [1, 2, 3],
			    "badges": [20, 21, 22],
			    "rules": [
			        {
			            "id": 1,
			            "text": "rule text 1",
			            "points": 45
			        },
			        {
			            "id": 2,
			            "text": "rule text 2",
			            "points": 25
			        },
			        {
			            "id": 3,
			            "text": "rule text 3",
			            "points": 5
			        },
			    ],
			    "tripxp": 1234,
			    "userxp": 12345
			}
		]
	}
	*/
	public static TripPoints getStoredTripPointsFromJSON(JSONObject data) 
	{
		// Only the first element of the "resultdata" array is read. An empty or missing array
		// throws, and the method then returns null.
		TripPoints points = null;
		
		try { 
			JSONArray resultdata = data.getJSONArray("resultdata");
			JSONObject result = resultdata.getJSONObject(0);
			points = getTripPoints(result);
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing trip points", e);
			points = null;
		}
		
		return points;
	}

	/**
	 * Needs "rules", "badges" and "records" to be arrays; if any is missing, the whole result is
	 * null. The scalar fields are optional: "tripxp" and "userxp" default to 0 and "highest" to
	 * false.
	 */
	private static TripPoints getTripPoints(JSONObject result) 
	{
		TripPoints points = null;
		
		try { 
			points = new TripPoints();
			
			List<Rule> rules = new ArrayList<Rule>();
			
			JSONArray rulesData = result.getJSONArray("rules");
			JSONArray badges_array = result.getJSONArray("badges");
			JSONArray records_array = result.getJSONArray("records");
			
			// The arrays are sized from the JSON lengths, so they are empty, not null, when the
			// server sends []. A non-integer element throws and the method returns null.
			int[] records 		= new int[records_array.length()];
			int[] badges 		= new int[badges_array.length()];
			
			for(int n=0; n < records_array.length(); n++)
			{
				records[n] 		= records_array.getInt(n);
			}
			
			for(int n=0; n < badges_array.length(); n++)
			{
				badges[n] 		= badges_array.getInt(n);
			}
			
			for(int n=0; n < rulesData.length(); n++)
			{
				JSONObject ruleData = rulesData.getJSONObject(n);
				
				Rule rule = new Rule();
				// A rule with a missing id or points gets 0, and a missing text gets null; the
				// rule is still added.
				rule.setId(getInt(ruleData, "id"));
				rule.setText(getString(ruleData, "text"));
				rule.setPoints(getInt(ruleData, "points"));
				
				rules.add(rule);
			}

			points.setRules(rules);
			// Takes effect only once all three arrays have been read. An error in the arrays skips
			// these setters, and the caught exception makes the method return null anyway.
			points.seTripPoints(getInt(result, "tripxp"));
			points.setUserPoints(getInt(result, "userxp"));
			points.setPointExperienceRecord(getBoolean(result, "highest"));
			
			Log.d("record", "*** EXPERIENCE POINTS JSON PARSER --> " + points.isPointExperienceRecord());
			
			points.setBadges(badges);
			points.setRecords(records);
			
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing trip points", e);
			points = null;
		}
		
		return points;
	}

	
	/*
	 {
	  	"resultdata": [
	    	{
      			"LevelName" : "Risky Driver 2",
      			"ExperiencePoints": 1200,
      			"FirstName": "...",
      			"LastName": "...",
      			"AddressStreet": "...",
      			"AddressNumber": "...",
      			"AddressCity": "...",
      			"AddressPostcode": "...",
      			"UserEmail": "...",
      			"Phone": "...",
      			"ImageUrl": "http://url/to/image/avatar.png",
      			"Connected": false,
	      		"ConnectRequestSent": true,
    	  		"ConnectRequestReceived": false,
      			"UserID": 8,
      			"SocialID": 12345678,
      			"IsUsingApp": true
    		},
    		...
    	]
  	}
	*/
	public static List<Friend> getFriendsListFromJSON(JSONObject data, boolean allow_me) 
	{
		// Always returns a list. An exception partway through keeps the friends added so far.
		List<Friend> friends = new ArrayList<Friend>();
		
		try { 
			JSONArray resultdata = data.getJSONArray("resultdata");
			
			for(int n=0; n < resultdata.length(); n++)
			{
				JSONObject result = resultdata.getJSONObject(n);
				
				// Each friend carries its own UserPoints, holding only the experience points and
				// the level name.
				UserPoints points = new UserPoints();
				points.setPoints(getLong(result, "ExperiencePoints"));
				points.setLevelName(getString(result, "LevelName"));
				
				Friend friend = new Friend();
				friend.setUserId(getString(result, "UserID"));
				friend.setFirstName(getString(result, "FirstName"));
				friend.setLastName(getString(result, "LastName"));
				friend.setEmail(getString(result, "UserEmail"));
				friend.setAddressCity(getString(result, "AddressCity"));
				friend.setAddressNumber(getString(result, "AddressNumber"));
				friend.setAddressPostcode(getString(result, "AddressPostcode"));
				friend.setAddressStreet(getString(result, "AddressStreet"));
				friend.setPhone(getString(result, "Phone"));
				friend.setConnectRequestReceived(getBoolean(result, "ConnectRequestReceived"));
				friend.setConnectRequestSent(getBoolean(result, "ConnectRequestSent"));
				friend.setConnected(getBoolean(result, "Connected"));
				// This parser reads the image from the key "ImageUrl"; getNotFriendsListFromJSON
				// reads "ImageURL".
				friend.setImageURL(getString(result, "ImageUrl"));
				friend.setSocialID(getString(result, "SocialID"));
				friend.setUsingApp(getBoolean(result, "IsUsingApp"));
				friend.setUserPoints(points);
				
				// No el m'add
				if(!LoginManager.getUserId().equalsIgnoreCase(friend.getUserId()) || allow_me)
					friends.add(friend);
			}
			
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing friends list", e);
		}
		
		return friends;
	}
	
	
	/*
	 {
	  	"eventDataResult": [
	    	{
	    		"user": 
	    		{
                     "photoURL": "...",
						"name": "...",
						"id": "..."
				},
				"relatedUser": 
				{
					"photoURL": "...",
						"name": "...",
						"id": "..."
				},
				"eventType":
				{
					"id": 1,
						"type": 3
				},
				"id": 16,
		      "title": "has connected with other user",
		      "description": "...",
		      "dateTime": "\/Date(1404023328300+0000)\/"
		      "likes": 0,
		      "isLiked": false,
		      "shares": 0,
		      "isShared": false,
		      "isOwn": true,
		      "sharedBy": 
		      {
		      	"photoURL": "...",
				"name": "...",
				"id": "..."
		      }
		    },
		    ...
		    ]
	  }
	*/
	public static List<Event> getEventsListFromJSON(JSONObject data,String userOwner) 
	{
		// Always returns a list. If any event lacks a strictly read field ("user", "sharedBy",
		// "eventType", "id", "type", "dateTime", "title", "likes" or "shares"), parsing stops
		// there and only the earlier events are returned.
		List<Event> events = new ArrayList<Event>();
		
		try 
		{ 
			JSONArray json_results = data.getJSONArray("eventDataResult");
			if(json_results!=null && json_results.length() > 0)
			{
				
				for(int n=0; n < json_results.length(); n++)
				{
					User mainUser,
					relatedUser,
					sharedUser;
					JSONObject eventDataResult = json_results.getJSONObject(n);
					JSONObject jsonPersonInfo = eventDataResult.getJSONObject("user");
					JSONObject jsonRelatedPersonInfo = null;
					// "relatedUser" is optional: isNull is true both when the key is absent and
					// when it holds JSON null, and then no related user is set.
					if(!eventDataResult.isNull("relatedUser"))
						jsonRelatedPersonInfo = eventDataResult.getJSONObject("relatedUser");
					JSONObject jsonSharedByPersonInfo = eventDataResult.getJSONObject("sharedBy");
					JSONObject jsonEventTypeInfo = eventDataResult.getJSONObject("eventType");

					int id_event = eventDataResult.getInt("id");
					int type_event = jsonEventTypeInfo.getInt("type");
					// userOwner is passed through unchanged to every event built from this
					// response.
					Event event = new Event(id_event, type_event,userOwner);
					// The date is passed on as the raw string from the JSON, not parsed through
					// getDate like the other parsers do.
					String time_event = eventDataResult.getString("dateTime");
					event.setTime(time_event);
					String title_event = eventDataResult.getString("title");
					event.setTitle(title_event);
					// Unlike "type" above, the event type id is read leniently and becomes 0 when
					// missing.
					int id_type_event = UtilsJSON.getInt(jsonEventTypeInfo, "id");
					event.setId_event_type(id_type_event);
					event.setLikes(eventDataResult.getInt("likes"));
					event.setShares(eventDataResult.getInt("shares"));
					
					// These flags accept a JSON boolean or a number: 0 is false and any other integer is true.
					event.setShared(getFlag(eventDataResult, "isShared"));
					event.setLiked(getFlag(eventDataResult, "isLiked"));
					// due to the response of cms is not the same for liker/shared/other than profile events (comments inlcuded), 
					// be careful with the mapping of the response
	
					String main_id_person = jsonPersonInfo.getString("id");
					String main_name_person = jsonPersonInfo.getString("name");
					String main_photo_url = jsonPersonInfo.getString("photoURL");

					mainUser=new User(main_id_person);
					mainUser.setName(main_name_person);
					mainUser.setPhotoURL(main_photo_url);

					event.setUser(mainUser);

					if(jsonRelatedPersonInfo!=null) {

						String related_id_person = jsonRelatedPersonInfo.getString("id");
						String related_name_person = jsonRelatedPersonInfo.getString("name");
						String related_photo_url = jsonRelatedPersonInfo.getString("photoURL");

						relatedUser=new User(related_id_person);
						relatedUser.setName(related_name_person);
						relatedUser.setPhotoURL(related_photo_url);

						event.setRelatedUser(relatedUser);

					}
					
					// "sharedBy" is read as strictly as "user". An event without it stops the
					// parse even if it is not shared.
					String shared_id_person = jsonSharedByPersonInfo.getString("id");
					String shared_name_person = jsonSharedByPersonInfo.getString("name");
					String shared_photo_url = jsonSharedByPersonInfo.getString("photoURL");

					sharedUser=new User(shared_id_person);
					sharedUser.setName(shared_name_person);
					sharedUser.setPhotoURL(shared_photo_url);

					event.setShareByUser(sharedUser);
					
					events.add(event);
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "Error parsing Events list", e);
		}
		
		return events;
	}

	
	/*
	 {
	  	"resultdata": [
	    	{
		      "UserID": 8,
		      "FirstName": "...",
		      "LastName": "...",
		      "AddressStreet": "...",
		      "AddressNumber": "...",
		      "AddressCity": "...",
		      "AddressPostcode": "...",
		      "UserEmail": "...",
		      "Phone": "...",
		      "ConnectRequestSent": true,
		      "ConnectRequestReceived": false,
		      "Connected": false,
		      "ImageURL": "...",
		      "SocialID": "...",
		      "OurFriend": true,
			  "ExperiencePoints": 1200,
      		  "LevelName" : "Risky Driver 2"
		    },
		    ...
		    ]
	  }
	*/
	public static List<Friend> getNotFriendsListFromJSON(JSONObject data) 
	{
		// Maps the same fields as getFriendsListFromJSON, but does not filter out the logged-in
		// user and also reads "OurFriend".
		List<Friend> friends = new ArrayList<Friend>();
		
		try 
		{ 
			JSONArray resultdata = data.getJSONArray("resultdata");
			
			for(int n=0; n < resultdata.length(); n++)
			{
				JSONObject result = resultdata.getJSONObject(n);
				// Logs the index of each element under the "friend" tag while parsing.
				Log.d("friend", "NOT FRIEND - " + n);
				
				UserPoints points = new UserPoints();
				points.setPoints(getLong(result, "ExperiencePoints"));
				points.setLevelName(getString(result, "LevelName"));
				
				Friend friend = new Friend();
				friend.setUserId(getString(result, "UserID"));
				friend.setFirstName(getString(result, "FirstName"));
				friend.setLastName(getString(result, "LastName"));
				friend.setEmail(getString(result, "UserEmail"));
				friend.setAddressCity(getString(result, "AddressCity"));
				friend.setAddressNumber(getString(result, "AddressNumber"));
				friend.setAddressPostcode(getString(result, "AddressPostcode"));
				friend.setAddressStreet(getString(result, "AddressStreet"));
				friend.setPhone(getString(result, "Phone"));
				friend.setConnectRequestReceived(getBoolean(result, "ConnectRequestReceived"));
				friend.setConnectRequestSent(getBoolean(result, "ConnectRequestSent"));
				friend.setConnected(getBoolean(result, "Connected"));
				friend.setImageURL(getString(result, "ImageURL"));
				friend.setSocialID(getString(result, "SocialID"));
				friend.setUsingApp(getBoolean(result, "IsUsingApp"));
				friend.setUserPoints(points);
				
				friend.setMyFriend(getBoolean(result, "OurFriend"));
				// Overrides the "IsUsingApp" value read above, so every friend returned here is
				// marked as using the app.
				friend.setUsingApp(true);
				
				friends.add(friend);
			}
			
		} catch (Exception e) 
		{ 
			Log.e(TAG, "Error parsing friends list", e);
		}
		
		return friends;
	}
	
	/*
	{
		"resultdata": {
			"totalPoints": 1000, 
			"totalDistance": 25.5, 
			"totalSessions": 12, 
			"bestScore": 60, 
			"userLevel": 7, 
			"userLevelName": "Relaxed Driver",
			"nextLevel": 8, 
			"nextLevelName": "Aggressive Driver 1"
		}
	}
	*/
	public static UserPoints getUserPointsFromJSON(JSONObject data)
	{
		// Returns null only when "resultdata" is missing or not an object. The numeric fields
		// default to 0 and the level names to null.
		UserPoints points = null;
		
		try { 
			JSONObject result = data.getJSONObject("resultdata");
	
			points = new UserPoints();
			points.setPoints(getInt(result, "totalPoints"));
			// The distance is read as a double and cast to float, so very precise values lose
			// precision.
			points.setDistance(getFloat(result, "totalDistance"));
			points.setSessions(getInt(result, "totalSessions"));
			points.setLevel(getInt(result, "userLevel"));
			points.setLevelName(getString(result, "userLevelName"));
			points.setBestScore(getInt(result, "bestScore"));
			points.setNextLevel(getInt(result, "nextLevel"));
			points.setNextLevelName(getString(result, "nextLevelName"));
		
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing user points", e);
			points = null;
		}

		return points;
	}
	
	/*
	{
	  "resultdata": {
	      "UserID": 526,
	      "badges": 
		  [
	          {
	              "id": 25,
	              "unlocked": "\/Date(1395776425290+0000)\/"
	          },
	          {
	              "id": 27,
	              "unlocked": "\/Date(1395776425292+0000)\/"
	          },
	          ...
	      ]
      }
	}
	 */
	public static List<UserBadge> getUserBadgesFromJSON(JSONObject data)
	{
		// Unlike most list parsers here, this one returns null, not an empty list, when
		// "resultdata" or its "badges" array is missing, or when any element fails to parse.
		List<UserBadge> user_badges = null;
		
		try
		{
			JSONObject result = data.getJSONObject("resultdata");
			
			JSONArray badgesData = result.getJSONArray("badges");
			
			user_badges = new ArrayList<UserBadge>();
			
			for(int n=0; n < badgesData.length(); n++)
			{
				JSONObject jsonBadge = badgesData.getJSONObject(n);
				
				UserBadge user_badge = new UserBadge();
				user_badge.setId(getInt(jsonBadge, "id"));
				// A missing or unparseable "unlocked" value gives a null date, not a failure.
				user_badge.setUnlocked(getDate(jsonBadge, "unlocked"));
				
				user_badges.add(user_badge);
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "Error parsing user badges", e);
			user_badges = null;
		}
		
		return user_badges;
	}
	
	/*
	{
		"resultdata": 
		[
			{
				"id": 1, 
				"name": "Badge 1",
				"description": "Description of the badge...",
				"smallImage": "http://domain/to/image/path/100x100.jpg",
				"largeImage": "http://domain/to/image/path/300x300.jpg"
			},
			...
		]
	}
	*/
	public static List<Badge> getBadgesFromJSON(JSONObject data)
	{
		// Always returns a list, with the badges added before any failing element.
		List<Badge> badges = new ArrayList<Badge>();

		try { 
			JSONArray resultdata = data.getJSONArray("resultdata");
			String density = Application.getDensityName();
			// The density is joined into the format once, outside the loop; %d and %s are filled
			// per badge. Example: id 7 gives ...getBadgeImage?id=7&density=<density
			// name>&size=small, and a second URL ending size=large.
			String image_format = Config.SERVER_URL + "getBadgeImage?id=%d&density="+density+"&size=%s";

			for(int n=0; n < resultdata.length(); n++)
			{
				JSONObject result = resultdata.getJSONObject(n);
				int id = getInt(result, "id");

				Badge badge = new Badge();
				badge.setId(id);
				badge.setName(getString(result, "name"));
				badge.setDescription(getString(result, "description"));
				// These three keys are not in the sample above; a missing one simply leaves that
				// field null.
				badge.setAllBadgesText(getString(result,"allBadgesText"));
				badge.setPopupTitle(getString(result,"popupTitle"));
				badge.setPopupComments(getString(result,"popupComments"));
				// A fixed English locale keeps %d as plain ASCII digits whatever locale the device
				// uses, so the id in the URL stays numeric.
				badge.setSmallImageURL(String.format(new Locale("en"), image_format, id, "small"));
				badge.setLargeImageURL(String.format(new Locale("en"), image_format, id, "large"));
				
				badges.add(badge);
			}
			
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing badges list", e);
		}
		
		return badges;
	}
	
	/*
	{
		"resultdata": [ 
			4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61 
		] 
	}
	*/
	public static int[] getBadgesIdsFromJSON(JSONObject data)
	{
		// Any failure, including one non-integer element, replaces the whole result with an empty
		// array, never a partial one.
		int[] badgesIds;
		
		try
		{
			JSONArray badgesIdsArray = data.getJSONArray("resultdata");
			
			badgesIds = new int[badgesIdsArray.length()];
			
			for(int n=0; n < badgesIdsArray.length(); n++)
			{
				badgesIds[n] = badgesIdsArray.getInt(n);
			}
		}
		catch (Exception e) 
		{
			Log.e(TAG, "Error parsing badges ids", e);
			badgesIds = new int[0];
		}
		
		return badgesIds;
	}
	
	/*
	{
	   "result": 0,
	   "resultmsg": "",
	   "resultdata":
	   {
	      "totalNewFriendRequests": 1,
	      "totalFriends": 2
	   }
	}
	*/
	public static Notifications getNotificationsFromJSON(JSONObject data)
	{
		// Always returns a non-null object. If "resultdata" is missing, the counts stay as a
		// freshly built Notifications holds them.
		Notifications notif = new Notifications();
		
		try
		{
			JSONObject result = data.getJSONObject("resultdata");
			
			notif.setNewFriendRequests(getInt(result, "totalNewFriendRequests"));
			notif.setTotalFriends(getInt(result, "totalFriends"));
			
		} catch (Exception e) { 
			Log.e(TAG, "Error parsing notifications", e);
		}
		
		return notif;
	}
	
	//Returns the result code.
	public static int getResult(JSONObject data) 
	{
		// -1 is returned when "result" is missing or not an integer, so callers cannot tell that
		// case apart from a server code of -1.
		int result = -1;
		try { 
			result = data.getInt("result");
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return result;
	}


	//Returns true if shouldAccept key is "true", false on other cases.
	public static boolean isContestAccepted(JSONObject data)
	{
		boolean accepted = false;
		try { 
			JSONObject resultData = data.getJSONObject("resultdata");
			// getString also accepts a JSON boolean and returns it as the text "true" or "false".
			// Combined with the case-insensitive check, the values true, "true" and "TRUE" all
			// count as accepted.
			String shouldAccept 	= resultData.getString("shouldAccept");

			if(shouldAccept.equalsIgnoreCase("true"))
				accepted = true;

		} catch (Exception e) { 
			e.printStackTrace();
		}

		return accepted;
	}
	
	/*
	{
		"resultdata": 
		{
			  "UserId": "5",
			  "ImageUrl": "http://www.mysite.com/avatar.png",
			  "FirstName": "...",
			  "LastName": "...",
			  "VehicleVersion": "2.0CRDi Drive",
			  "TotalXP": 1200,
			  "TotalKms": 6059,
			  "TotalSessions": 50,
			  "BadgesId": [ 1, 2, 3, 4 ],
			  "LevelName" : "Risky Driver 2",
			  "TotalFriends": 22,
			  "AddressCity": "...",
			  "FriendRelationship": 0			 
		},
		"isPublic": true,
		"resultCode": 0
	
	}
	*/
	public static FriendProfile getFriendProfileFromJSON(JSONObject data) 
	{
		// Needs "resultdata", its "BadgesId" array and its "Trips" array; if any is missing, the
		// result is null. The other fields use the lenient helpers.
		FriendProfile friendProfile = null;
		
		try { 
			JSONObject result = data.getJSONObject("resultdata");
			
			JSONArray mBadges = result.getJSONArray("BadgesId");
			int[] badges = new int[mBadges.length()];
			for(int n=0; n < mBadges.length(); n++)
				badges[n] = mBadges.getInt(n);
			
			UserPoints points = new UserPoints();
			points.setLevelName(getString(result, "LevelName"));
			// TotalXP is read with getInt, while the friend lists read ExperiencePoints with
			// getLong.
			points.setPoints(getInt(result, "TotalXP"));
			points.setDistance(getFloat(result, "TotalKms"));
			points.setSessions(getInt(result, "TotalSessions"));
			
			friendProfile = new FriendProfile();
			friendProfile.setUserId(getString(result, "UserId"));
			friendProfile.setImageURL(getString(result, "ImageUrl"));
			friendProfile.setFirstName(getString(result, "FirstName"));
			friendProfile.setLastName(getString(result, "LastName"));
			friendProfile.setVehicleVersion(getString(result, "VehicleVersion"));
			friendProfile.setAddressCity(getString(result, "AddressCity"));
			friendProfile.setFriends(getInt(result, "TotalFriends"));
			friendProfile.setUserPoints(points);
			friendProfile.setBadges(badges);
			friendProfile.setRelationship(getInt(result, "FriendRelationship"));
	
			// "isPublic" sits beside "resultdata", so it is read from data, not from result; if
			// missing it becomes false.
			friendProfile.setPublic(getBoolean(data, "isPublic"));
			// The vehicle type comes from "VehicleType" here, while getUserProfileFromJSON reads
			// "VehicleTypeId".
			friendProfile.setVehicleCombustion(getInt(result, "VehicleType"));
		
			JSONArray jsonTrips = result.getJSONArray("Trips");
			ArrayList<Trip> trips = new ArrayList<Trip>();
			for(int n=0; n < jsonTrips.length(); n++)
			{
				// Each profile trip carries only a global score from "Score" and a start date from
				// "Date"; its other fields keep the values a new Trip has.
				Trip trip = new Trip();
				JSONObject tripObject = jsonTrips.getJSONObject(n);
				trip.setScoreGlobal(getDouble(tripObject, "Score"));
				trip.setStartDate(getDate(tripObject, "Date"));
				trips.add(trip);
			}
			
			friendProfile.setTrips(trips);
		} 
		catch (Exception e) 
		{ 
			Log.e(TAG, "Error parsing friend profile", e);
			friendProfile = null;
		}
		
		return friendProfile;
	}
	
	/*
	{
		"resultdata":[
		{
			"IconUrl": "http://www.mysite.com/avatar.png",
			"Name": "Example App",
			"AndroidId": "com.example.app",
			"Type": "APP" / "EMAIL" / "PHONENUMBER" / "WEB"
			"IosId2": "itunes://appstore/com.example.app"	 
		},
			// more o the same
		}
		],
		"resultCode": 0
		
	}
	*/
	public static List<AxaLink> getAxaLinksByJson(JSONObject data) 
	{
		// Returns null when "resultdata" is missing or any entry fails.
		// AxaLink.getAxaLinkTypeFromBackendname turns the "Type" string into an AxaLinkTypes value
		// and may get null when the key is missing.
		List<AxaLink> links = null;
		
		try {
			
			links = new ArrayList<AxaLink>();
			JSONArray mainJsonArray = data.getJSONArray("resultdata");
			for (int i = 0; i < mainJsonArray.length(); i++) {
				JSONObject obj = mainJsonArray.getJSONObject(i);
				String imageURL = getString(obj, "IconUrl");
				String name = getString(obj, "Name");
				String bundleId = getString(obj, "AndroidId");
				AxaLink.AxaLinkTypes type = AxaLink.getAxaLinkTypeFromBackendname(getString(obj, "Type"));
				String iosId2 = getString(obj, "IosId2");
				AxaLink currAxaLink = new AxaLink(imageURL, name, bundleId,type,iosId2);
				links.add(currAxaLink);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error parsing AXA Links", e);
			links = null;
		}
		
		return links;
	}
	
	/*
	{
		"resultdata":[
		{
			"photoURL":"...",
			"name":"...",
			"id":"259"
		},
			// more o the same
		],
		"resultCode": 0
		
	}
	*/
	public static List<Friend> getPeopleLikesOrShares(JSONObject data,String mainTypeKey) 
	{
		// The caller supplies the key of the array, so the same parser handles both the like list
		// and the share list. Returns null when that key is missing.
		List<Friend> friends= null;
		
		try {
			
			friends = new ArrayList<Friend>();
			JSONArray likesArray = data.getJSONArray(mainTypeKey);
			for (int i = 0; i < likesArray.length(); i++) {
				// An element that is not a JSON object causes a ClassCastException, which is
				// caught, and the whole list becomes null.
				JSONObject likeObj = (JSONObject) likesArray.get(i);
				Friend friend = new Friend();
				friend.setUserId(getString(likeObj, "id"));
				friend.setImageURL(getString(likeObj, "photoURL"));
				// The whole "name" value goes into the first name; the last name stays unset.
				friend.setFirstName(getString(likeObj, "name"));
				friends.add(friend);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error parsing people likers", e);
			friends = null;
		}
		
		return friends;
	}
	
	// HELPER METHODS -----------------------------------------------------------------------------
	
	/**
	 * Reads a flag given as a JSON boolean or as a number (0 is false). Throws when the key is
	 * missing or the value is neither.
	 */
	private static boolean getFlag(JSONObject json, String key) throws JSONException
	{
		// get throws JSONException for a missing key, so a missing flag fails the caller instead
		// of defaulting. Example: 2 gives true, 0 gives false, and "yes" throws from getInt.
		Object value = json.get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		return 0 != json.getInt(key);
	}

	private static String getString(JSONObject json, String key)
	{
		// Returns null for a missing key or for a value that reads back as the text "null", such
		// as a JSON null. Numbers and booleans come back in their text form.
		String value = null;
		try { 
			value = json.getString(key);
			value = "null".equals(value) ? null : value;
		} catch (Exception e) { 
			value = null;
		}
		return value;
	}

	private static Date getDate(JSONObject json, String key)
	{
		Date value = null;
		try { 
			// A missing key makes getString return null, which is passed on to parseISO8601. Any
			// exception from the parser is swallowed, and the date stays null.
			value = UtilsDate.parseISO8601(getString(json,key));
		} catch (Exception e) { 
		}

		return value;
	}
	
	private static boolean getBoolean(JSONObject json, String key)
	{
		// Starts true so that only a strict boolean or an integer 1 yields true. A JSON false
		// gives false. A missing key or any other number makes getInt return something other than
		// 1, which gives false.
		boolean value = true;
		
		try { 
			value = json.getBoolean(key);
		} catch (Exception e) { 
			if(getInt(json, key) != 1)
				value = false;
		}
		
		return value;
	}
	
	private static int getInt(JSONObject json, String key)
	{
		// A missing or non-numeric value gives 0, so callers cannot tell that case apart from a
		// real 0.
		int value = 0;
		
		try 
		{ 
			value = json.getInt(key);
		} catch (Exception e) { 
			value = 0;
		}
		
		return value;
	}
	
	private static float getFloat(JSONObject json, String key)
	{
		// A missing or non-numeric value gives 0; otherwise the double is narrowed to float.
		float value = 0;
		try { 
			value = (float)json.getDouble(key);
		} catch (Exception e) { 
			value = 0;
		}
		return value;
	}
	

	private static double getDouble(JSONObject json, String key)
	{
		// A missing or non-numeric value gives 0.0.
		double value = 0.0;
		try { 
			value = json.getDouble(key);
		} catch (Exception e) { 
			value = 0;
		}
		return value;
	}
	
	private static long getLong(JSONObject json, String key)
	{
		// A missing or non-numeric value gives 0.
		long value = 0;
		try { 
			value = json.getLong(key);
		} catch (Exception e) { 
			value = 0;
		}
		return value;
	}

	/* JSON EXAMPLE
	{
	   "result": 0,
	   "resultmsg": "",
	   "settings":
	   {
	      "type": 0,
	      "values":
	      {
	         "1": true,
	         "2": false,
	         "3": true,
	         "4": true,
	         "5": false,
	         "6": false,
	         "7": false,
	         "8": false,
			 "9": true
	      }
	   }
	}
	 */
	public static SettingsCommunity getCommunitySettings(JSONObject data) {

		// Returns null if "settings" or its "type" is missing. If only "values" is missing, the
		// returned object has its type but setValues is never called.
		SettingsCommunity settings = null;

		try {
			JSONObject resultObject = data.getJSONObject("settings");
			int type = resultObject.getInt("type");
			settings = new SettingsCommunity(type);
			List<SettingsValues> values = new ArrayList<SettingsValues>();
			JSONObject settingValues = resultObject.getJSONObject("values");

			// Only flags that read as true are added, so each stored SettingsValues carries true.
			// Keys are checked in the order 1, 2, 3, 6, 4, 5, 7, 8, 9, and the list keeps that
			// order. The second, strict getBoolean needs a JSON boolean. If a flag is sent as the
			// number 1, it passes the lenient check, then the strict read throws, the catch ends
			// parsing, and setValues is skipped.
			if (getBoolean(settingValues, "1"))
				values.add(new SettingsValues(1, settingValues.getBoolean("1")));
			if (getBoolean(settingValues, "2"))
				values.add(new SettingsValues(2, settingValues.getBoolean("2")));
			if (getBoolean(settingValues, "3"))
				values.add(new SettingsValues(3, settingValues.getBoolean("3")));
			if (getBoolean(settingValues, "6"))
				values.add(new SettingsValues(6, settingValues.getBoolean("6")));
			if (getBoolean(settingValues, "4"))
				values.add(new SettingsValues(4, settingValues.getBoolean("4")));
			if (getBoolean(settingValues, "5"))
				values.add(new SettingsValues(5, settingValues.getBoolean("5")));
			if (getBoolean(settingValues, "7"))
				values.add(new SettingsValues(7, settingValues.getBoolean("7")));
			if (getBoolean(settingValues, "8"))
				values.add(new SettingsValues(8, settingValues.getBoolean("8")));
			if (getBoolean(settingValues, "9"))
				values.add(new SettingsValues(9, settingValues.getBoolean("9")));

			// Reached only when every checked flag was read without error; the list may be empty
			// if all flags are false or missing.
			settings.setValues(values);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return settings;
	}

	
}
