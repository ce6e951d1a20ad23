package com.dalnetix.drivesmart.model;

import java.io.Serializable;

/**
 * Social action on a post, with its current like and share counts.
 */
public class SocialEvent implements Serializable{

	/**	 * Valores representativos que definen el tipo de evento social	 */
	public static final int SOCIAL_EVENT_LIKE = 1;
	public static final int SOCIAL_EVENT_DISLIKE = 2;
	public static final int SOCIAL_EVENT_SHARE = 3;
	public static final int SOCIAL_EVENT_UNSHARE = 4;

	/** Entero que permite saber si se cuenta con la aprobacion del usuario o no, como por ejemplo un like.
	 * 	Sus valores son los definidos en esta misma clase.
	 *  @see SocialEvent*/
	private int socialEventType;
	/** Identificador relacionado con el evento social. */
	private int relatedId;
	/** Entero que permite saber el numero de me gusta en la publicacion. */
	private int likes;
	/** Entero que permite saber el numero de compartidos en la publicacion. */
	private int shares;

	public int getSocialEventType() {
		return socialEventType;
	}
	public void setSocialEventType(int socialEventType) {
		this.socialEventType = socialEventType;
	}
	public int getRelatedId() {
		return relatedId;
	}
	public void setRelatedId(int relatedId) {
		this.relatedId = relatedId;
	}
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
		this.likes = likes;
	}
	public int getShares() {
		return shares;
	}
	public void setShares(int shares) {
		this.shares = shares;
	}
}
