/*
 * Holds a client-side action parsed from JSON: an optional data payload and a numeric event id
 * that getEventAction maps to a ClientEventAction constant.
 */
package com.garralia.vue.contentcatalog.btv.models.firehose.actions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.Transformable;
import com.garralia.vue.model.model.btvresid.TypeId;

public class ClientAction extends Action {

	public static enum ClientEventAction {
		None(1),
		Play(2),
		AddToCollection(3),
		AddToNewCollection(4),
		GoBack(5),
		EditCollection(6),
		RemoveCollection(7),
		LaunchMobileApp(8),
		ShowManual(9);

		private final int mValue;
		ClientEventAction(int value) {
			mValue = value;
		}
		/**
		 * Scans all constants for a matching value, so 5 gives GoBack, and any id outside 1 to 9
		 * throws IllegalArgumentException.
		 */
		public static ClientEventAction getClientActionById(long eventActionId) {
			for (ClientEventAction action: ClientEventAction.values()) {
				if (eventActionId == action.getValue()) {
					return action;
				}
			}

			throw new IllegalArgumentException("ClientAction.getClientActionById was passed in an illegal argument of: " + eventActionId);
		}
		public int getValue() {
			return mValue;
		}
	}

	@Expose
	@SerializedName("Data")
	private Transformable data;
	@Expose
	@SerializedName("EventActionId")
	private long mEventActionId;
	
	public ClientAction() {
		super(TypeId.ClientActionBom);
	}

	public Transformable getData() {
		return data;
	}

	/**
	 * An absent EventActionId leaves the field at 0, which matches no constant, so this throws;
	 * getEventActionId returns the raw number without that check.
	 */
	public ClientEventAction getEventAction() {
		return ClientEventAction.getClientActionById(mEventActionId);
	}
	
	public long getEventActionId() {
		return mEventActionId;
	}
	
}
