package com.belbeza.mobile.analytics.model;

/**
 * A class representing an analytics event in the Lucid Mobile SDK.
 *
 */
public class Event {

	/**
	 * Fields left out by a constructor stay null, or 0 for the value.
	 */
	private EventType mType;
	
	private String mLabel;
	
	private long mValue;
	
	private String mCategory;
	
	private String mAction;

	/**
	 * Instantiates a new analytics event.
	 *
	 * @param type the event type
	 * @param label the event label
	 */
	public Event(EventType type, String label) {
		
		mType = type;
		mLabel = label;
	}
	
	/**
	 * Instantiates a new analytics event.
	 *
	 * @param type the event type
	 * @param label the event label
	 * @param value the event value
	 */
	public Event(EventType type, String label, long value) {
		
		// Category and action stay null.
		mType = type;
		mLabel = label;
		mValue = value;
	}
	
	/**
	 * Instantiates a new analytics event.
	 *
	 * @param type the event type
	 * @param category the event category
	 * @param action the event action
	 * @param label the event label
	 * @param value the event value
	 */
	public Event(EventType type, String category, String action, 
			String label, long value) {
		
		mType = type;
		mCategory = category;
		mAction = action;
		mLabel = label;
		mValue = value;
	}

	/**
	 * Gets the event type.
	 *
	 * @return the event type
	 */
	public EventType getType() {
		return mType;
	}

	/**
	 * Gets the event action.
	 *
	 * @return the event action
	 */
	public String getAction() {
		return mAction;
	}

	/**
	 * Gets the event category.
	 *
	 * @return the event category
	 */
	public String getCategory() {
		return mCategory;
	}

	/**
	 * Gets the event label.
	 *
	 * @return the event label
	 */
	public String getLabel() {
		return mLabel;
	}

	/**
	 * Gets the event value.
	 *
	 * @return the event value
	 */
	public long getValue() {
		return mValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Event");
		builder.append("[");
		// The value is not printed.
		builder.append("type=" + mType);
		builder.append(",category=" + mCategory);
		builder.append(",action=" + mAction);
		builder.append(",label=" + mLabel);
		builder.append("]");
		
		return builder.toString();
	}
}
