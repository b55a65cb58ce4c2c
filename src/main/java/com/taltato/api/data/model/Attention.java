/*
 * Holds one follow relation as a serializable bean: two ids, the follow state and its time, then
 * matching s-prefixed and t-prefixed profile fields for nickname, sex, two head photos and five
 * counts, with tuserBirth on the t side only. Each setter stores its value as given, with no
 * checks.
 */
package com.taltato.api.data.model;

import java.io.Serializable;

/**
 * One follow relation from attentionQueryAction.do: s* fields describe the follower, t* fields the followed user.
 */
public class Attention implements Serializable {

	/**
	 * Fixed serialization version; an incompatible field change that does not raise it breaks
	 * reading copies written before.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Most fields here have a setter only; myAttentionState is the one field with a getter.
	 */
	private int attentionId;

	private int beAttentionId;

	/** Follow state **/
	private int myAttentionState;

	/**
	 * Kept as the text received; nothing in this class parses it as a date.
	 */
	private String myAttentionCreatetime;

	private String snickName;

	private String tnickName;

	private String tuserBirth;

	/**
	 * Sex is an int code on both sides and is stored unchecked, defaulting to 0.
	 */
	private int suserSex;

	private int tuserSex;

	private String sheadPhotoIco;

	/**
	 * Each side has an Ico and a BigIco photo field, both plain strings.
	 */
	private String sheadPhotoBigIco;

	private String theadPhotoIco;

	private String theadPhotoBigIco;

	/**
	 * These five s* counts mirror the five t* counts below in the same order: work, fans,
	 * attention, album, favorite.
	 */
	private int sworkCounts;

	private int sfansCounts;

	private int sattentionCounts;

	private int salbumCounts;

	private int sfavoriteCounts;

	private int tworkCounts;

	private int tfansCounts;

	private int tattentionCounts;

	private int talbumCounts;

	private int tfavoriteCounts;

	public void setAttentionId(int attentionId) {
		this.attentionId = attentionId;
	}

	public void setBeAttentionId(int beAttentionId) {
		this.beAttentionId = beAttentionId;
	}

	public int getMyAttentionState() {
		return myAttentionState;
	}

	public void setMyAttentionState(int myAttentionState) {
		this.myAttentionState = myAttentionState;
	}

	public void setMyAttentionCreatetime(String myAttentionCreatetime) {
		this.myAttentionCreatetime = myAttentionCreatetime;
	}

	public void setSnickName(String snickName) {
		this.snickName = snickName;
	}

	public void setTnickName(String tnickName) {
		this.tnickName = tnickName;
	}

	public void setTuserBirth(String tuserBirth) {
		this.tuserBirth = tuserBirth;
	}

	public void setSuserSex(int suserSex) {
		this.suserSex = suserSex;
	}

	public void setTuserSex(int tuserSex) {
		this.tuserSex = tuserSex;
	}

	public void setSheadPhotoIco(String sheadPhotoIco) {
		this.sheadPhotoIco = sheadPhotoIco;
	}

	public void setSheadPhotoBigIco(String sheadPhotoBigIco) {
		this.sheadPhotoBigIco = sheadPhotoBigIco;
	}

	public void setTheadPhotoIco(String theadPhotoIco) {
		this.theadPhotoIco = theadPhotoIco;
	}

	public void setTheadPhotoBigIco(String theadPhotoBigIco) {
		this.theadPhotoBigIco = theadPhotoBigIco;
	}

	public void setSworkCounts(int sworkCounts) {
		this.sworkCounts = sworkCounts;
	}

	public void setSfansCounts(int sfansCounts) {
		this.sfansCounts = sfansCounts;
	}

	public void setSattentionCounts(int sattentionCounts) {
		this.sattentionCounts = sattentionCounts;
	}

	public void setSalbumCounts(int salbumCounts) {
		this.salbumCounts = salbumCounts;
	}

	public void setSfavoriteCounts(int sfavoriteCounts) {
		this.sfavoriteCounts = sfavoriteCounts;
	}

	public void setTworkCounts(int tworkCounts) {
		this.tworkCounts = tworkCounts;
	}

	public void setTfansCounts(int tfansCounts) {
		this.tfansCounts = tfansCounts;
	}

	public void setTattentionCounts(int tattentionCounts) {
		this.tattentionCounts = tattentionCounts;
	}

	public void setTalbumCounts(int talbumCounts) {
		this.talbumCounts = talbumCounts;
	}

	public void setTfavoriteCounts(int tfavoriteCounts) {
		this.tfavoriteCounts = tfavoriteCounts;
	}
}
