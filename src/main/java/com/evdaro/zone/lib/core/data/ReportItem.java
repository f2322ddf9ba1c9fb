/*
 * One usage-report event: an int type code, an action string, a timestamp, and an optional item
 * id, data string and slot. It also carries a storage key that stays NO_KEY until
 * ReportingDB.insertReportItem gives it one. The static factory methods pair a type with an action
 * for each kind of event, and typeToString turns a type code into its text name. The object is
 * Serializable, so its fields travel together when serialized.
 */
package com.evdaro.zone.lib.core.data;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ReportItem implements Serializable {
    /**
     * Type codes run 0 to 11 with no gaps; typeToString must gain a case whenever a code is added
     * here.
     */
    public static final int TYPE_AIRPLANE_MODE = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_POLL = 4;
    public static final int TYPE_WEBVIEW = 5;
    public static final int TYPE_WIDGET = 6;
    public static final int TYPE_NO_VOICE = 7;
    public static final int TYPE_DEVICE_ACTIVATION = 8;
    public static final int TYPE_NO_DATA = 9;
    public static final int TYPE_WDS = 10;
    public static final int TYPE_SETTING = 11;
    
    public static final String ACTION_WEBVIEW_LINK = "webview_link";

    /**
     * NO_KEY until stored; when read back from the database it holds the row's _id.
     */
    private long mKey;
    private int mType;
    private String mAction;
    private long mTimestamp;
    private String mId;
    private String mData;
    /**
     * An Integer, so null can mean "no slot"; the insert then leaves the slot column empty.
     */
    private Integer mSlot;
    

    // keys
    public long getKey() { return mKey; }
    public void setKey(long key) {
		mKey = key;
	}
    
    public static final long NO_KEY = -1;
    
    
    /**
     * This full form is what getReportItems uses to rebuild an item from a stored row.
     */
    public ReportItem(long key, int type, String action, long timestamp, String id, String data, Integer slot) {
    	mKey = key;
    	mType = type;
        mAction = action;
        mTimestamp = timestamp;
        mId = id;
        mData = data;
        mSlot = slot;
    }
    
    /**
     * For new events: the key starts as NO_KEY, so the insert assigns one.
     */
    public ReportItem(int type, String action, long timestamp, String id, String data, Integer slot) {
    	this(NO_KEY, type, action, timestamp, id, data, slot);
    }
    
    public ReportItem(int type, String action, long timestamp) {
    	this(NO_KEY, type, action, timestamp, null, null, null);
    }
    

    /**
     * Maps a code to its name, for example TYPE_WEBVIEW (5) to "webview". Any code outside 0 to
     * 11, such as -1 or 12, gives "unknown" rather than null.
     */
    public static String typeToString(int type) {
    	String typeString = null;
    	switch (type) {
    	case TYPE_AIRPLANE_MODE:
    		typeString = "airplane_mode";
    		break;
    	case TYPE_APP:
    		typeString = "app";
    		break;
    	case TYPE_ITEM:
    		typeString = "item";
    		break;
    	case TYPE_NOTIFICATION:
    		typeString = "notification";
    		break;
    	case TYPE_POLL:
    		typeString = "poll";
    		break;
    	case TYPE_WEBVIEW:
    		typeString = "webview";
    		break;
    	case TYPE_WIDGET:
    		typeString = "widget";
    		break;
    	case TYPE_NO_VOICE:
    		typeString = "no_voice";
    		break;
    	case TYPE_DEVICE_ACTIVATION:
    		typeString = "device_activation";
    		break;
    	case TYPE_NO_DATA:
    		typeString = "no_data";
    		break;
    	case TYPE_WDS:
    		typeString = "wds";
    		break;
        case TYPE_SETTING:
            typeString = "setting";
            break;
    	default:
    		typeString = "unknown";
    		break;
    	}
    	return typeString;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
    
    public String getData() {
        return mData;
    }

    public void setData(String data) {
        this.mData = data;
    }
    
    public Integer getSlot() {
        return mSlot;
    }

    public void setSlot(Integer slot) {
        this.mSlot = slot;
    }
    
    /**
     * Actions are stored as plain text, and one action can serve several types; for example,
     * ACTION_START is used by both the app-start and airplane-mode factories.
     */
    public static final String ACTION_START = "start";    
    public static final String ACTION_STOP = "stop";    
    public static final String ACTION_VIEWED = "viewed";    
    public static final String ACTION_RECEIVED = "received";    
    public static final String ACTION_TRUE = "true";    
    public static final String ACTION_FALSE = "false";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_EXPIRE = "expire";
    public static final String ACTION_REMOVE = "remove";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_IGNORE = "ignore";
    public static final String ACTION_ACTIVATION_SUCCESS = "activation success";
    public static final String ACTION_ACTIVATION_FAILED = "activation failed";
    public static final String ACTION_AIRPLANE_MODE = "airplaine_mode";
    public static final String ACTION_DATA_FAILED = "data failed";
    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_WIDGET_ENABLED = "enabled";
    public static final String ACTION_WIDGET_DELETED = "deleted";
    public static final String ACTION_SHORTCUT_CREATED = "created";
    public static final String ACTION_SHORTCUT_DISMISSED = "dismissed";
    public static final String ACTION_APK_INSTALL = "install";
    /**
     * Used as the id when createItemViewed receives a null item, so the row still gets an id
     * value.
     */
    public static final String NO_ID = "No ID available";
    


	
	public static ReportItem createAppStart(String launchSource, long time) {
		// The launch source goes into the data field; id and slot stay null.
		ReportItem result = new ReportItem(ReportItem.TYPE_APP, ReportItem.ACTION_START, time, null, launchSource, null);
		return result;	
	}

	public static ReportItem createAirplaneMode(long time) {
		// Airplane mode is recorded as TYPE_AIRPLANE_MODE with the start action and no id, data or
		// slot.
		ReportItem result = new ReportItem(ReportItem.TYPE_AIRPLANE_MODE, ReportItem.ACTION_START, time, null, null, null);
		return result;	
	}
	
    /**
     * The type comes from the item: if getType() equals "notification", the type is
     * TYPE_NOTIFICATION (3); any other value, including null, gives TYPE_ITEM (2). The int slot is
     * boxed, so click rows always carry a slot.
     */
    public static ReportItem createItemClicked(UserViewable item, int slot, long time) {
        ReportItem result;
        int type = TYPE_ITEM;
        if("notification".equals(item.getType())){
            type = TYPE_NOTIFICATION;
        }
            result = new ReportItem(type, ReportItem.ACTION_CLICK, time, item.getId(), null, slot);
            return result;
    }

  
    /**
     * Same type choice as the overload above, with the caller's data string stored as well.
     */
    public static ReportItem createItemClicked(UserViewable item, int slot, long time, String data) {
        ReportItem result;
        int type = TYPE_ITEM;
        if("notification".equals(item.getType())){
            type = TYPE_NOTIFICATION;
        }
            result = new ReportItem(type, ReportItem.ACTION_CLICK, time,
                    item.getId(), data, slot);
        return result;
    }
    
    /**
     * Same type choice as the click overloads, but the action is ACTION_ERROR.
     */
    public static ReportItem createItemClickedError(UserViewable item, int slot, long time) {
        ReportItem result;
        int type = TYPE_ITEM;
        if("notification".equals(item.getType())){
            type = TYPE_NOTIFICATION;
        }
        result = new ReportItem(type, ReportItem.ACTION_ERROR, time, item.getId(), null, slot);
        return result;
    }

    

    /**
     * A null item does not throw; the event is recorded under NO_ID instead.
     */
    public static ReportItem createItemViewed(UserViewable item, long time) {
            return (item != null) ? createItemViewed(item.getId(), time, null) : createItemViewed(ReportItem.NO_ID, time, null);
    }
    
    public static ReportItem createItemViewed(UserViewable item, long time, String data) {
        return (item != null) ? createItemViewed(item.getId(), time, data) : createItemViewed(ReportItem.NO_ID, time, data);
    }
    
    public static ReportItem createItemViewed(String id, long time) {
        return createItemViewed(id, time, null);
    }
    
    /**
     * Viewed events always use TYPE_ITEM, even for notifications, and never carry a slot.
     */
    public static ReportItem createItemViewed(String id, long time, String data) {
        ReportItem result = new ReportItem(ReportItem.TYPE_ITEM, ReportItem.ACTION_VIEWED, time, id, data, null);
        return result;
    }
	
    
    public static ReportItem createItemReceived (String id, long timestamp) {
        ReportItem result = new ReportItem(ReportItem.TYPE_ITEM, ReportItem.ACTION_RECEIVED, timestamp, id, null, null);
        return result;
    }
 
    
    public static ReportItem createNotificationReceived (String id, long timestamp) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NOTIFICATION, ReportItem.ACTION_RECEIVED, timestamp, id, null, null);
        return result;
    }
    
    /**
     * The notification's sequence goes into the data field; the expire, remove and error factories
     * below place it the same way.
     */
    public static ReportItem createNotificationReceived (String id, long timestamp, String sequence) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NOTIFICATION, ReportItem.ACTION_RECEIVED, timestamp, id, sequence, null);
        return result;
    }
    
    public static ReportItem createNotificationExpired (String id, long timestamp, String sequence) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NOTIFICATION, ReportItem.ACTION_EXPIRE, timestamp, id, sequence, null);
        return result;
    }
    
    public static ReportItem createNotificationRemoved (String id, long timestamp, String sequence) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NOTIFICATION, ReportItem.ACTION_REMOVE, timestamp, id, sequence, null);
        return result;
    }
    
    public static ReportItem createNotificationError (String id, long timestamp, String sequence) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NOTIFICATION, ReportItem.ACTION_ERROR, timestamp, id, sequence, null);
        return result;
    }    

    public static ReportItem createWebviewLink (String url, long timestamp) {
        // The URL goes into data with no id, under the webview-link action.
        ReportItem result = new ReportItem(ReportItem.TYPE_WEBVIEW, ReportItem.ACTION_WEBVIEW_LINK, timestamp, null, url, null);
        return result;
    }    
    /**
     * The caller chooses the action; only the type is fixed. createNoData below works the same
     * way.
     */
    public static ReportItem createNoVoice (String action, long timestamp) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NO_VOICE, action, timestamp, null, null, null);
        return result;
    }
    
    public static ReportItem createNoData (String action, long timestamp) {
        ReportItem result = new ReportItem(ReportItem.TYPE_NO_DATA, action, timestamp, null, null, null);
        return result;
    }
}
