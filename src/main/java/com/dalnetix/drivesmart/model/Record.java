/*
 * Describes a driving record for display. A type is chosen from an int id or from the enum, and
 * buildRecordByType fills in the drawable, the image file name and string resource ids for title,
 * subtitle, text and name. The score arrives only through setRecordPunctuation. A static helper
 * maps the same int ids straight to a drawable without building a Record.
 */
package com.dalnetix.drivesmart.model;

import com.dalnetix.drivesmart.cn.R;

import java.io.Serializable;

public class Record implements Serializable {

	/**
	 * Enume that shows posible types for records.
	 */
	public enum RecordTypes {
		// Record for the best xp points
		RecordExperiencePoints,
		/**
		 * Enum ordinals don't match the RECORD_ID_* numbers (RecordExperiencePoints is ordinal 0
		 * but id 6), so convert ids through getRecordTypeById, not by position.
		 */
		RecordScorePoints,
		RecordAcceleration,
		RecordBrake,
		RecordTurn,
		RecordDistance
	}
	
	/** Int associate to the record type */
	public static final int RECORD_ID_GLOBAL_SCORE = 1;
	public static final int RECORD_ID_BEST_ACCELERATION = 2;
	public static final int RECORD_ID_BEST_BREAK = 3;
	public static final int RECORD_ID_BEST_TURN = 4;
	public static final int RECORD_ID_BEST_DISTANCE = 5;
	public static final int RECORD_ID_EXPERIENCE = 6;
	
	
	// ///////////////////
	//declaration of attributes
	// ///////////////////

	/** Variable that shows the type of the record */
	private RecordTypes recordType;
	/** Resource for the record image */
	private int recordImage;
	/** Double for the best punctuation of the record */
	private double recordPunctuation;
	/** Resource for the title of the pop-up */
	private int title;
	/** Resource for the subtitle of the pop-up */
	private int subtitle;
	/** Resource for the text of the pop-up */
	private int text;
	/** Resource for the name of the pop-up */
	private int name;
	/** String with the image name. */
	private String imageName;

	// ///////////////////
	//definition of methods
	// ///////////////////

	/**
	 * Constructor.
	 */
	public Record(int typeRecordID) {
		// Unknown ids fall back to RecordScorePoints, e.g. new Record(0) or new Record(7) builds
		// the trip-score record. The type must be set before buildRecordByType, which switches on
		// it.
		this.recordType = getRecordTypeById(typeRecordID);
		this.buildRecordByType();
	}

	public Record(RecordTypes recordTypeP) {
		this.recordType = recordTypeP;
		// A null type makes the enum switch throw NullPointerException.
		this.buildRecordByType();
	}

	private RecordTypes getRecordTypeById (int recordId) {

		// Preset fallback that the default branch keeps.
		RecordTypes result = RecordTypes.RecordScorePoints;

		switch(recordId) {
		case RECORD_ID_GLOBAL_SCORE:{ 
			result = RecordTypes.RecordScorePoints;
		}break;
		case RECORD_ID_BEST_ACCELERATION:{ 
			result = RecordTypes.RecordAcceleration;
		}break;
		case RECORD_ID_BEST_BREAK:{ 
			result = RecordTypes.RecordBrake;
		}break;
		case RECORD_ID_BEST_TURN:{ 
			result = RecordTypes.RecordTurn;
		}break;
		case RECORD_ID_BEST_DISTANCE:{ 
			result = RecordTypes.RecordDistance;
		}break;
		case RECORD_ID_EXPERIENCE:{ 
			result = RecordTypes.RecordExperiencePoints;
		}break;
		default:
			break;
		}

		return result;
	}
	
	/**
	 * Each RecordTypes value has a case, so every constructed Record gets an image, an image name,
	 * a title and a name.
	 */
	private void buildRecordByType(){

		switch (this.getRecordType()) {

		case RecordExperiencePoints: {

			// The drawable goes straight into the field since there is no setter for it. imageName
			// repeats it as a file name.
			this.recordImage = R.drawable.record_xp;
			this.setImageName("record_xp.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setSubtitle(R.string.record_pop_up_subtitle_xp_points);
			this.setText(R.string.record_pop_up_message_xp_points);
			this.setName(R.string.record_pop_up_name_xp_points);
			
		}break;
		case RecordScorePoints: {
			
			this.recordImage = R.drawable.record_tripscore;
			this.setImageName("record_tripscore.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setSubtitle(R.string.record_pop_up_subtitle_global_score);
			this.setText(R.string.record_pop_up_message_global_score);
			this.setName(R.string.record_pop_up_name_global_score);
			
		}break;
		// Acceleration, brake and turn share one image and name and set no subtitle or text, so
		// getSubtitle() and getText() return 0 for them.
		case RecordAcceleration: {

			this.recordImage = R.drawable.record_acc_bra_turn;
			this.setImageName("record_acc_bra_turn.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setName(R.string.record_pop_up_name_1_score);
			
		} break;
		case RecordBrake:{

			this.recordImage = R.drawable.record_acc_bra_turn;
			this.setImageName("record_acc_bra_turn.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setName(R.string.record_pop_up_name_1_score);
			
		} break;
		case RecordTurn: {

			this.recordImage = R.drawable.record_acc_bra_turn;
			this.setImageName("record_acc_bra_turn.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setName(R.string.record_pop_up_name_1_score);
			
		} break;
		case RecordDistance: {
			
			this.recordImage = R.drawable.record_distance;
			this.setImageName("record_distance.png");
			this.setTitle(R.string.record_pop_up_title);
			this.setSubtitle(R.string.record_pop_up_subtitle_distance);
			this.setText(R.string.record_pop_up_message_distance);
			this.setName(R.string.record_pop_up_name_distance);

		} break;
		}
	}
	
	/** Funcion que devuelve el id del recurso drawable asociado a un tipo de evento. */
	public static int getImageFromEventRecord(int typeEvent){
		// -1 marks ids outside 1 to 6. For example, getImageFromEventRecord(7) returns -1, whereas
		// new Record(7) falls back to the trip-score drawable.
		int resource = -1;

		switch (typeEvent) {
		case Record.RECORD_ID_EXPERIENCE: resource = R.drawable.record_xp;
		break;
		case Record.RECORD_ID_GLOBAL_SCORE: resource = R.drawable.record_tripscore;
		break;
		// Ids 2, 3 and 4 share one drawable, as they do in buildRecordByType.
		case Record.RECORD_ID_BEST_ACCELERATION: resource = R.drawable.record_acc_bra_turn;
		break;
		case Record.RECORD_ID_BEST_BREAK: resource = R.drawable.record_acc_bra_turn;
		break;
		case Record.RECORD_ID_BEST_TURN: resource = R.drawable.record_acc_bra_turn;
		break;
		case Record.RECORD_ID_BEST_DISTANCE: resource = R.drawable.record_distance;
		break;
		}
		return resource;
	}

	public RecordTypes getRecordType() {
		return recordType;
	}
	public int getRecordImage() {
		return recordImage;
	}
	/**
	 * Stays 0.0 until setRecordPunctuation is called; the constructors never set it.
	 */
	public double getRecordPunctuation() {
		return recordPunctuation;
	}
	public void setRecordPunctuation(double recordPunctuation) {
		this.recordPunctuation = recordPunctuation;
	}
	public int getTitle() {
		return title;
	}
	public void setTitle(int title) {
		this.title = title;
	}
	public int getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(int subtitle) {
		this.subtitle = subtitle;
	}
	public int getText() {
		return text;
	}
	public void setText(int text) {
		this.text = text;
	}
	public int getName() {
		return name;
	}
	public void setName(int name) {
		this.name = name;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
